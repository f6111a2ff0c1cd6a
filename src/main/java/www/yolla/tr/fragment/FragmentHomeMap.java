/*
 * Shows a JavaScript-enabled WebView that loads a local SVG map, and counts and lists for the
 * region the user taps on it. The page reports a tap through the "Android" bridge as a code like
 * "TR-34" plus a display name. That sets selectedCity and the title, and fetches the city's loader
 * and provider counts with Retrofit. A stored user-type flag decides which cards show and which
 * counts fill them. Tapping the announcement card needs a selected city: loaders open the provider
 * list, and other users get a bottom sheet of trucks from a second API call, where picking a truck
 * opens the loader search.
 */
package www.yolla.tr.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import www.yolla.tr.R;
import www.yolla.tr.activity.ProviderListActivity;
import www.yolla.tr.activity.SearchLoaderListActivity;
import www.yolla.tr.adapter.ProviderTruckListAdapter;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.responseModel.ProviderTruckListResponseModel;
import www.yolla.tr.responseModel.TotalOfCityResponseModel;
import www.yolla.tr.responseModel.TruckListResponseModel;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.Pref;

/**
 * Implements OnClickListener for the announcement card and ItemListener so
 * ProviderTruckListAdapter can report a truck tap to onItemClick.
 */
public class FragmentHomeMap extends BaseFragment implements View.OnClickListener, ProviderTruckListAdapter.ItemListener {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * initView first binds these two to views in the fragment layout; showTruckList then reassigns
     * them to views in the inflated dialog layout.
     */
    View bSheetProviderTruckList;
    RecyclerView recyclerProviderTruckList;
    private BottomSheetDialog bottomSheetDialog;
    BottomSheetBehavior behavior;
    List<ProviderTruckListResponseModel> providerTruckList = new ArrayList<>();
    private ProviderTruckListAdapter providerTruckListAdapter;

    /**
     * Numeric city id as text, empty until the map reports a region; onClick uses isEmpty to
     * demand a selection first. It is written from the JavaScript bridge thread and read on the UI
     * thread.
     */
    String selectedCity = "";

    private String mParam1;
    private String mParam2;
    private View homeMapFragmentView;
    private WebView webMap;
    private TextView tvCountryName;
    private LinearLayout llTruckInfo;
    private CardView cardTruckInfo, cardAnnouncementInfo;

    private TextView tvTrucksInfo, tvAnnouncementInfo, tvNoTrucks, tvNoAnnouncement;
    private LinearLayout ll_card_provider;


    private OnFragmentInteractionListener mListener;

    public FragmentHomeMap() {
        // Required empty public constructor
    }

    /**
     * Arguments set here go into the fragment's bundle, which Android hands back when it recreates
     * the fragment, unlike plain fields.
     */
    public static FragmentHomeMap newInstance(String param1, String param2) {
        FragmentHomeMap fragment = new FragmentHomeMap();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment is built with the empty constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        homeMapFragmentView = inflater.inflate(R.layout.fragment_home_map, container, false);

        initView(homeMapFragmentView);

        return homeMapFragmentView;
    }

    private void initView(View view) {
        tvCountryName = view.findViewById(R.id.txt_home_country_name);
        webMap = view.findViewById(R.id.web_map_home_frag_option_map);
        llTruckInfo = view.findViewById(R.id.ll_truck_info);
        cardTruckInfo = view.findViewById(R.id.card_truck_info);
        cardAnnouncementInfo = view.findViewById(R.id.announcement_info);

        tvNoTrucks = view.findViewById(R.id.txt_home_map_no_trucks_no);
        ll_card_provider = view.findViewById(R.id.ll_card_provider);
        tvTrucksInfo = view.findViewById(R.id.txt_home_map_no_trucks_info);
        tvNoAnnouncement = view.findViewById(R.id.txt_home_map_no_announcement_no);
        tvAnnouncementInfo = view.findViewById(R.id.txt_home_map_no_announcement_info);

        recyclerProviderTruckList = view.findViewById(R.id.recycle_provider_truck_list);
        bSheetProviderTruckList = view.findViewById(R.id.bottom_sheet_provider_truck_list);

        // JavaScript is required both for the page to call Android.regionActivity and for
        // onPageFinished to run callFromActivity.
        webMap.getSettings().setJavaScriptEnabled(true);
        webMap.setBackgroundColor(activity.getResources().getColor(R.color.colorMapBackground));
        webMap.getSettings().setDefaultTextEncodingName("utf-8");
        webMap.getSettings().setBuiltInZoomControls(true);
        webMap.getSettings().setDisplayZoomControls(false);
        webMap.setVerticalScrollBarEnabled(false);
        webMap.setHorizontalScrollBarEnabled(false);
        // Consuming ACTION_MOVE keeps drag gestures from reaching the WebView, so the map cannot
        // be dragged around; down and up events return false and still arrive, so taps on regions
        // work.
        webMap.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });
        webMap.setWebChromeClient(new WebChromeClient());
        webMap.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs only after the asset has loaded, because callFromActivity is defined by the
                // page's own script; it is passed an empty string.
                webMap.loadUrl("javascript:callFromActivity(\"\")");
            }
        });
        // Registers WebAppInterface as the global "Android" object in the page; scripts can call
        // only its @JavascriptInterface methods.
        webMap.addJavascriptInterface(new WebAppInterface(), "Android");
        webMap.loadUrl("file:///android_asset/turkey.svg");


        // Defaults to true, so a user with no stored type is treated as a loader.
        if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true)) {
            cardTruckInfo.setVisibility(View.VISIBLE);
        } else {
            cardTruckInfo.setVisibility(View.GONE);
            cardAnnouncementInfo.setVisibility(View.VISIBLE);

            // Provider branch restyles the announcement card with a filled background and white
            // text, and relabels it for registered loaders.
            ll_card_provider.setBackground(ContextCompat.getDrawable(activity, R.drawable.rounded_button_filled_back));
            tvNoAnnouncement.setTextColor(activity.getResources().getColor(R.color.colorWhite));
            tvAnnouncementInfo.setText(activity.getString(R.string.loaders_registered));
            tvAnnouncementInfo.setTextColor(activity.getResources().getColor(R.color.colorWhite));
        }
        // Registered in both branches, so the announcement card is the only view routed to
        // onClick.
        cardAnnouncementInfo.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.announcement_info) {
            if (selectedCity.isEmpty()) {
                AlertUtils.showSimpleAlert(activity, activity.getString(R.string.please_select_city_first));
            } else {
                // Loaders get a separate provider list screen for the city; every other user gets
                // the truck bottom sheet in this fragment.
                if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true)) {
                    Intent intent = new Intent(activity, ProviderListActivity.class);
                    intent.putExtra("selectedCity", selectedCity);
                    activity.startActivity(intent);
                } else {
                    //Call truck list api for provider
                    showTruckList(getView());
                }
            }
        }

    }

    /**
     * Non-static inner class so bridge calls can reach the fragment's fields and activity.
     */
    public class WebAppInterface {

        @JavascriptInterface
        public void regionActivity(String regions, final String regionName) {
            if (regions.isEmpty()) {
                return;
            }
            // callTotalOfCityApi parses the same code on its own; if the text after "TR-" is not
            // an integer, parseInt throws there first.
            callTotalOfCityApi(regions);
            // "TR-06" becomes "06", then 6, so selectedCity is "6"; leading zeros are dropped.
            int jsonCityId = Integer.parseInt(regions.replace("TR-", ""));
            selectedCity = String.valueOf(jsonCityId);
            // JavaScript calls arrive on a background thread; views must be touched on the UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvCountryName.setText(regionName);
                }
            });
        }
    }


    /**
     * Forwards the uri to the host only if the host implements OnFragmentInteractionListener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null, and onButtonPressed
        // then does nothing.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to an activity it has left.
        mListener = null;
    }

    // Item onclick to send to Loader list view
    @Override
    public void onItemClick(String truckId) {
        // Sends the same extras as the anonymous listener built in callGetTruckListAPI.
        Intent intent = new Intent(activity, SearchLoaderListActivity.class);
        intent.putExtra("selectedCity", selectedCity);
        intent.putExtra("selectedTruck", truckId);
        activity.startActivity(intent);
        // bottomSheetDialog is created in showTruckList, so this runs only after the bottom sheet
        // has been shown at least once.
        bottomSheetDialog.dismiss();
    }

    /**
     * Fills providerTruckList with ten entries, ids 0 to 9 and labels such as "Model: 3", then
     * refreshes providerTruckListAdapter, which only exists after showTruckList has run.
     */
    private void getProviderTruckList() {
        providerTruckList.clear();
        for (int i = 0; i < 10; i++) {
            ProviderTruckListResponseModel providerTruckListResponseModel = new ProviderTruckListResponseModel();
            providerTruckListResponseModel.setTruckId(i);
            providerTruckListResponseModel.setTruckModelNo("Model: " + i);
            providerTruckListResponseModel.setTruckType("Type: " + i);
            providerTruckList.add(providerTruckListResponseModel);
        }
        providerTruckListAdapter.notifyDataSetChanged();
    }

    /**
     * Every call builds a new dialog and inflates a new layout, replacing bottomSheetDialog and
     * both view fields. The sheet appears at once, and its list is filled when the truck API
     * answers.
     */
    public void showTruckList(View view) {
        bottomSheetDialog = new BottomSheetDialog(activity);
        final View view1 = activity.getLayoutInflater().inflate(R.layout.bottom_dialog, null);

        recyclerProviderTruckList = view1.findViewById(R.id.recycle_provider_truck_list);
        bSheetProviderTruckList = view1.findViewById(R.id.bottom_sheet_provider_truck_list);

        // Binds whatever truckList holds now, an empty list before the first load or the previous
        // result, with this fragment as item listener.
        providerTruckListAdapter = new ProviderTruckListAdapter(truckList, FragmentHomeMap.this, activity);
        recyclerProviderTruckList.setLayoutManager(new LinearLayoutManager(activity));
        recyclerProviderTruckList.setAdapter(providerTruckListAdapter);
        // Runs asynchronously; its callback swaps in a new adapter on recyclerProviderTruckList,
        // which by then points at the dialog's list.
        callGetTruckListAPI();

        bottomSheetDialog.setContentView(view1);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show();
    }

    /**
     * Called from the JavaScript bridge thread, so showing the progress dialog is posted to the UI
     * thread. Retrofit's Android callbacks arrive on the main thread, so onResponse can update
     * views directly.
     */
    private void callTotalOfCityApi(String regions) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });

        int jsonCityId = Integer.parseInt(regions.replace("TR-", ""));
        HashMap<String, String> map = new HashMap<>();
        // For "TR-34" the request carries city_id "34".
        map.put("city_id", String.valueOf(jsonCityId));

        ApiClient.getClient().totalLoaderProviderCity(map).enqueue(new Callback<TotalOfCityResponseModel>() {
            @Override
            public void onResponse(Call<TotalOfCityResponseModel> call, Response<TotalOfCityResponseModel> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // The body carries its own status string, checked apart from HTTP success; any
                    // status other than "200" leaves the counts untouched without an alert.
                    if (response.body().getStatus().equals("200")) {
                        // Loaders see loader_count in the trucks card and provider_count in the
                        // announcement card; other users see only loader_count, in the relabeled
                        // announcement card.
                        if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true)) {
                            tvNoTrucks.setText(response.body().getTotal_loader_provider_city().getLoader_count());
                            tvNoAnnouncement.setText(response.body().getTotal_loader_provider_city().getProvider_count());
                        } else {
                            tvNoAnnouncement.setText(response.body().getTotal_loader_provider_city().getLoader_count());
                        }
                    }
                } else {
                    // HTTP errors show the status message of the response.
                    AlertUtils.showSimpleAlert(activity, response.message());
                }
            }

            @Override
            public void onFailure(Call<TotalOfCityResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                AlertUtils.showSimpleAlert(activity, activity.getString(R.string.response_error));
            }
        });
    }

    /**
     * Replaced as a whole by each successful truck list response; showTruckList binds it before
     * the load finishes.
     */
    private List<TruckListResponseModel.TruckListBean> truckList = new ArrayList<>();

    private void callGetTruckListAPI() {
        // Called from showTruckList on the UI thread, so the progress dialog is shown directly
        // here.
        progressDialog.show();
        ApiClient.getClient().getTruckList().enqueue(new Callback<TruckListResponseModel>() {
            @Override
            public void onResponse(Call<TruckListResponseModel> call, Response<TruckListResponseModel> response) {
                progressDialog.dismiss();
                // Error responses (non-2xx) have no parsed body
                if (response.body() == null) {
                    AlertUtils.showSimpleAlert(activity, activity.getString(R.string.response_error));
                    return;
                }
                // Same body-level status check as the city totals; a non-"200" status shows the
                // server's message.
                if (response.body().getStatus().equals("200")) {
                    // The list reference is replaced, not refilled, so a new adapter is built; the
                    // one from showTruckList still holds the old list.
                    truckList = response.body().getTruck_list();
                    // This listener does what onItemClick does, closing the bottom sheet that
                    // holds the list.
                    providerTruckListAdapter = new ProviderTruckListAdapter(truckList, new ProviderTruckListAdapter.ItemListener() {
                        @Override
                        public void onItemClick(String truckId) {
                            Intent intent = new Intent(activity, SearchLoaderListActivity.class);
                            intent.putExtra("selectedCity", selectedCity);
                            intent.putExtra("selectedTruck", truckId);
                            activity.startActivity(intent);
                            bottomSheetDialog.dismiss();
                        }
                    }, activity);
                    recyclerProviderTruckList.setLayoutManager(new LinearLayoutManager(activity));
                    recyclerProviderTruckList.setAdapter(providerTruckListAdapter);
                } else {
                    AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<TruckListResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                AlertUtils.showSimpleAlert(activity, activity.getString(R.string.response_error));
            }
        });
    }


    /**
     * Host activities implement this to receive the uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
