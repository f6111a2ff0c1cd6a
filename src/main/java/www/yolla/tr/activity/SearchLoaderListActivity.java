/*
 * Lists loaders for the city and truck passed in the starting intent and filters them as the user
 * types. The request carries the Pref user id and a bearer token, and the body's status decides
 * the outcome. Status "200" fills the shared adapter, "401" signs the user out, "402" offers a
 * renewal path through HomeActivity, and any other status shows the server message. The adapter
 * and views must exist before the request, which is why onCreate calls initView first.
 */
package www.yolla.tr.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import www.yolla.tr.R;
import www.yolla.tr.adapter.LoaderListAdapter;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.CustomSnapHelper;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.responseModel.LoaderListResponseModel;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.Pref;

public class SearchLoaderListActivity extends BaseActivity {

    private EditText actSearch;
    private ImageView cancleSearch;
    private RecyclerView recycleLoaderList;
    private WebView webMap;
    private LoaderListAdapter loaderListAdapter;
    /**
     * Holds the last list received; it starts empty, is replaced as a whole on a successful
     * response, and reaches the adapter through setList.
     */
    private List<LoaderListResponseModel.SearchLoaderBean> loaderList = new ArrayList<>();
    private String selectedCity;
    private String selectedTruck;
    /**
     * Hint view that stays visible until a response brings at least one loader.
     */
    private View tv_hint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_loader);
        findviewbyToolbar(getString(R.string.title_search_loader));

        ImageView imgBack = findViewById(R.id.img_toolbar_left_button);
        tv_hint = findViewById(R.id.tv_hint);
        imgBack.setVisibility(View.VISIBLE);
        imgBack.setImageResource(R.mipmap.ic_back);

        // initView must run before the request so that the adapter and RecyclerView exist when the
        // callback fills them.
        initView();

        if (getIntent() != null) {
            // A missing extra makes getStringExtra return null, and that null goes into the
            // request map unchanged.
            selectedCity = getIntent().getStringExtra("selectedCity");
            selectedTruck = getIntent().getStringExtra("selectedTruck");
            getLoaderListApi(selectedCity);
        }
    }

    private void initView() {
        recycleLoaderList = findViewById(R.id.recycle_registration_loader_loader_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recycleLoaderList.setLayoutManager(linearLayoutManager);

        actSearch = findViewById(R.id.act_provider_list_search);
        actSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change re-runs the adapter's filter with the whole current text; the
                // adapter exists by then because it is created in this same method before any
                // input can arrive.
                loaderListAdapter.getFilter().filter(s);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loaderListAdapter = new LoaderListAdapter(loaderList, activity);
        recycleLoaderList.setAdapter(loaderListAdapter);
        CustomSnapHelper snapHelper = new CustomSnapHelper();
        snapHelper.attachToRecyclerView(recycleLoaderList);

        cancleSearch = findViewById(R.id.img_provider_list_search_cancel);
        cancleSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which re-runs the filter with an empty
                // query.
                actSearch.setText("");
            }
        });
    }

    private void getLoaderListApi(String selectedCity) {
        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        // The user id and token both come from Pref and default to empty strings when unset.
        map.put("user_id", Pref.getValue(activity, StringLabels.user_id, ""));
        map.put("city_id", selectedCity);
        map.put("truck_id", selectedTruck);
        ApiClient.getClient().getLoaderList(map, "Bearer " + Pref.getValue(activity, StringLabels.user_token, "")).enqueue(new Callback<LoaderListResponseModel>() {
            @Override
            public void onResponse(Call<LoaderListResponseModel> call, Response<LoaderListResponseModel> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    // The status string in the body picks the branch: "200" loads the list, "401"
                    // forces a sign-out, "402" offers renewal, and any other value shows the
                    // server message.
                    if (response.body().getStatus().equals("200")) {
                        loaderList = response.body().getSearch_loader();
                        // A null or empty list leaves the previous rows and the hint unchanged.
                        if (loaderList != null && loaderList.size() > 0) {
                            tv_hint.setVisibility(View.GONE);
                            loaderListAdapter.setList(loaderList);
                            loaderListAdapter.notifyDataSetChanged();
                            recycleLoaderList.smoothScrollToPosition(loaderList.size());
                        }
                    } else if (response.body().getStatus().equals("401")) {
                        AlertUtils.showSimpleAlert(activity, getString(R.string.error_logged_out), getString(R.string.error_invalid_token), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // On the dialog button, Pref.setClear runs first, then the sign-in
                                // option screen opens and finishAffinity closes this activity and
                                // the ones below it in the task.
                                Pref.setClear(activity);
                                startActivity(new Intent(activity, SignInOptionMapActivity.class));
                                finishAffinity();
                            }
                        });
                    } else if (response.body().getStatus().equals("402")) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                        alert.setTitle(getString(R.string.app_name));
                        alert.setMessage(response.body().getMessage());
                        // The dialog cannot be cancelled, so the user must pick renew or cancel,
                        // and both choices finish this screen.
                        alert.setCancelable(false);
                        alert.setPositiveButton(getString(R.string.renew), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int info) {
                                dialog.dismiss();
                                Intent intent = new Intent(activity, HomeActivity.class);
                                // Loader users, which is the default when the flag is unset, open
                                // HomeActivity on nav_menu2; all other users open it on nav_menu5.
                                if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true)) {
                                    intent.putExtra("screenId", R.id.nav_menu2);
                                } else {
                                    intent.putExtra("screenId", R.id.nav_menu5);
                                }
                                startActivity(intent);
                                finish();

                            }
                        });
                        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        alert.show();
                    } else {
                        AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                    }
                } else {
                    AlertUtils.showSimpleAlert(activity, response.message());
                }
            }

            @Override
            public void onFailure(Call<LoaderListResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));

            }
        });


    }

    public class WebAppInterface {
        @JavascriptInterface
        public void regionActivity(String areaName, String geolocation) {
        }


    }

}
