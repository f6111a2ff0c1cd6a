/*
 * Binds provider search results into RecyclerView rows, with a text filter over the results and a
 * tap-to-call action on each row. Two list references are kept: providerList is the full set and
 * mFilteredList is what rows are drawn and counted from. The constructor and setList point both at
 * the same list, and only a non-empty filter query makes mFilteredList a separate, narrowed copy.
 * Each row formats its loading dates through formatted_year_only and turns the weight type code
 * into a unit label through getType. Calling the contact goes through the hosting
 * ProviderListActivity, which asks for the phone-call permission when it is missing.
 */
package www.yolla.tr.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import www.yolla.tr.R;
import www.yolla.tr.activity.ProviderListActivity;
import www.yolla.tr.permission.Permission;
import www.yolla.tr.permission.SinglePermissionCallback;
import www.yolla.tr.responseModel.ProviderListResponseModel;

public class ProviderListAdapter extends RecyclerView.Adapter<ProviderListAdapter.ProviderListViewHolder> implements Filterable {

    /**
     * Full, unfiltered data; performFiltering searches this list on every query, so one search
     * never narrows the results of the one before.
     */
    List<ProviderListResponseModel.SearchProviderBean> providerList = new ArrayList<>();
    /**
     * Rows are bound and counted from this list; it starts as the very same object as providerList
     * and becomes a separate list only after a non-empty query is filtered.
     */
    List<ProviderListResponseModel.SearchProviderBean> mFilteredList = new ArrayList<>();
    Context context;
    ProviderListActivity activity;


    public ProviderListAdapter(List<ProviderListResponseModel.SearchProviderBean> providerList, ProviderListActivity activity, Context context) {
        this.providerList = providerList;
        this.mFilteredList = providerList;
        this.context = context;
        this.activity = activity;
    }

    /**
     * Points both lists at the new one, which also drops any filter in effect; nothing is redrawn
     * here, so the rows on screen stay as they were until the adapter is notified.
     */
    public void setList(List<ProviderListResponseModel.SearchProviderBean> list) {
        providerList = list;
        mFilteredList = list;
    }


    @Override
    public ProviderListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout_id;
        layout_id = R.layout.row_provider_list;
        View view = LayoutInflater.from(context).inflate(layout_id, parent, false);
        return new ProviderListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProviderListViewHolder holder, int position) {
        // Positions refer to what is currently shown, so the item comes from the filtered list
        // rather than the full one.
        final ProviderListResponseModel.SearchProviderBean dataBeen = mFilteredList.get(position);
        String name = dataBeen.getFirst_name() + " " + dataBeen.getLast_name();

        String date = dataBeen.getFrom_date_of_loading();
        holder.tvProviderName.setText(name);
        holder.tvProviderEmail.setText(dataBeen.getEmail());
        // The header date and the from-date field both show the loading start date; either field
        // is empty when that date cannot be parsed.
        holder.tvProviderDate.setText(formatted_year_only(date));
        holder.txt_row_provider_from_date.setText(formatted_year_only(dataBeen.getFrom_date_of_loading()));
        holder.txt_row_provider_to_date.setText(formatted_year_only(dataBeen.getTo_date_of_loading()));
        holder.tvProviderLoadPlace.setText(dataBeen.getPlace_of_loading() + "," + dataBeen.getFrom_city_name());
        holder.tvProviderDeliverPlace.setText(dataBeen.getPlace_of_delivery() + "," + dataBeen.getTo_city_name());
        // Truck size is always the fixed small label, whatever the record holds.
        holder.tvProviderTruckSize.setText(R.string.small);
        // Weight followed by its unit label, e.g. weight "12" with type "2" gives "12", a space
        // and the tonne string.
        holder.tvProviderTruckVolume.setText(dataBeen.getWeight() + getType(dataBeen.getWeight_type()));

        holder.tvProviderTruckDetails.setText(dataBeen.getDetails());

        // dataBeen is final so the listener and the permission callback inside it can dial this
        // row's contact after binding has finished.
        holder.tvProviderContactNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL needs the phone-call permission, so when it is missing the activity
                // asks for it and the call is placed only if the user grants it; a denial drops
                // the tap.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    activity.requestPermission(Permission.CALL_PHONE, new SinglePermissionCallback() {
                        @Override
                        public void onPermissionResult(boolean isGranted, boolean isDeniedForever) {
                            if (isGranted) {
                                Intent callIntent = new Intent(Intent.ACTION_CALL);
                                callIntent.setData(Uri.parse("tel:" + dataBeen.getContact_no()));
                                context.startActivity(callIntent);
                            }

                        }

                    });

                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + dataBeen.getContact_no()));
                    context.startActivity(intent);
                }

            }
        });
    }

    /**
     * Unit suffix with a leading space: "2" means tonnes and any other value, including an empty
     * string, falls back to kilograms.
     */
    private String getType(String type) {
        if (type.equals("2")) {
            return " " + context.getString(R.string.tonne);
        } else {
            return " " + context.getString(R.string.kg);
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, so no filter state carries over from one call to the
        // next.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on a worker thread, so the shown list is left alone until
                // publishResults.
                List<ProviderListResponseModel.SearchProviderBean> result;
                // An empty query hands back the full list object itself, which brings every row
                // back.
                if (charString.isEmpty()) {
                    result = providerList;
                } else {
                    List<ProviderListResponseModel.SearchProviderBean> filteredList = new ArrayList<>();
                    for (ProviderListResponseModel.SearchProviderBean data : providerList) {

                        // Case-insensitive substring match on the loading place only, with both
                        // sides lowercased in the device locale, e.g. the query "PORT" matches a
                        // loading place of "Northport".
                        if (data.getPlace_of_loading().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(data);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread; the list is swapped first and then the adapter is
                // notified, so rows are redrawn from the new set.
                mFilteredList = (ArrayList<ProviderListResponseModel.SearchProviderBean>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Looks up each row's text views once when the row is inflated, so binding only sets their
     * text.
     */
    public class ProviderListViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvProviderName;
        private final TextView tvProviderEmail;
        private final TextView tvProviderContactNo;
        private final TextView tvProviderDate;
        private final TextView tvProviderLoadPlace;
        private final TextView tvProviderDeliverPlace;
        private final TextView tvProviderTruckDetails;
        private final TextView tvProviderTruckVolume;
        private final TextView tvProviderTruckSize;
        private final TextView txt_row_provider_from_date;
        private final TextView txt_row_provider_to_date;

        public ProviderListViewHolder(View view) {
            super(view);
            tvProviderName = view.findViewById(R.id.txt_row_provider_list_provider_name);
            tvProviderEmail = view.findViewById(R.id.txt_row_provider_list_provider_email);
            tvProviderContactNo = view.findViewById(R.id.txt_row_provider_list_provider_contact_no);
            tvProviderDate = view.findViewById(R.id.txt_row_provider_list_date);
            tvProviderLoadPlace = view.findViewById(R.id.txt_row_provider_list_place_load);
            tvProviderDeliverPlace = view.findViewById(R.id.txt_row_provider_list_place_deliver);
            tvProviderTruckDetails = view.findViewById(R.id.txt_row_provider_list_truck_detail);
            tvProviderTruckVolume = view.findViewById(R.id.txt_row_provider_list_product_volume);
            tvProviderTruckSize = view.findViewById(R.id.txt_row_provider_list_truck_size);
            txt_row_provider_from_date = view.findViewById(R.id.txt_row_provider_from_date);
            txt_row_provider_to_date = view.findViewById(R.id.txt_row_provider_to_date);
        }
    }

    /**
     * Turns a yyyy-MM-dd date into a two-digit day, a short month name and the year in the device
     * language, e.g. day 5 of month 3 reads as "05 Mar" and the year in English. Parsing reads
     * from the start of the string only, so a trailing time part is ignored; text that does not
     * start with such a date gives an empty string.
     */
    public static String formatted_year_only(String date1) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Both formatters end up on the device's default time zone, so the parsed midnight prints
        // as the same calendar day.
        TimeZone tz = Calendar.getInstance().getTimeZone();
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        sdf1.setTimeZone(tz);
        String strdate = "";
        try {
            strdate = sdf1.format(sdf.parse(date1));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strdate;
    }
}
