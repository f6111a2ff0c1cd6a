/*
 * Renders a user's subscription purchases, one row per record with plan name, purchase date,
 * expiry date and price. Both dates go through formatted_year_only, which prints day, month and
 * year as numbers. Each row's renew button calls purchaseItem on the owning FragmentProfile, so
 * the purchase flow runs in the fragment and not in the adapter.
 */
package www.yolla.tr.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;

import www.yolla.tr.R;
import www.yolla.tr.fragment.FragmentProfile;
import www.yolla.tr.responseModel.TransactionsListResponseModel;

public class TransactionsListAdapter extends RecyclerView.Adapter<TransactionsListAdapter.TransactionsListViewHolder> {

    List<TransactionsListResponseModel> transactionsModelList = new ArrayList<>();
    Context context;
    private final FragmentProfile fragmentProfile;


    public TransactionsListAdapter(List<TransactionsListResponseModel> transactionsModelList, Context context, FragmentProfile fragmentProfile) {
        this.transactionsModelList = transactionsModelList;
        this.context = context;
        this.fragmentProfile = fragmentProfile;
    }


    @Override
    public TransactionsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout_id;
        layout_id = R.layout.row_transactions;
        View view = LayoutInflater.from(context).inflate(layout_id, parent, false);
        return new TransactionsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TransactionsListViewHolder holder, int position) {
        holder.subscriptionPlanName.setText(transactionsModelList.get(position).getPlan_name());
        // Purchase and expiry dates are formatted the same way; a date that fails to parse leaves
        // its field empty.
        holder.subscriptionPurchaseDate.setText(formatted_year_only(transactionsModelList.get(position).getPlan_purchase_date()));
        holder.subscriptionExpiryDate.setText(formatted_year_only(transactionsModelList.get(position).getPlan_expire_date()));
        // Price text is the raw value followed by a space and the Turkish lira sign.
        holder.subscriptionPlanPrice.setText(transactionsModelList.get(position).getPlan_price() +" ₺");
        holder.subscriptionRenew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The call carries nothing about the row, so renewing behaves the same whichever
                // row is tapped.
                fragmentProfile.purchaseItem();
            }
        });

    }


    @Override
    public int getItemCount() {
        return transactionsModelList.size();
    }

    /**
     * Looks up each row's views once when the row is inflated; the fields are public, so they can
     * be reached from outside the holder.
     */
    public class TransactionsListViewHolder extends RecyclerView.ViewHolder {
        public TextView subscriptionPlanName;
        public TextView subscriptionPurchaseDate;
        public TextView subscriptionExpiryDate;
        public TextView subscriptionPlanPrice;
        public TextView subscriptionRenew;
        public LinearLayout viewRowBackground;
        public TransactionsListViewHolder(View view) {
            super(view);
            viewRowBackground=  view.findViewById(R.id.rl_row_transaction_background);
            subscriptionPlanName = view.findViewById(R.id.row_transactions_sub_plan_name);
            subscriptionPurchaseDate = view.findViewById(R.id.row_transactions_sub_plan_purchase_date);
            subscriptionExpiryDate = view.findViewById(R.id.row_transactions_sub_plan_expiry_date);
            subscriptionPlanPrice = view.findViewById(R.id.row_transactions_sub_plan_price);
            subscriptionRenew = view.findViewById(R.id.row_transactions_subscription_renew);

        }

    }
    /**
     * Turns Java-style escape sequences back into the characters they stand for, e.g. a backslash
     * followed by n becomes a newline; text with no backslash comes back unchanged.
     */
    public String getEmoticon(String encodedEmoji) {
        return StringEscapeUtils.unescapeJava(encodedEmoji);
    }

    /**
     * Parses a yyyy-MM-dd date like the provider list's formatter but prints the month as a
     * number, e.g. month 3 shows as "03" between the two-digit day and the year. Only the start of
     * the string is parsed, so a trailing time part is ignored; text that does not begin with such
     * a date yields an empty string.
     */
    public static String formatted_year_only(String date1) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Both formatters end up on the device's default time zone, so the day printed is the day
        // that was parsed.
        TimeZone tz = Calendar.getInstance().getTimeZone();
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd MM yyyy", Locale.getDefault());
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
