/*
 * Displays vehicles as numbered rows of name and city. Row numbers come from the position and not
 * from the data, so they run 1, 2, 3 in list order whatever order the items arrive in. The list
 * passed to the constructor is held as given and read on every bind.
 */
package www.yolla.tr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import www.yolla.tr.R;
import www.yolla.tr.responseModel.TrucklistInfoResponseModel;

public class VehiclelistAdapter extends RecyclerView.Adapter<VehiclelistAdapter.VehicleListViewHolder> {

    List<TrucklistInfoResponseModel.DataBean> VehiclesModelList = new ArrayList<>();
    Context context;

    public VehiclelistAdapter(Context context, List<TrucklistInfoResponseModel.DataBean>list) {
        VehiclesModelList = list;
        this.context = context;
    }
    @Override
    public VehicleListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout_id;
        layout_id = R.layout.vehicle_list;
        View view = LayoutInflater.from(context).inflate(layout_id, parent, false);
        return new VehicleListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VehicleListViewHolder holder, int position) {

        // Position 0 shows "1". The int is joined to an empty string first, since setText with a
        // plain int would look the number up as a string resource id.
        holder.tv_srNo.setText(""+(position+1));
        holder.tv_name.setText(VehiclesModelList.get(position).getName());
        holder.tv_city.setText(VehiclesModelList.get(position).getCityName());

    }

    @Override
    public int getItemCount() {
        // The row count follows the size of the list passed in, so adding to that list changes the
        // rows only after the adapter is notified.
        return VehiclesModelList.size();
    }

    /**
     * Looks up the number, name and city views once when the row is inflated, so binding only sets
     * their text.
     */
    public class VehicleListViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_srNo;
        public TextView tv_name;
        public TextView tv_city;


        public VehicleListViewHolder(View view) {
            super(view);
           tv_srNo = view.findViewById(R.id.tv_srNo);
           tv_name =view.findViewById(R.id.tv_name);
           tv_city = view.findViewById(R.id.tv_city);
        }


    }
}
