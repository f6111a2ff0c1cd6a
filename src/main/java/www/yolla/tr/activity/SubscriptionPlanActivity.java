/*
 * Shows one subscription plan whose price depends on the user's stored role and truck count, then
 * buys it through the Play Billing client. During creation the billing client is built with this
 * activity as both purchase listener and connection listener, and the plan fields and labels are
 * filled from shared preferences. Tapping pay runs the subscription details query only after the
 * connection callback has reported success. It then launches the purchase flow for the first
 * returned item. The purchase callback saves the plan and receipt to preferences and opens the
 * phone number screen.
 */
package www.yolla.tr.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import www.yolla.tr.R;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.utils.Pref;

public class SubscriptionPlanActivity extends BaseActivity implements View.OnClickListener, PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Plan id, name and price are shared between view setup, the details query and the purchase
     * callback, which writes them to preferences.
     */
    String planId;
    String planName;
    String planPrice;
    /**
     * Tag for logging purpose.
     */
    public static final String LOG_TAG = "InAppPurchase: ";

    /**
     * Built in initView; every details query, purchase flow and history query goes through this
     * client.
     */
    private BillingClient mBillingClient;
    /**
     * Each purchase reported to onPurchasesUpdated appends its SKU and signature here, so repeated
     * callbacks keep growing both lists.
     */
    List<String> ownedSkuList = new ArrayList<>();
    List<String> ownedSignatureList = new ArrayList<>();
    /**
     * Replaced as a whole by each successful, non-null details response.
     */
    List<SkuDetails> availableItems = new ArrayList<>();
    /**
     * Set true only by an OK setup result and false on disconnect; getAvailItems does nothing
     * while it is false, so a tap before setup finishes has no effect.
     */
    private boolean isConnected = false;
    private String uPTofive="loader_one_to_five_month_plan";
    private String uPToten="loader_five_to_ten_month_plan";
    private String aboveTen="loader_ten_to_above_month_plan";
    private String providerPlan="provider_one_month_plan";

    private TextView tvPlanName,tvPlanDuration,tvPlanPrice,tvPayNowButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_plan);
        findviewbyToolbar(getString(R.string.label_subscription_plan));
        findViewById(R.id.img_toolbar_left_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initView();
    }

    private void initView(){
        tvPlanName=findViewById(R.id.txt_sub_plan_name);
        tvPlanPrice=findViewById(R.id.txt_sub_plan_price);
        tvPlanDuration=findViewById(R.id.txt_su_plan_plan_duration);
        tvPayNowButton=findViewById(R.id.txt_sub_plan_button_pay_now);
        tvPayNowButton.setOnClickListener(this);
        // Because the activity is the purchases listener, the result of every launched billing
        // flow arrives in onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).build();
        // Connection is asynchronous; its outcome comes back through onBillingSetupFinished, which
        // sets isConnected.
        mBillingClient.startConnection(this);
        // The role preference defaults to true, so a user with no stored role is treated as a
        // loader.
        if(Pref.getValueboolean(activity, StringLabels.user_type_is_loader,true)){
            // The truck count is stored as a string with default "0"; a non-numeric stored value
            // makes parseInt throw NumberFormatException here.
            int numberOfTrucks=Integer.parseInt(Pref.getValue(activity, "noOfTrucks","0"));
            setPrice(numberOfTrucks);
            tvPlanName.setText(numberOfTrucks+" Araç Kaydı");

        }else{
            planId = providerPlan;
             planName=getString(R.string.yolla_provider);
            planPrice = "89.99" ;
            tvPlanName.setText("Tedarikçi Üyeliği");
        }
        // Price and currency suffix are joined as plain strings, for example "89.99" followed by
        // the tl string resource.
        tvPlanPrice.setText(planPrice+getString(R.string.tl));

    }

    /**
     * Maps a truck count of 1 to 20 to a fixed price string and the loader plan name, e.g. 3
     * trucks gives "119.99". A count outside that range, including the default 0, matches no case
     * and leaves planName and planPrice unchanged.
     */
    private void setPrice(int numberOfTrucks){
        switch (numberOfTrucks){
            case 1:
                planName=getString(R.string.yolla_loader);
                planPrice = "59.99" ;
                break;
            case 2:
                planName=getString(R.string.yolla_loader);
                planPrice = "89.99" ;
                break;
            case 3:
                planName=getString(R.string.yolla_loader);
                planPrice = "119.99" ;
                break;
            case 4:
                planName=getString(R.string.yolla_loader);
                planPrice = "149.99" ;
                break;
            case 5:
                planName=getString(R.string.yolla_loader);
                planPrice = "179.99" ;
                break;
            case 6:
                planName=getString(R.string.yolla_loader);
                planPrice = "209.99" ;
                break;
            case 7:
                planName=getString(R.string.yolla_loader);
                planPrice = "229.99" ;
                break;
            case 8:
                planName=getString(R.string.yolla_loader);
                planPrice = "269.99" ;
                break;
            case 9:
                planName=getString(R.string.yolla_loader);
                planPrice = "299.99" ;
                break;
            case 10:
                planName=getString(R.string.yolla_loader);
                planPrice = "329.99" ;
                break;
            case 11:
                planName=getString(R.string.yolla_loader);
                planPrice = "349.99" ;
                break;
            case 12:
                planName=getString(R.string.yolla_loader);
                planPrice = "399.99" ;
                break;
            case 13:
                planName=getString(R.string.yolla_loader);
                planPrice = "429.99" ;
                break;
            case 14:
                planName=getString(R.string.yolla_loader);
                planPrice = "449.99" ;
                break;
            case 15:
                planName=getString(R.string.yolla_loader);
                planPrice = "499.99" ;
                break;
            case 16:
                planName=getString(R.string.yolla_loader);
                planPrice = "529.99" ;
                break;
            case 17:
                planName=getString(R.string.yolla_loader);
                planPrice = "549.99" ;
                break;
            case 18:
                planName=getString(R.string.yolla_loader);
                planPrice = "579.99" ;
                break;
            case 19:
                planName=getString(R.string.yolla_loader);
                planPrice = "599.99" ;
                break;
            case 20:
                planName=getString(R.string.yolla_loader);
                planPrice = "649.99" ;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the pay button is routed here; the toolbar back button has its own listener.
        if(v.getId()==R.id.txt_sub_plan_button_pay_now){
            getAvailItems();
        }
    }


    @Override
    public void onBillingSetupFinished(int resultCode) {
        // Any other setup result leaves isConnected false, so pay taps stay inert until a later
        // successful setup.
        if (resultCode == BillingClient.BillingResponse.OK) {
            this.isConnected = true;
        }
    }

    @Override
    public void onBillingServiceDisconnected() {

        // Clearing the flag makes later pay taps do nothing until setup succeeds again.
        this.isConnected = false;
    }



    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        // Receives the final result of the flow started in purchase(), whose own return code only
        // says whether the flow could open.
        if (resultCode == BillingClient.BillingResponse.OK) {
            if (purchases != null) {
                for (int i = 0; i < purchases.size(); i++) {
                    this.ownedSkuList.add(purchases.get(i).getSku());
                    this.ownedSignatureList.add(purchases.get(i).getSignature());
                    // The same plan fields are written inside the loop for each purchase, so with
                    // several purchases the last receipt is kept and the phone number screen is
                    // started once per purchase.
                    Pref.setValue(activity,"plan_id",planId);
                    Pref.setValue(activity,"plan_name",planName);
                    Pref.setValue(activity,"plan_price",planPrice);
                    Pref.setValue(activity,"currency_symbol","tl");
                    Pref.setValue(activity,"receipt_data",purchases.get(i).getOriginalJson());
                    Pref.setValueboolean(activity,StringLabels.click_on_forgot_password,false);
                    startActivity(new Intent(activity, PhoneNumberActivity.class));
                }
                // An OK result with an empty list shows the same message as a null list.
                if (purchases.size() == 0) {
                    Toast.makeText(this, getString(R.string.you_have_not_purchased_any_thing_yet), Toast.LENGTH_SHORT).show();

                }

            } else {
                Toast.makeText(this, getString(R.string.you_have_not_purchased_any_thing_yet), Toast.LENGTH_SHORT).show();

            }
        } else if (resultCode == BillingClient.BillingResponse.USER_CANCELED) {
            // A cancelled flow only shows a message; nothing is stored.
            Toast.makeText(this, getString(R.string.you_have_can_celled_retrievingl_ist), Toast.LENGTH_SHORT).show();


        } else {
            // Every other response code falls through to a generic error message.
            Toast.makeText(this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Looks up details for planId alone, then buys the first returned item. When not connected, or
     * when the response is not OK, null or empty, nothing happens and the user sees no message.
     */
    private void getAvailItems() {
        if (isConnected) {
            List<String> allIds = new ArrayList<>();
            allIds.add(planId);
            SkuDetailsParams.Builder params=SkuDetailsParams.newBuilder();
            // The SUBS type makes Play look the id up as a subscription rather than a one-time
            // product.
            params.setSkusList(allIds)
                    .setType(BillingClient.SkuType.SUBS);
            mBillingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                            if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null) {
                                availableItems = skuDetailsList;
                                for (SkuDetails skuDetails : skuDetailsList) {
                                }
                                // Only the first item is bought; with a single requested id at
                                // most that one is expected back.
                                if (!availableItems.isEmpty()) {
                                    purchase(availableItems.get(0).getSku(), BillingClient.SkuType.SUBS);
                                }
                            }
                        }
                    });
        }
    }
    /**
     * Opens the Play purchase screen for the given SKU and type; completion is reported later
     * through onPurchasesUpdated.
     */
    private void purchase(String itemName, String skuType) {

        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                .setSku(itemName)
                .setType(skuType)
                .build();
        int responseCode = mBillingClient.launchBillingFlow(this, purchaseParams);
        // On a successful launch the purchase history is queried at once, while the user may still
        // be in the purchase screen.
        if (responseCode == BillingClient.BillingResponse.OK) {
            // The billing flow has successfully launched
            checkPurchased();
        } else {
            // Handle failure
            Toast.makeText(this,getString(R.string.cannot_purchase_item), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Asks Play asynchronously for the subscription purchase history; the listener runs on its
     * own, independent of onPurchasesUpdated.
     */
    private void checkPurchased() {
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS,
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(int responseCode,
                                                          List<Purchase> purchasesList) {
                        if (responseCode == BillingClient.BillingResponse.OK
                                && purchasesList != null) {
                            for (Purchase purchase : purchasesList) {
                            }
                        }

                    }
                });
    }

    /**
     * Public with a single View parameter, the signature an android:onClick layout attribute
     * requires; opens the privacy page in whatever app handles ACTION_VIEW.
     */
    public void openPrivacy(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://app-provider.example/politika")));
    }

    /**
     * Works like openPrivacy, but for the terms page.
     */
    public void openTerms(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://app-provider.example/sartlar")));
    }
}
