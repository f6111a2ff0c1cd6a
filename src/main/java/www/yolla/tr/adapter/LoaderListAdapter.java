/*
 * Lists loaders with a name, a truck registration and a round profile picture. It filters them by
 * first name through Filterable and dials a loader when the number is tapped. loaderList holds the
 * full set and mFilteredList holds what is shown. setList points both fields at one list, and the
 * filter later swaps mFilteredList for its result. getItemCount reads mFilteredList, which starts
 * empty, so no rows appear until setList runs or a filter publishes. The host activity must be a
 * BaseActivity, because the permission request casts to it.
 */
package www.yolla.tr.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import www.yolla.tr.R;
import www.yolla.tr.activity.BaseActivity;
import www.yolla.tr.permission.Permission;
import www.yolla.tr.permission.SinglePermissionCallback;
import www.yolla.tr.responseModel.LoaderListResponseModel;

public class LoaderListAdapter extends RecyclerView.Adapter<LoaderListAdapter.LoaderListViewHolder> implements Filterable {

    List<LoaderListResponseModel.SearchLoaderBean> loaderList = new ArrayList<>();
    /**
     * The list that is actually shown. Binding and getItemCount both read it.
     */
    List<LoaderListResponseModel.SearchLoaderBean> mFilteredList = new ArrayList<>();
    AppCompatActivity context;

    public LoaderListAdapter(List<LoaderListResponseModel.SearchLoaderBean> loaderList, AppCompatActivity context) {
        this.loaderList = loaderList;
        this.context = context;
    }

    /**
     * Does not notify the adapter, so the caller must trigger a redraw after calling it.
     */
    public void setList(List<LoaderListResponseModel.SearchLoaderBean> loaderList) {
        this.loaderList = loaderList;
        this.mFilteredList = loaderList;
    }

    @NonNull
    @Override
    public LoaderListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.row_loader_list, parent, false);
        LoaderListViewHolder vh = new LoaderListViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull LoaderListViewHolder holder, int position) {

        // The position indexes the filtered list, not loaderList.
        final LoaderListResponseModel.SearchLoaderBean loader = mFilteredList.get(position);

        final String loaderName = loader.getFirst_name() + " " + loader.getLast_name();

        holder.tvLoaderName.setText(loaderName);
        holder.tvTruckImmatriculation.setText(loader.getTruck_immarticulation());

        // The placeholder shows while the picture loads. circleCrop turns the image into a circle.
        Glide.with(context)
                .load(loader.getProfile_picture())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.ic_profile_placeholder)
                        .fitCenter()
                        .circleCrop())
                .into(holder.ivLoaderProfile);


        holder.tvLoaderNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL needs the CALL_PHONE runtime permission, which is checked again on
                // every tap.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ((BaseActivity) context).requestPermission(Permission.CALL_PHONE, new SinglePermissionCallback() {
                        @Override
                        public void onPermissionResult(boolean isGranted, boolean isDeniedForever) {
                            if (isGranted)
                            {
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                // Builds a "tel:" URI from the loader's contact number.
                                callIntent.setData(Uri.parse("tel:" + loader.getContact_no()));
                                context.startActivity(callIntent);
                            }
                        }
                    });

                } else {

                    // Permission is already held, so dialing starts immediately.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + loader.getContact_no()));
                    context.startActivity(callIntent);

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }


    @Override
    public Filter getFilter() {
        // A new Filter object is created on every getFilter call.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on a worker thread, so the shown list is left alone until
                // publishResults. An empty query shows the full list again.
                List<LoaderListResponseModel.SearchLoaderBean> result;
                if (charString.isEmpty()) {
                    result = loaderList;
                } else {
                    ArrayList<LoaderListResponseModel.SearchLoaderBean> filteredList = new ArrayList<>();
                    for (LoaderListResponseModel.SearchLoaderBean loader : loaderList) {
                        // Case-insensitive substring match on the first name only, so a query "AN"
                        // matches a first name containing "an", while last names are never
                        // searched.
                        if (loader.getFirst_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(loader);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                // An empty query returns loaderList itself, so afterwards both fields refer to the
                // same list object.
                filterResults.values = result;
                return filterResults;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread, so swapping the shown list here stays in step with the
                // redraw that follows.
                mFilteredList = (ArrayList<LoaderListResponseModel.SearchLoaderBean>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class LoaderListViewHolder extends RecyclerView.ViewHolder {

        private final ImageView ivLoaderProfile;
        private final TextView tvLoaderName;
        private final TextView tvLoaderNumber;
        private final TextView tvTruckImmatriculation;
        /**
         * Bound from the row layout along with the other views.
         */
        private final ImageView ivIsOnline;

        public LoaderListViewHolder(@NonNull View itemView) {
            super(itemView);
            ivLoaderProfile = itemView.findViewById(R.id.img_row_loader_list_loader_image);
            tvLoaderName = itemView.findViewById(R.id.txt_row_loader_list_loader_name);
            tvLoaderNumber = itemView.findViewById(R.id.txt_row_loader_list_contact_no);
            tvTruckImmatriculation = itemView.findViewById(R.id.txt_row_loader_list_truck_immatriculation);
            ivIsOnline = itemView.findViewById(R.id.img_row_loader_list_online);
        }
    }
}
