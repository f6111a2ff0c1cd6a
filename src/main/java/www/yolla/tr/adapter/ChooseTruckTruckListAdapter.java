/*
 * Shows trucks as cards where each tap toggles a selected state. Two parallel lists are used:
 * truckList supplies the name, number and image, and truckListResponseModelList holds the
 * isSelected flag at the same index. The two lists must stay aligned, and the flag list must be at
 * least as long as truckList. Because the flag lives in the model objects, a selection survives
 * view recycling and can be read back from that list by whoever passed it in.
 */
package www.yolla.tr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import www.yolla.tr.R;
import www.yolla.tr.responseModel.ChooseTruckTruckListResponseModel;
import www.yolla.tr.responseModel.TruckListResponseModel;

public class ChooseTruckTruckListAdapter extends RecyclerView.Adapter<ChooseTruckTruckListAdapter.ChooseTruckViewHolder> {
    
    /**
     * Index i here describes the selection of the truck at index i in truckList.
     */
    List<ChooseTruckTruckListResponseModel> truckListResponseModelList = new ArrayList<>();
    List<TruckListResponseModel.TruckListBean> truckList = new ArrayList<>();
    Context context;
    public ChooseTruckTruckListAdapter(List<TruckListResponseModel.TruckListBean> truckList, Context context, List<ChooseTruckTruckListResponseModel> truckListResponseModelList) {
        this.truckList = truckList;
        this.context = context;
        this.truckListResponseModelList = truckListResponseModelList;
    }

    @NonNull
    @Override
    public ChooseTruckViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.card_truck_view, parent, false);
        ChooseTruckViewHolder vh = new ChooseTruckViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ChooseTruckViewHolder holder, int position) {
        holder.txtTruckName.setText(truckList.get(position).getName());
        holder.txtTruckNo.setText(truckList.get(position).getNumber());
        Glide.with(context).load(truckList.get(position).getTruck_image_full_path())
                .into(holder.imgTruckImage);

        // A selected card shows the check icon and is raised to elevation 20. An unselected one
        // hides the icon and drops to 5. Both values are in pixels.
        if (truckListResponseModelList.get(position).isSelected()){
            holder.imgTruckSelect.setVisibility(View.VISIBLE);
            holder.cardTruck.setCardElevation(20);
        }else{
            // GONE also resets recycled rows that last showed a selected truck.
            holder.imgTruckSelect.setVisibility(View.GONE);
            holder.cardTruck.setCardElevation(5);
        }

        holder.cardTruck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the flag, so tapping the same card twice returns it to unselected.
                // notifyDataSetChanged then redraws the card's icon and elevation.
                truckListResponseModelList.get(position).setSelected(!truckListResponseModelList.get(position).isSelected());
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count comes from truckList, not from the flag list.
        return truckList !=null ? truckList.size() : 0;
    }

    public class ChooseTruckViewHolder extends RecyclerView.ViewHolder {

        private final CardView cardTruck;
        private final ImageView imgTruckImage;
        private final TextView txtTruckNo;
        private final TextView txtTruckName;
        private final ImageView imgTruckSelect;

        public ChooseTruckViewHolder(@NonNull View itemView) {
            super(itemView);
            cardTruck = itemView.findViewById(R.id.card_truck_view_truck);
            imgTruckImage = itemView.findViewById(R.id.imgTruckImage);
            txtTruckNo = itemView.findViewById(R.id.txtTruckNo);
            txtTruckName = itemView.findViewById(R.id.txtTruckName);
            imgTruckSelect = itemView.findViewById(R.id.imgTruckSelect);
        }
    }
}
