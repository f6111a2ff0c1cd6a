/*
 * Lists a provider's trucks, each row showing the truck number, its type name and an image that
 * Glide loads from the truck's full image path. A tap anywhere on a row passes that truck's id to
 * the ItemListener supplied at construction, which decides what happens next. The list is held as
 * given and may be null, in which case no rows are shown.
 */
package www.yolla.tr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import www.yolla.tr.R;
import www.yolla.tr.responseModel.TruckListResponseModel;

public class ProviderTruckListAdapter extends RecyclerView.Adapter<ProviderTruckListAdapter.ProviderTruckListViewHolder> {
    List<TruckListResponseModel.TruckListBean> providerTruckList = new ArrayList<>();
    ItemListener itemListener;
    Context context;

    public ProviderTruckListAdapter(List<TruckListResponseModel.TruckListBean> providerTruckList, ItemListener itemListener, Context context) {
        this.providerTruckList = providerTruckList;
        this.itemListener = itemListener;
        this.context = context;
    }

    @Override
    public ProviderTruckListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout_id;
        layout_id = R.layout.row_provider_truck_list;
        View view = LayoutInflater.from(context).inflate(layout_id, parent, false);
        return new ProviderTruckListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProviderTruckListViewHolder holder, int position) {
        holder.tvTruckModelNo.setText(providerTruckList.get(position).getNumber());
        holder.tvTruckType.setText(providerTruckList.get(position).getName());
        // Glide loads the image off the main thread and binds it to this row's view; a recycled
        // row gets a new request that replaces the earlier one for that view.
        Glide.with(context).load(providerTruckList.get(position).getTruck_image_full_path()).into(holder.ivTruckImage);

        // The whole row layout is the tap target, not just the text or the image.
        holder.llRowProviderTruck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the truck id is passed out, not the whole item, so the listener works from
                // the id alone.
                itemListener.onItemClick(providerTruckList.get(position).getTruck_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return providerTruckList != null ? providerTruckList.size() : 0;
    }

    public class ProviderTruckListViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout llRowProviderTruck;
        private final TextView tvTruckModelNo;
        private final TextView tvTruckType;
        private final ImageView ivTruckImage;


        public ProviderTruckListViewHolder(View view) {
            super(view);
            llRowProviderTruck = view.findViewById(R.id.ll_row_provider_truck);
            tvTruckModelNo = view.findViewById(R.id.txt_provider_truck_list_truck_model);
            tvTruckType = view.findViewById(R.id.txt_provider_truck_list_truck_type);
            ivTruckImage = view.findViewById(R.id.img_provider_truck_list_truck_img);


        }


    }

    /**
     * Callback for row taps; the id argument is the truck_id of the tapped item.
     */
    public interface ItemListener {
        public void onItemClick(String id);
    }
}
