/*
 * On every resume, shows the progress dialog and sends the stored user id, the provider user type
 * and a bearer token to getAdList. A successful reply fills the RecyclerView with a new
 * AdListingListAdapter; anything else ends in an alert. Body status "401" clears preferences and
 * restarts at SignInOptionMapActivity. The add button opens PlaceAdActivity, and coming back
 * resumes the fragment, which fetches again. activity and progressDialog come from
 * BaseFragment.onAttach, so they are set before onCreateView runs.
 */
package www.yolla.tr.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import www.yolla.tr.R;
import www.yolla.tr.activity.PlaceAdActivity;
import www.yolla.tr.activity.SignInOptionMapActivity;
import www.yolla.tr.adapter.AdListingListAdapter;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.responseModel.AdListingResponseModel;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.Pref;

/**
 * The provider's own ads, fetched from the server each time the screen comes to the front, so an
 * ad placed with the add button (PlaceAdActivity) or edited from a row's menu shows on return.
 * Rows are edited or deleted through AdListingListAdapter.
 */
public class FragmentAdListing extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle keys used only by newInstance.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private RecyclerView rvAdListing;
    private Button btnAddAd;

    public FragmentAdListing() {
        // Required empty public constructor
    }

    public static FragmentAdListing newInstance(String param1, String param2) {
        FragmentAdListing fragment = new FragmentAdListing();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad_listing, container, false);
        rvAdListing = view.findViewById(R.id.rv_ad_listing);
        // RecyclerView lays nothing out until it has a layout manager, so it is set before any
        // adapter arrives.
        rvAdListing.setLayoutManager(new LinearLayoutManager(activity));
        btnAddAd = view.findViewById(R.id.btn_ad_listing_add);
        btnAddAd.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here rather than in onCreateView reloads the list every time the user returns
        // to this screen.
        callAdListAPI();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ad_listing_add) {
            startActivity(new Intent(activity, PlaceAdActivity.class));
        }
    }

    private void callAdListAPI() {
        // Dismissed in both onResponse and onFailure, so every outcome closes it.
        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // Falls back to "" when nothing is stored; with no token the header is then just "Bearer
        // ".
        params.put("user_id", Pref.getValue(activity, StringLabels.user_id, ""));
        params.put("user_type", StringLabels.user_type_provider);

        ApiClient.getClient().getAdList(params, "Bearer " + Pref.getValue(activity, StringLabels.user_token, "")).enqueue(new Callback<AdListingResponseModel>() {
            @Override
            public void onResponse(Call<AdListingResponseModel> call, Response<AdListingResponseModel> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // HTTP success and the body's status string are checked separately: an HTTP
                    // 200 reply can still carry "401" or another status with a message.
                    if (response.body().getStatus().equals("200")) {
                        // The adapter keeps this list, so its deletes change it in place.
                        List<AdListingResponseModel.PlaceAdListBean> adList = response.body().getPlace_ad_list();
                        // Each reload installs a fresh adapter rather than updating the old one.
                        rvAdListing.setAdapter(new AdListingListAdapter(adList, activity));
                    } else if (response.body().getStatus().equals("401")) {
                        AlertUtils.showSimpleAlert(activity, getString(R.string.error_logged_out), getString(R.string.error_invalid_token), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Clears stored preferences, then opens sign-in; finishAffinity
                                // closes this activity and those below it in the task, so Back
                                // cannot return here.
                                Pref.setClear(activity);
                                startActivity(new Intent(activity, SignInOptionMapActivity.class));
                                activity.finishAffinity();
                            }
                        });
                    } else {
                        AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                    }
                } else {
                    // Non-2xx reply: message() is the HTTP reason phrase.
                    AlertUtils.showSimpleAlert(activity, response.message());
                }
            }

            @Override
            public void onFailure(Call<AdListingResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                // Network or conversion failure shows one generic message; t is not shown.
                AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
            }
        });
    }
}
