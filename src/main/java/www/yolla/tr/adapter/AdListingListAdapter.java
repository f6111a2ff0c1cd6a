/*
 * Shows the user's posted load ads as RecyclerView rows and lets each row be edited or deleted
 * from a popup menu. onBindViewHolder fills a row from one PlaceAdListBean and wires its overflow
 * icon. Choosing modify serializes the bean to JSON with Gson and hands it to PlaceAdActivity in
 * edit mode. Choosing delete calls deletePlace, which sends the request through ApiClient and
 * shrinks the list once the server answers. The constructor stores the caller's list reference, so
 * removals made here change the same list object its owner holds.
 */
package www.yolla.tr.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import www.yolla.tr.R;
import www.yolla.tr.activity.PlaceAdActivity;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.responseModel.AdListingResponseModel;
import www.yolla.tr.responseModel.DeletePlaceResponseModel;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.Pref;

public class AdListingListAdapter extends RecyclerView.Adapter<AdListingListAdapter.AdListingViewHolder> {

    /**
     * The initializer is replaced by the constructor argument. getItemCount treats a null list as
     * empty, but onBindViewHolder indexes this list directly.
     */
    List<AdListingResponseModel.PlaceAdListBean> adListingList = new ArrayList<>();
    /**
     * Used to inflate rows, build popups, show toasts, read string resources and start activities,
     * so it must outlive any pending delete call.
     */
    Context context;

    public AdListingListAdapter(List<AdListingResponseModel.PlaceAdListBean> adListingList, Context context) {
        this.adListingList = adListingList;
        this.context = context;
    }

    @NonNull
    @Override
    public AdListingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.row_ad_listing, parent, false);
        AdListingViewHolder vh = new AdListingViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(@NonNull AdListingViewHolder holder, int position) {

        // Declared final so the anonymous click listeners below can capture this bean.
        final AdListingResponseModel.PlaceAdListBean ad = adListingList.get(position);

        holder.tvAdDate.setText(ad.getFrom_date_of_loading());

        holder.tvAdDateTwo.setText(ad.getTo_date_of_loading());

        // Joins the place and city with a bare comma, so a place "Port" and city "Izmir" show as
        // "Port,Izmir".
        holder.tvLoadPlace.setText(ad.getPlace_of_loading() + "," + ad.getFrom_city_name());

        holder.tvDeliveryPlace.setText(ad.getPlace_of_delivery() + "," + ad.getTo_city_name());

        holder.tvTruckDetail.setText(ad.getDetails());

        // Appends a unit from getType, so weight "12" with weight_type "2" shows as "12", a space,
        // then the tonne string.
        holder.tvWeight.setText(ad.getWeight() + getType(ad.getWeight_type()));

        holder.tvTruckRecords.setText(ad.getTruck_name());

        // Captured by the menu listener and later used as the key for both edit and delete.
        String placeId = ad.getPlace_ad_id();

        holder.img_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on every tap, anchored to this row's icon.
                PopupMenu popup = new PopupMenu(context, holder.img_more);
                popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());

                // Menu Item Click Listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_modify:
                                // The whole bean is sent as JSON so the edit screen can get every
                                // field without another request.
                                Gson gson = new Gson();
                                String data = gson.toJson(ad);

                                // Extras use the keys "Tag", "placeId" and "data", so a receiver
                                // reading them must use these same names.
                                Intent i = new Intent(context, PlaceAdActivity.class);
                                final Bundle b = new Bundle();
                                b.putString("Tag", "Edit");
                                b.putString("placeId", placeId);
                                b.putString("data", data);
                                i.putExtras(b);
                                context.startActivity(i);
                                return true;
                            case R.id.menu_delete:
                                // Passes the position captured at bind time. deletePlace finds the
                                // row by ID rather than relying on this index.
                                deletePlace(placeId, position);
                                return true;

                            case R.id.menu_cancel:
                                popup.dismiss();
                                return true;
                            default:
                                // Returning false tells PopupMenu that this listener did not
                                // handle the item.
                                return false;
                        }

                    }
                });

                popup.show(); //showing popup menu
            }
        });


    }

    /**
     * Asks the server to delete one ad of the stored user. The row is removed locally only when
     * the HTTP response is successful. user_type is always sent as the provider type.
     */
    public void deletePlace(String placeId, int position){
        // The request body is a map of three string fields.
        HashMap<String, String> param = new HashMap<>();

        // Falls back to the given default when no user_id is stored in preferences.
        param.put("user_id", Pref.getValue(context, StringLabels.user_id, ""));
        param.put("user_type", StringLabels.user_type_provider);
        param.put("place_ad_id", placeId);

        // enqueue is asynchronous, so the list only changes later, inside onResponse.
        Call<DeletePlaceResponseModel> call = ApiClient.getClient().deletePlace(param);

        call.enqueue(new Callback<DeletePlaceResponseModel>() {
            @Override
            public void onResponse(Call<DeletePlaceResponseModel> call, Response<DeletePlaceResponseModel> response) {

                if (response.isSuccessful()) {
                    // Retrofit delivers this callback on the Android main thread, so changing the
                    // list here keeps it in step with the adapter. The ad is found by its ID, since
                    // an earlier delete may have moved it from the position it was bound at.
                    for (int i = 0; i < adListingList.size(); i++) {
                        // If no row carries this ID, the list stays as it is, but the adapter
                        // still redraws and shows the toast.
                        if (placeId.equals(adListingList.get(i).getPlace_ad_id())) {
                            adListingList.remove(i);//remove item form adListing
                            break;
                        }
                    }
                    // Rebinding every row also refreshes the positions that each row's listener
                    // captured.
                    notifyDataSetChanged();
                    Log.d("DeletePlaceResponse", response.toString());
                    // The toast text comes from the parsed response body.
                    Toast.makeText(context, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                } else
                    AlertUtils.showSimpleAlert(context, response.message());

            }

            @Override
            public void onFailure(Call<DeletePlaceResponseModel> call, Throwable t) {

                // Covers network errors and responses that could not be parsed. The list is left
                // untouched.
                Log.d("errrrrrr", t.toString());
                AlertUtils.showSimpleAlert(context, context.getString(R.string.response_error));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of an exception.
        return adListingList != null ? adListingList.size() : 0;
    }

    /**
     * Looks up each row's views once, so that rebinding a recycled row needs no findViewById
     * calls.
     */
    public class AdListingViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvAdDate;
        private final TextView tvAdDateTwo;
        private final TextView tvLoadPlace;
        private final TextView tvDeliveryPlace;
        private final TextView tvTruckDetail;
        private final TextView tvTruckRecords;
        private final TextView tvWeight;
        public ImageView img_more;

        public AdListingViewHolder(@NonNull View itemView) {
            super(itemView);

            tvAdDate = itemView.findViewById(R.id.txt_row_ad_list_date);
            tvAdDateTwo = itemView.findViewById(R.id.txt_row_ad_list_date_two);
            tvLoadPlace = itemView.findViewById(R.id.txt_row_ad_list_place_load);
            tvDeliveryPlace = itemView.findViewById(R.id.txt_row_ad_list_place_deliver);
            tvTruckDetail = itemView.findViewById(R.id.txt_row_ad_list_truck_detail);
            tvTruckRecords = itemView.findViewById(R.id.txt_row_ad_list_truck_recodrs);
            tvWeight = itemView.findViewById(R.id.txt_row_ad_list_weight);
            img_more = itemView.findViewById(R.id.img_more);
        }
    }

    /**
     * weight_type "2" selects the tonne label and every other value falls back to kg. type must be
     * non-null because equals is called on it.
     */
    private String getType(String type) {
        if (type.equals("2"))
            return " " + context.getString(R.string.tonne);
        return " " + context.getString(R.string.kg);
    }
}
