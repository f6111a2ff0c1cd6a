/*
 * Shows trucks as cards for picking one, marking the chosen card with a check image and a higher
 * elevation. The choice is written onto the items themselves, so the owner of the list can read it
 * back from that same list after the user taps. A tap clears the flag at lastCheckedPos, sets it
 * on the tapped item and redraws every card, which moves the choice from the old card to the new
 * one.
 */
package www.yolla.tr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import www.yolla.tr.R;
import www.yolla.tr.responseModel.TruckListResponseModel;

/**
 * Single-choice truck picker. The choice lives in each item's isSelected flag, and lastCheckedPos
 * is the index of the selected item in this adapter's list, or -1 while none is selected.
 */
public class SingletruckListAdapter extends RecyclerView.Adapter<SingletruckListAdapter.ChooseTruckViewHolder> {
    List<TruckListResponseModel.TruckListBean> truckList = new ArrayList<>();
    Context context;
    private int lastCheckedPos = -1;

    public SingletruckListAdapter(Context context,List<TruckListResponseModel.TruckListBean> truckList) {
        this.truckList = truckList;
        this.context = context;
        // A list shown before keeps its choice, which the next click must clear.
        for (int i = 0; i < truckList.size(); i++) {
            // If several items arrive flagged, the loop ends on the highest index, and only that
            // item is cleared by the next click.
            if (truckList.get(i).getIsSelected()) lastCheckedPos = i;
        }
    }

    @Override
    public ChooseTruckViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout_id = R.layout.card_truck_view;
        View view = LayoutInflater.from(context).inflate(layout_id, parent, false);
        return new ChooseTruckViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChooseTruckViewHolder holder,final int position) {

        holder.txtTruckName.setText(truckList.get(position).getName());
        holder.txtTruckNo.setText(truckList.get(position).getNumber());

        // Glide loads each card's image asynchronously from the truck's full image path.
        Glide.with(context).load(truckList.get(position).getTruck_image_full_path()).into(holder.imgTruckImage);

        // Both branches set visibility and elevation, because a recycled card may still show
        // another truck's selected or unselected look.
        if ( truckList.get(position).getIsSelected() ){
            holder.imgTruckSelect.setVisibility(View.VISIBLE);
            holder.cardTruck.setCardElevation(20);
        }else{
            holder.imgTruckSelect.setVisibility(View.GONE);
            holder.cardTruck.setCardElevation(5);
        }

        holder.cardTruck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with truck 2 chosen, tapping truck 5 unflags 2, stores 5 and flags it;
                // tapping 5 again unflags and reflags it, so it stays chosen.
                if (lastCheckedPos >= 0) {
                    truckList.get(lastCheckedPos).setIsSelected(false);
                }
                lastCheckedPos = position;
                truckList.get(position).setIsSelected(true);
                // A full refresh redraws both the old and the new card without tracking which rows
                // changed.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list shows no cards instead of failing.
        return truckList!= null ? truckList.size() : 0;
    }

    public class ChooseTruckViewHolder extends RecyclerView.ViewHolder {
        private final CardView cardTruck;
        private final ImageView imgTruckImage;
        private final TextView txtTruckNo;
        private final TextView txtTruckName;
        private final ImageView imgTruckSelect;

        public ChooseTruckViewHolder(View view) {
            super(view);
            cardTruck = view.findViewById(R.id.card_truck_view_truck);
            imgTruckImage = view.findViewById(R.id.imgTruckImage);
            txtTruckNo = view.findViewById(R.id.txtTruckNo);
            txtTruckName = view.findViewById(R.id.txtTruckName);
            imgTruckSelect = view.findViewById(R.id.imgTruckSelect);
        }
    }

}
