/*
 * Shows the service providers for the city passed in the launching intent, fetched from the server
 * and narrowed live as the user types in a search box. onCreate sets up the toolbar and back icon,
 * then initView wires a reversed RecyclerView to a ProviderListAdapter, hooks the search field to
 * the adapter's filter, and reads the intent, which starts the request. The network callback hands
 * the server's list to the adapter and hides the hint. A "401" status clears the stored
 * preferences and restarts sign-in.
 */
package www.yolla.tr.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import www.yolla.tr.R;
import www.yolla.tr.adapter.ProviderListAdapter;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.responseModel.ProviderListResponseModel;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.Pref;

public class ProviderListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recycleProvidersList;
    /**
     * Starts empty so the adapter has a list before the request returns; on a successful response
     * it is replaced by the server's list, not filled in place.
     */
    List<ProviderListResponseModel.SearchProviderBean> providerList = new ArrayList<>();

    ProviderListAdapter providerListAdapter;
    private EditText actSearch;

    private ImageView ivSearchRemove;

    /**
     * Holds the "selectedCity" intent extra, which is sent unchanged as the city_id request
     * parameter.
     */
    private String selectedCity;
    /**
     * Stays visible until a non-empty provider list arrives, so a null or empty result leaves the
     * hint showing.
     */
    private View tv_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_list);
        findviewbyToolbar(getString(R.string.title_provider_list));
        ImageView navigation = findViewById(R.id.img_toolbar_left_button);
        navigation.setVisibility(View.VISIBLE);
        navigation.setImageResource(R.mipmap.ic_back);
        initView();
    }

    private void initView() {

        tv_hint = findViewById(R.id.tv_hint);
        recycleProvidersList = findViewById(R.id.recycle_provider_list_providers_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Combined with reverse layout below, adapter positions are drawn in reverse order; the
        // scroll after loading relies on this ordering.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        recycleProvidersList.setLayoutManager(linearLayoutManager);

        actSearch = findViewById(R.id.act_provider_list_search);
        actSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every keystroke; android.widget.Filter does its filtering
                // asynchronously, so results appear after the adapter publishes them rather than
                // at once.
                providerListAdapter.getFilter().filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        ivSearchRemove = findViewById(R.id.img_provider_list_search_cancel);


        providerListAdapter = new ProviderListAdapter(providerList, this, activity);
        recycleProvidersList.setAdapter(providerListAdapter);

        // Runs after the adapter is attached, because the request callback calls setList on
        // providerListAdapter.
        getIntentData();
        ivSearchRemove.setOnClickListener(this);

    }

    private void getIntentData() {
        if (getIntent() != null) {
            selectedCity = getIntent().getStringExtra("selectedCity");
            getProviderListApi(selectedCity);
        }
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if (id == R.id.img_provider_list_search_cancel) {
            // Clearing the text fires the watcher with an empty sequence, so the adapter's filter
            // is re-run with an empty query.
            actSearch.setText("");
        }
    }

    /**
     * Shows the progress dialog here; both callbacks dismiss it. Sends user_id and city_id as
     * parameters and the stored token as a Bearer header.
     */
    private void getProviderListApi(String city_id) {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        // Falls back to an empty string when no user id has been saved.
        params.put("user_id", Pref.getValue(activity, StringLabels.user_id, ""));
        params.put("city_id", city_id);

        ApiClient.getClient().getProviderList(params, "Bearer " + Pref.getValue(activity, StringLabels.user_token, ""))
                .enqueue(new Callback<ProviderListResponseModel>() {
                    @Override
                    public void onResponse(Call<ProviderListResponseModel> call, Response<ProviderListResponseModel> response) {
                        progressDialog.dismiss();
                        if (response.isSuccessful()) {
                            // The status is a string inside the body, separate from the HTTP code
                            // already checked by isSuccessful.
                            if (response.body().getStatus().equals("200")) {

                                providerList = response.body().getSearch_provider();
                                if (providerList != null && providerList.size() > 0) {
                                    tv_hint.setVisibility(View.GONE);
                                    providerListAdapter.setList(providerList);
                                    providerListAdapter.notifyDataSetChanged();
                                    // Targets the position equal to the list size, e.g. 5 for five
                                    // providers, which is one past the last index 4.
                                    recycleProvidersList.smoothScrollToPosition(providerList.size());
                                }
                            } else if (response.body().getStatus().equals("401")) {
                                AlertUtils.showSimpleAlert(activity, getString(R.string.error_logged_out), getString(R.string.error_invalid_token), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Wipes all stored preferences, including the token,
                                        // before opening the sign-in options; finishAffinity then
                                        // closes this task's activities so Back cannot return
                                        // here.
                                        Pref.setClear(activity);
                                        startActivity(new Intent(activity, SignInOptionMapActivity.class));
                                        finishAffinity();
                                    }
                                });
                            } else {
                                AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                            }
                        } else {
                            // HTTP-level failure: shows the response's status message instead of a
                            // message from the body.
                            AlertUtils.showSimpleAlert(activity, response.message());
                        }
                    }

                    @Override
                    public void onFailure(Call<ProviderListResponseModel> call, Throwable t) {
                        progressDialog.dismiss();
                        // Reached on network or conversion failure, where no response exists, so a
                        // generic error string is shown.
                        AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
                    }
                });

    }
}
