/*
 * Lists the user's trucks as cards showing name, number and an image loaded with Glide. A tap is
 * reported to the caller through OnTruckClickListner as the row index. That index refers to the
 * list passed to the constructor. The adapter keeps no selection state of its own.
 */
package www.yolla.tr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import www.yolla.tr.R;
import www.yolla.tr.responseModel.TruckListResponseModel;

public class ChooseTruckAtPlaceAdAdapter extends RecyclerView.Adapter<ChooseTruckAtPlaceAdAdapter.ChooseTruckViewHolder> {

    List<TruckListResponseModel.TruckListBean> truckList = new ArrayList<>();
    Context context;
    /**
     * May be null, in which case taps on a card do nothing.
     */
    OnTruckClickListner listner;

    public ChooseTruckAtPlaceAdAdapter(List<TruckListResponseModel.TruckListBean> truckList, Context context, OnTruckClickListner listner) {
        this.truckList = truckList;
        this.context = context;
        this.listner = listner;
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
        // Glide loads the image off the main thread and replaces any earlier request aimed at the
        // same recycled ImageView.
        Glide.with(context).load(truckList.get(position).getTruck_image_full_path())
                .into(holder.imgTruckImage);

        holder.ll_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listner != null){
                    // Reports the position captured when this row was bound.
                    listner.onTruckClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero cards.
        return truckList != null ? truckList.size() : 0;
    }

    public class ChooseTruckViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imgTruckImage;
        private final View ll_main;
        private final TextView txtTruckNo;
        private final TextView txtTruckName;

        public ChooseTruckViewHolder(@NonNull View itemView) {
            super(itemView);
            imgTruckImage = itemView.findViewById(R.id.imgTruckImage);
            ll_main = itemView.findViewById(R.id.ll_main);
            txtTruckNo = itemView.findViewById(R.id.txtTruckNo);
            txtTruckName = itemView.findViewById(R.id.txtTruckName);
        }
    }


    /**
     * Implemented by the host to react to the index of the tapped truck.
     */
    public interface OnTruckClickListner{
        void onTruckClick(int position);
    }
}
