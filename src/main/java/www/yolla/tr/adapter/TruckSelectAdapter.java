/*
 * Shows the trucks chosen so far, each row pairing a city name with a truck name and carrying a
 * delete control. The adapter works directly on the ArrayList it is given, so a delete removes the
 * entry from that same list object and its owner sees the removal. setList swaps in another list
 * and redraws at once. Rows are inflated with the hosting activity as their context.
 */
package www.yolla.tr.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import www.yolla.tr.R;
import www.yolla.tr.responseModel.SelectedTruckModel;

public class TruckSelectAdapter extends RecyclerView.Adapter<TruckSelectAdapter.ViewHolder> {

    private final AppCompatActivity activity;
    /**
     * Not final, because setList replaces it; deletes change whichever list is held at that
     * moment.
     */
    private ArrayList<SelectedTruckModel> list;

    public TruckSelectAdapter(AppCompatActivity activity, ArrayList<SelectedTruckModel> list) {
        this.activity = activity;
        this.list = list;
    }
    @NonNull
    @Override
    public TruckSelectAdapter.ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.rv_selected_truck,parent,false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the list and redraws immediately, so the caller does not have to notify the adapter
     * itself.
     */
    public void setList(ArrayList<SelectedTruckModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder( @NonNull TruckSelectAdapter.ViewHolder holder, int position) {
        SelectedTruckModel selectedTruckModel = this.list.get(position);
        holder.tvCityName.setText(selectedTruckModel.getCity_name());
        holder.tvTruckName.setText(selectedTruckModel.getTruck_name());
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes by the position captured when the row was bound, then refreshes
                // everything so the rows after it rebind with their new positions.
                list.remove(position);
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final View ivDelete;
        private final TextView tvTruckName;
        private final TextView tvCityName;

        public ViewHolder( @NonNull View itemView) {
            super(itemView);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            tvTruckName = itemView.findViewById(R.id.tv_truck_name);
            tvCityName = itemView.findViewById(R.id.tv_city_name);
        }
    }
}
