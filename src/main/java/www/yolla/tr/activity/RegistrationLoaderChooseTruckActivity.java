/*
 * Registration step where the user builds a list of trucks, each pairing a city with a truck type,
 * before going on to phone-number entry. onCreate parses the city list passed as JSON in the
 * intent and puts a placeholder entry first; initView sets up the views and adapter and then
 * requests the truck types. The add button opens TruckSelectDialog with the city and truck lists,
 * and accepted choices are appended to selectedTrucklist. The sign-up button stores that list as
 * JSON plus its count in preferences. A dialog opened before the truck request succeeds receives
 * the initial empty truckList.
 */
package www.yolla.tr.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import www.yolla.tr.R;
import www.yolla.tr.adapter.ChooseTruckTruckListAdapter;
import www.yolla.tr.adapter.TruckSelectAdapter;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.CustomSnapHelper;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.dialog.TruckSelectDialog;
import www.yolla.tr.responseModel.CityListResponseModel;
import www.yolla.tr.responseModel.SelectedTruckModel;
import www.yolla.tr.responseModel.TruckListResponseModel;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.Pref;

public class RegistrationLoaderChooseTruckActivity extends BaseActivity implements View.OnClickListener {

    private Button btnSignUp;
    private TextView tvLogin, tvUserType, tvHint;
    private RecyclerView recycleTruckList;
    private ChooseTruckTruckListAdapter chooseTruckTruckListAdapter;
    /**
     * Starts empty and is swapped for the server's list when the truck request returns status
     * "200".
     */
    public List<TruckListResponseModel.TruckListBean> truckList = new ArrayList<>();
    private AppCompatImageView btAdd;

    private TruckSelectAdapter adapter;
    /**
     * Shared with TruckSelectAdapter and later serialized to preferences on sign-up.
     */
    private ArrayList<SelectedTruckModel> selectedTrucklist = new ArrayList<>();
    private List<CityListResponseModel.CityListBean> cityList;
    private TruckSelectDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_loader_choose_truck);
        findviewbyToolbar(getString(R.string.register_form_truck));

        String city_list = getIntent().getStringExtra("city_list");

        Gson gson = new Gson();
        // The TypeToken gives Gson the generic element type, so it builds a List of CityListBean
        // instead of untyped maps.
        cityList = gson.fromJson(city_list, new TypeToken<List<CityListResponseModel.CityListBean>>() {
        }.getType());

        // Placeholder with an empty city id placed at index 0, so the dialog's first city choice
        // is the "select city" label; OnSelect rejects an empty city id, so this entry can never
        // be saved.
        CityListResponseModel.CityListBean bean = new CityListResponseModel.CityListBean();
        bean.setCity_id("");
        bean.setCity_name(getResources().getString(R.string.select_city));
        cityList.add(0, bean);

        initView();
    }

    private void initView() {

        ImageView navigation = findViewById(R.id.img_toolbar_left_button);
        navigation.setImageResource(R.mipmap.ic_back);
        navigation.setVisibility(View.VISIBLE);

        recycleTruckList = findViewById(R.id.recycle_registration_loader_choose_truck_truck_list);
        recycleTruckList.setLayoutManager(new LinearLayoutManager(activity));

        btnSignUp = findViewById(R.id.btn_sign_up_choose_truck_sign_up);
        tvLogin = findViewById(R.id.txt_sign_up_choose_truck_login);
        tvHint = findViewById(R.id.tv_hint);
        tvUserType = findViewById(R.id.txt_sign_up_choose_truck_user_type);
        btAdd = findViewById(R.id.bt_add);
        btAdd.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        tvLogin.setOnClickListener(this);

        // Defaults to true, so the loader label is shown when no user type has been stored.
        if (Pref.getValueboolean(activity, StringLabels.user_type_is_loader, true)) {
            tvUserType.setText(getResources().getString(R.string.loader));
        } else {
            tvUserType.setText(getResources().getString(R.string.provider));
        }

        CustomSnapHelper snapHelper = new CustomSnapHelper();
        snapHelper.attachToRecyclerView(recycleTruckList);

        adapter = new TruckSelectAdapter(activity, selectedTrucklist);
        recycleTruckList.setAdapter(adapter);

        callGetTruckListAPI();
    }

    @Override
    public void onClick(View view) {
        int id=view.getId();
        if (id == R.id.bt_add) {
            // Kept in a field so the selection callback can dismiss it once a valid choice is
            // added.
            dialog = new TruckSelectDialog(activity, cityList, truckList, new TruckSelectDialog.OnTruckSelectionListner() {
                @Override
                public void OnSelect(SelectedTruckModel model) {
                    // An empty city or truck id shows an error and returns before dismissing, so
                    // the dialog stays open for another try.
                    if (model.getCityid().isEmpty() || model.getTruckid().isEmpty()) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        alertDialogBuilder.setTitle(getString(R.string.error_truck_selection));

                        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        return;
                    }

                    // No duplicate check, so the same city and truck pairing can be added more
                    // than once.
                    selectedTrucklist.add(model);
                    adapter.setList(selectedTrucklist);
                    dialog.dismiss();
                    tvHint.setVisibility(View.GONE);
                }
            });
            dialog.show();

        } else if (id == R.id.btn_sign_up_choose_truck_sign_up) {
            // At least one truck must be added before continuing.
            if (selectedTrucklist.size() == 0) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setTitle(getString(R.string.Please_add_at_least_one_truck_detail));

                alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
                return;
            }
            // Stored as a JSON array of SelectedTruckModel; the count is saved as a string, e.g.
            // three trucks give "3".
            Pref.setValue(activity, "truck_ids", new Gson().toJson(selectedTrucklist));
            Pref.setValue(activity, "noOfTrucks", selectedTrucklist.size() + "");
            Pref.setValueboolean(activity, StringLabels.click_on_forgot_password, false);
            startActivity(new Intent(activity, PhoneNumberActivity.class));
        } else if (id == R.id.txt_sign_up_choose_truck_login) {
            startActivity(new Intent(activity, SignInActivity.class));
            // Finishing removes this screen from the back stack after switching to sign-in.
            finish();
        }

    }

    /**
     * Loads the truck types offered in the dialog; the progress dialog shown here is dismissed in
     * both callbacks.
     */
    private void callGetTruckListAPI() {
        progressDialog.show();

        ApiClient.getClient().getTruckList().enqueue(new Callback<TruckListResponseModel>() {
            @Override
            public void onResponse(Call<TruckListResponseModel> call, Response<TruckListResponseModel> response) {
                progressDialog.dismiss();
                // Error responses (non-2xx) have no parsed body
                if (response.body() == null) {
                    AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
                    return;
                }
                if (response.body().getStatus().equals("200")) {
                    // Replaces the reference, so only dialogs created after this point see the new
                    // list.
                    truckList = response.body().getTruck_list();

                    // Drop the first truck type with id "27" from the offered list
                    for (int i = 0; i < truckList.size(); i++) {
                        if (truckList.get(i).getTruck_id().equals("27")) {
                            truckList.remove(i);
                            break;

                        }

                    }

                } else {
                    // Status other than "200": shows the server's message from the body.
                    AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<TruckListResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                // Reached on network or conversion failure, so a generic error string is shown.
                AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
            }
        });
    }


}
