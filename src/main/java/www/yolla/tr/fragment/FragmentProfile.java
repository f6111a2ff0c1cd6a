/*
 * Shows the signed-in user's profile from stored preferences and runs a subscription purchase
 * through the Play Billing client. initView fills the views from preferences and connects the
 * billing client with this fragment as its purchase listener. Tapping the restore text calls
 * purchaseItem, which picks planId, planName and planPrice, queries the subscription details and
 * launches the billing flow through purchase. The result reaches onPurchasesUpdated, which matches
 * purchases against skuList, stores the plan and posts it with the receipt to CallRenewPlanAPI.
 * Because those plan fields and skuList are set in purchaseItem and read in onPurchasesUpdated,
 * purchaseItem must run first.
 */
package www.yolla.tr.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import www.yolla.tr.R;
import www.yolla.tr.activity.EditProfileActivity;
import www.yolla.tr.activity.SignInOptionMapActivity;
import www.yolla.tr.adapter.TransactionsListAdapter;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.responseModel.RenewSubResponseModel;
import www.yolla.tr.responseModel.TransactionsListResponseModel;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.Pref;

/**
 * The fragment itself is the PurchasesUpdatedListener handed to the billing client builder. Its
 * own BillingClientStateListener methods are separate from the anonymous listener passed to
 * startConnection, and both set the same isConnected flag.
 */
public class FragmentProfile extends BaseFragment implements View.OnClickListener, PurchasesUpdatedListener, BillingClientStateListener {

    public static final String LOG_TAG = "InAppPurchase: ";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    TransactionsListAdapter transactionsListAdapter;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private RecyclerView recycleTransactionList;
    private ImageView ivEditProfile, ivProPic;
    private TextView tvUserName, tvUserLocation, tvUseruserName, tvUserContact;
    private BillingClient mBillingClient;
    private LinearLayout mLinearSub;
    private TextView txt_restore;
    /**
     * Set true when billing setup reports OK and false when the service disconnects; it starts
     * false.
     */
    private boolean isConnected;
    /**
     * Holds a purchase whose SKU matched skuList. It is assigned but never reset to null, so a
     * value from an earlier purchase callback stays in place.
     */
    private Purchase singleObj;
    /**
     * Rebuilt by each purchaseItem call to hold the single plan id being bought;
     * onPurchasesUpdated compares purchase SKUs against it.
     */
    private ArrayList<String> skuList;
    private SkuDetailsParams.Builder params;
    private String uPTofive = "loader_one_to_five_month_plan";
    private String uPToten = "loader_five_to_ten_month_plan";
    private String aboveTen = "loader_ten_to_above_month_plan";
    private String providerPlan = "provider_one_month_plan";
    /**
     * Filled by purchaseItem (and setPrice for loaders), then read by onPurchasesUpdated to store
     * and send the bought plan.
     */
    String planId, planName, planPrice;
    List<String> ownedSkuList = new ArrayList<>();
    List<String> ownedSignatureList = new ArrayList<>();
    List<SkuDetails> availableItems = new ArrayList<>();
    /**
     * The adapter keeps this same list instance, so callGetTransactionsAPI clears and refills it
     * in place rather than replacing it.
     */
    List<TransactionsListResponseModel> transactionsModelList = new ArrayList<TransactionsListResponseModel>();

    public FragmentProfile() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment FragmentProfile.
     */

    public static FragmentProfile newInstance(String param1, String param2) {
        // The arguments bundle is kept with the fragment, so onCreate can read both values back
        // after the fragment is recreated.
        FragmentProfile fragment = new FragmentProfile();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        initView(view);
        // A missing loader flag defaults to true, so the transaction row is built only for users
        // stored as non-loaders.
        if (!Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true)) {

            callGetTransactionsAPI();
        }
        return view;
    }

    private void initView(View view) {
        recycleTransactionList = view.findViewById(R.id.recycle_frag_profile_transaction_list);
        ivEditProfile = view.findViewById(R.id.img_profile_edit);
        ivProPic = view.findViewById(R.id.img_profile_user_pro_pic);
        tvUserName = view.findViewById(R.id.txt_profile_user_name);
        tvUserLocation = view.findViewById(R.id.txt_profile_user_location);
        tvUseruserName = view.findViewById(R.id.txt_profile_user_username);
        tvUserContact = view.findViewById(R.id.txt_profile_user_contact);
        txt_restore = view.findViewById(R.id.txt_restore);
        mLinearSub = view.findViewById(R.id.linearSub);
        // Tapping the restore text starts the whole purchase sequence, not a query of past
        // purchases.
        txt_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseItem();
            }
        });
        // INVISIBLE hides the subscription section for loaders but keeps its space in the layout,
        // unlike GONE.
        if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true))
            mLinearSub.setVisibility(View.INVISIBLE);

        transactionsListAdapter = new TransactionsListAdapter(transactionsModelList, activity, this);
        recycleTransactionList.setLayoutManager(new LinearLayoutManager(activity));
        recycleTransactionList.setAdapter(transactionsListAdapter);
        ivEditProfile.setOnClickListener(this);


        // Drops the first character, then groups the rest 3-3-2-rest, e.g. stored "x1234567890"
        // becomes "0 (123) 456 78 90". This needs at least 9 characters; a shorter stored value,
        // such as the empty default, is shown as it is.
        String phnNo = Pref.getValue(activity, StringLabels.contact_no, "");
        if (phnNo.length() >= 9) {
            String conNo = phnNo.substring(1);
            phnNo = "0 (" + conNo.substring(0, 3) + ") " + conNo.substring(3, 6) + " " + conNo.substring(6, 8) + " " + conNo.substring(8);
        }
        tvUserContact.setText(phnNo);
        tvUseruserName.setText(Pref.getValue(activity, StringLabels.username, ""));

        // Purchase results from launchBillingFlow are delivered to this fragment's
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // startConnection is asynchronous; isConnected only becomes true later, when setup
        // finishes with OK.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponse) {
                if (billingResponse == BillingClient.BillingResponse.OK) {
                    // The billing client is ready. You can query purchases here.
                    isConnected = true;
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                isConnected = false;

            }
        });

    }

    /**
     * Returns only the response code of starting the flow; the outcome of the purchase comes later
     * through onPurchasesUpdated.
     */
    public int purchase(String sku, String skuType) {
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSku(sku).setType(skuType).build();
        return mBillingClient.launchBillingFlow(getActivity(), purchaseParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stored image on each resume, showing the placeholder while loading, then
        // crops to a circle.
        Glide.with(activity).load(Pref.getValue(activity, StringLabels.user_img, "")).apply(RequestOptions.placeholderOf(R.mipmap.ic_profile_placeholder).fitCenter().circleCrop()).into(ivProPic);
        // If the stored username is empty, the contact person name is shown; otherwise first and
        // last name joined by a space, e.g. "Ali" and "Demir" give "Ali Demir".
        tvUserName.setText(Pref.getValue(activity, StringLabels.username, "").isEmpty() ? Pref.getValue(activity, StringLabels.contact_person_name, "") : Pref.getValue(activity, StringLabels.first_name, "") + " " + Pref.getValue(activity, StringLabels.last_name, ""));
        tvUserLocation.setText(Pref.getValue(activity, StringLabels.city_name, ""));
        // Same formatting as in initView, repeated on each resume so changes saved in
        // EditProfileActivity show when the user returns.
        String phnNo = Pref.getValue(activity, StringLabels.contact_no, "");
        if (phnNo.length() >= 9) {
            String conNo = phnNo.substring(1);
            phnNo = "0 (" + conNo.substring(0, 3) + ") " + conNo.substring(3, 6) + " " + conNo.substring(6, 8) + " " + conNo.substring(8);
        }
        tvUserContact.setText(phnNo);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only if the host implements the interface; otherwise mListener
        // stays null and onButtonPressed does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the activity after it is detached.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Only the edit icon is registered with this listener, so it is the only handled id.
        switch (v.getId()) {
            case R.id.img_profile_edit:
                startActivity(new Intent(activity, EditProfileActivity.class));
                break;
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Makes no network call: it builds a single row from the plan_* values in preferences, where a
     * missing key yields an empty string, and refreshes the adapter.
     */
    private void callGetTransactionsAPI() {
        transactionsModelList.clear();
        TransactionsListResponseModel model = new TransactionsListResponseModel();
        model.setPlan_id(Pref.getValue(activity, "plan_id", ""));
        model.setPlan_name(Pref.getValue(activity, "plan_name", ""));
        model.setPlan_price(Pref.getValue(activity, "plan_price", ""));
        model.setPlan_expire_date(Pref.getValue(activity, "plan_expire_date", ""));
        model.setPlan_purchase_date(Pref.getValue(activity, "plan_purchase_date", ""));
        model.setCurrency_symbol(Pref.getValue(activity, "currency_symbol", ""));
        transactionsModelList.add(model);
        transactionsListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBillingSetupFinished(@BillingClient.BillingResponse int billingResponseCode) {
        if (billingResponseCode == BillingClient.BillingResponse.OK) {
            // The billing client is ready. You can query purchases here.
            isConnected = true;
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        isConnected = false;
    }

    @Override
    public void onPurchasesUpdated(@BillingClient.BillingResponse int responseCode, List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK) {
            if (purchases != null) {
                for (Purchase purchase : purchases) {
                    // With nested loops, the last purchase whose SKU equals any entry of skuList,
                    // ignoring case, ends up in singleObj.
                    for (String id : skuList) {
                        if (purchase.getSku().equalsIgnoreCase(id)) {
                            singleObj = purchase;
                        }
                    }
                }
                // singleObj keeps its value across calls, so this branch also runs when only an
                // earlier callback found a match.
                if (singleObj != null) {
                    Pref.setValue(activity, "plan_id", planId);
                    Pref.setValue(activity, "plan_name", planName);
                    Pref.setValue(activity, "plan_price", planPrice);
                    // The currency is fixed as "tl", both in preferences and in the renew request.
                    Pref.setValue(activity, "currency_symbol", "tl");
                    // The purchase's original JSON is stored and sent to the server as the
                    // receipt.
                    Pref.setValue(activity, "receipt_data", singleObj.getOriginalJson());
                    CallRenewPlanAPI(planId, planName, planPrice, "tl", singleObj.getOriginalJson());

                }
                if (purchases.size() == 0)
                    Toast.makeText(activity, getString(R.string.you_have_not_purchased_any_thing_yet), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, getString(R.string.you_have_not_purchased_any_thing_yet), Toast.LENGTH_SHORT).show();
            }
        }

        // Handle an error caused by a user cancelling the purchase flow.
        else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            Toast.makeText(activity, getString(R.string.you_have_can_celled_retrievingl_ist), Toast.LENGTH_SHORT).show();
        }

        // Handle the item being already owned.
        else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            Toast.makeText(activity, getString(R.string.you_already_purchaseed), Toast.LENGTH_SHORT).show();
        }

        // Handle any other error codes.
        else {
            Toast.makeText(activity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses the plan, asks the billing client for the subscription details of that one id, and
     * launches the purchase of the first detail returned.
     */
    public void purchaseItem() {

        if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true)) {
            // noOfTrucks is stored as a string with default "0"; a non-numeric value makes
            // parseInt throw NumberFormatException. setPrice only sets planName and planPrice, so
            // planId keeps whatever it held before.
            setPrice(Integer.parseInt(Pref.getValue(activity, "noOfTrucks", "0")));
        } else {
            // Non-loaders always buy the fixed provider plan, priced "89.99".
            planId = providerPlan;
            planName = getString(R.string.yolla_provider);
            planPrice = "89.99";
        }

        skuList = new ArrayList<>();
        skuList.add(planId);
        // This local builder shadows the params field of the same name.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                            availableItems = skuDetailsList;
                            for (SkuDetails skuDetails : availableItems) {
                            }

                            // Launches the subscription flow for the first returned detail; with
                            // one id in skuList that is the requested plan.
                            purchase(availableItems.get(0).getSku(), BillingClient.SkuType.SUBS);

                        }
                    }
                });
    }


    /**
     * Maps a truck count from 1 to 20 to a price string, e.g. 3 gives "119.99" and 20 gives
     * "649.99"; every case uses the same plan name. A count of 0, a negative count or one above 20
     * matches no case and leaves planName and planPrice unchanged.
     */
    private void setPrice(int trucks) {

        switch (trucks) {

            case 1:
                planName = getString(R.string.yolla_loader);
                planPrice = "59.99";
                break;
            case 2:
                planName = getString(R.string.yolla_loader);
                planPrice = "89.99";
                break;
            case 3:
                planName = getString(R.string.yolla_loader);
                planPrice = "119.99";
                break;
            case 4:
                planName = getString(R.string.yolla_loader);
                planPrice = "149.99";
                break;
            case 5:
                planName = getString(R.string.yolla_loader);
                planPrice = "179.99";
                break;
            case 6:
                planName = getString(R.string.yolla_loader);
                planPrice = "209.99";
                break;
            case 7:
                planName = getString(R.string.yolla_loader);
                planPrice = "229.99";
                break;
            case 8:
                planName = getString(R.string.yolla_loader);
                planPrice = "269.99";
                break;
            case 9:
                planName = getString(R.string.yolla_loader);
                planPrice = "299.99";
                break;
            case 10:
                planName = getString(R.string.yolla_loader);
                planPrice = "329.99";
                break;
            case 11:
                planName = getString(R.string.yolla_loader);
                planPrice = "349.99";
                break;
            case 12:
                planName = getString(R.string.yolla_loader);
                planPrice = "399.99";
                break;
            case 13:
                planName = getString(R.string.yolla_loader);
                planPrice = "429.99";
                break;
            case 14:
                planName = getString(R.string.yolla_loader);
                planPrice = "449.99";
                break;
            case 15:
                planName = getString(R.string.yolla_loader);
                planPrice = "499.99";
                break;
            case 16:
                planName = getString(R.string.yolla_loader);
                planPrice = "529.99";
                break;
            case 17:
                planName = getString(R.string.yolla_loader);
                planPrice = "549.99";
                break;
            case 18:
                planName = getString(R.string.yolla_loader);
                planPrice = "579.99";
                break;
            case 19:
                planName = getString(R.string.yolla_loader);
                planPrice = "599.99";
                break;
            case 20:
                planName = getString(R.string.yolla_loader);
                planPrice = "649.99";
                break;
        }
    }

    /**
     * Sends the bought plan and receipt to the server while a progress dialog is shown. On status
     * "200" the server's plan detail replaces the local plan values and the transaction row is
     * rebuilt.
     */
    private void CallRenewPlanAPI(String plan_id, String plan_name, String plan_price, String currency_symbol, String receipt_data) {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Pref.getValue(activity, StringLabels.user_id, ""));
        params.put("plan_id", plan_id);
        params.put("plan_name", plan_name);
        params.put("plan_price", plan_price);
        params.put("currency_symbol", currency_symbol);
        params.put("receipt_data", receipt_data);
        // When no subscription id is stored, the device type constant is sent as its default.
        params.put("subscription_id", Pref.getValue(activity, StringLabels.subcription_id, StringLabels.device_type_android));
        params.put("device_type", Pref.getValue(activity, StringLabels.device_type, StringLabels.device_type_android));
        ApiClient.getClient().renewPlane(params).enqueue(new Callback<RenewSubResponseModel>() {
            @Override
            public void onResponse(Call<RenewSubResponseModel> call, Response<RenewSubResponseModel> response) {

                progressDialog.dismiss();
                if (response.isSuccessful()) {

                    // The status is compared as a string, and the body is assumed to be non-null
                    // for a successful HTTP response.
                    if (response.body().getStatus().equals("200")) {

                        // Values from the server override the ones stored in onPurchasesUpdated,
                        // including purchase and expiry dates, before callGetTransactionsAPI reads
                        // them back.
                        RenewSubResponseModel.DataBean.PlanDetailBean planDetailBean = response.body().getData().getPlanDetail();
                        Pref.setValue(activity, StringLabels.subcription_id, planDetailBean.getId());
                        Pref.setValue(activity, "plan_id", planDetailBean.getPlan_id());
                        Pref.setValue(activity, "plan_name", planDetailBean.getPlan_name());
                        Pref.setValue(activity, "plan_price", planDetailBean.getPlan_price());
                        Pref.setValue(activity, "plan_purchase_date", planDetailBean.getPlan_purchase_date());
                        Pref.setValue(activity, "plan_expire_date", planDetailBean.getPlan_expire_date());
                        callGetTransactionsAPI();

                    } else if (response.body().getStatus().equals("401")) {

                        // Status "401": after the alert is acknowledged, all preferences are
                        // cleared, sign-in is opened and finishAffinity closes this task's
                        // activities.
                        AlertUtils.showSimpleAlert(activity, getString(R.string.error_logged_out), getString(R.string.error_invalid_token), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Pref.setClear(activity);
                                startActivity(new Intent(activity, SignInOptionMapActivity.class));
                                activity.finishAffinity();
                            }
                        });

                    } else {
                        // Any other status shows the server's message.
                        AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                    }

                } else {

                    // A non-2xx HTTP response shows the HTTP status message.
                    AlertUtils.showSimpleAlert(activity, response.message());
                }

            }

            @Override
            public void onFailure(Call<RenewSubResponseModel> call, Throwable t) {

                // A network or parsing failure dismisses the dialog and shows a generic error.
                progressDialog.dismiss();
                AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
            }
        });

    }

}
