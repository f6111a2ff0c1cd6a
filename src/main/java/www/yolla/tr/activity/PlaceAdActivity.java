/*
 * Shows a form that creates a new load ad or edits an existing one, then posts the fields to the
 * server. initView wires the views and fills the weight spinner. It puts a placeholder at position
 * 0 of the truck and city spinners and starts the truck and city list requests. When the launching
 * intent carries extras, it prefills the text fields from the serialized "data" string and picks
 * the Publish or Edit button from "Tag". The list callbacks fill the spinners and restore the
 * saved truck and cities. Publish and Edit run isValid first, then map spinner positions back to
 * server ids by subtracting the placeholder slot.
 */
package www.yolla.tr.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import www.yolla.tr.R;
import www.yolla.tr.adapter.ChooseTruckAtPlaceAdAdapter;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.responseModel.AdListingResponseModel;
import www.yolla.tr.responseModel.CityListResponseModel;
import www.yolla.tr.responseModel.EditPlaceResponseModel;
import www.yolla.tr.responseModel.PlaceAdResponseModel;
import www.yolla.tr.responseModel.TruckListResponseModel;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.MyDatePickerDialog;
import www.yolla.tr.utils.Pref;

/**
 * @aboutScreen: PlaceAdActivity is for place new ADs and edit old ads
 */
public class PlaceAdActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The order of these two units matters: weight_type is sent as the spinner position plus one,
     * so Kg goes out as "1" and Tonne as "2", and prefilling subtracts one again.
     */
    private static final String KG = "Kg";
    private static final String TONNE = "Tonne";

    private EditText etToDate, etFromDate, etLoadPlace, etDeliveryPlace, etWeight, etDetails;
    private Button btnPublish, btnEdit;
    private View llTruckName;
    private RecyclerView rvTruck;
    private Spinner spinNeededTruck, spinWeightType, spin_load_city, spin_dest_city;
    private ArrayAdapter<String> truckAdapter;

    /**
     * Stays null until the truck list response arrives. Entry i here matches spinner position i +
     * 1, because position 0 of the truck spinner is the placeholder.
     */
    private List<TruckListResponseModel.TruckListBean> truckList;
    /**
     * Cities in server order, replaced by callCityListAPI. Entry i matches position i + 1 in
     * citiesList and in both city spinners.
     */
    private List<CityListResponseModel.CityListBean> cityListObject = new ArrayList<>();
    ArrayAdapter<String> cityAdapter;
    /**
     * Sent as place_ad_id by modifyPlace; it is only set when the intent carries extras.
     */
    String placeId;
    /**
     * The serialized ad from the intent. Each list callback parses it again to restore its spinner
     * selection once that spinner has items.
     */
    String oldData;
    //List of trucks to store the truck name
    ArrayList truckTypes = new ArrayList<>();
    /**
     * One backing list is shared by both city spinners through cityAdapter, so one
     * notifyDataSetChanged refreshes both.
     */
    List<String> citiesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_ad);


        //set toolbar title and home button
        findviewbyToolbar(getString(R.string.label_place_ad));
        // The left toolbar button is only made visible with a back icon here; no click listener is
        // attached to it in this class.
        ImageView imgHomeBack = findViewById(R.id.img_toolbar_left_button);
        imgHomeBack.setVisibility(View.VISIBLE);
        imgHomeBack.setImageResource(R.mipmap.ic_back);

        //init UI elements
        initView();
    }


    //Views initialization
    private void initView() {

        //marquee text
        TextView tvMarquee = findViewById(R.id.marqeetxt);
        // A TextView's marquee only scrolls while the view is selected.
        tvMarquee.setSelected(true);

        btnPublish = findViewById(R.id.btn_place_ad_publish);
        btnEdit = findViewById(R.id.btn_place_ad_edit);
        etToDate = findViewById(R.id.edt_place_ad_to_date);
        etFromDate = findViewById(R.id.edt_place_ad_from_date);
        etLoadPlace = findViewById(R.id.edt_place_ad_load_place);
        etDeliveryPlace = findViewById(R.id.edt_place_ad_delivery_place);
        etWeight = findViewById(R.id.edt_place_ad_weight);
        etDetails = findViewById(R.id.edt_place_details);
        llTruckName = findViewById(R.id.ll_truck_name);

        spinNeededTruck = findViewById(R.id.spin_place_needed_truck);
        // The spinner only displays the choice. The truck is picked from the rvTruck grid, whose
        // listener calls setSelection on this spinner.
        spinNeededTruck.setClickable(false);
        spinNeededTruck.setEnabled(false);

        spinWeightType = findViewById(R.id.spin_weight_type);
        rvTruck = findViewById(R.id.rv_truck);
        spin_load_city = findViewById(R.id.spin_load_city);
        spin_dest_city = findViewById(R.id.spin_dest_city);

        etDetails.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // The date fields are not focusable, so a tap fires onClick and opens the picker instead
        // of the keyboard.
        etFromDate.setFocusable(false);
        etToDate.setFocusable(false);

        final Calendar c = Calendar.getInstance();
        // The from date defaults to today in the same dd/MM/yyyy pattern the picker writes, so
        // isValid and parseDateToyyyyMMdd can parse it unchanged.
        String formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(c.getTime());
        etFromDate.setText(formattedDate);
        etFromDate.setOnClickListener(this);
        llTruckName.setOnClickListener(this);
        etToDate.setOnClickListener(this);
        btnPublish.setOnClickListener(this);
        btnEdit.setOnClickListener(this);

        //initialize truck adapter to show the truck names
        truckTypes.add(getString(R.string.select_truck));

        // truckTypes holds only the placeholder at this point; the truck list callback appends the
        // names and notifies this adapter.
        truckAdapter = new ArrayAdapter<>(activity, R.layout.row_spinner, truckTypes);
        truckAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinNeededTruck.setAdapter(truckAdapter);

        //Initialize adapters for load and destination cities
        citiesList.add(0,getString(R.string.select_city));
        cityAdapter = new ArrayAdapter<>(activity, R.layout.row_spinner, citiesList);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_load_city.setAdapter(cityAdapter);
        spin_dest_city.setAdapter(cityAdapter);


        //initialize and set weight adapter for the weight spinner

        List<String> weightTypes = new ArrayList<>();
        weightTypes.add(KG);
        weightTypes.add(TONNE);

        ArrayAdapter<String> weightAdapter = new ArrayAdapter<>(activity, R.layout.row_spinner, weightTypes);
        weightAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinWeightType.setAdapter(weightAdapter);

        // Both requests are asynchronous. Their callbacks run after initView returns, so placeId
        // and oldData, set below, are already available when the callbacks read them.
        callGetTruckListAPI();
        callCityListAPI();

        /**
         * Check if activity is initialized with existing ad data
         */
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            String tag = bundle.getString("Tag");
            placeId = bundle.getString("placeId");
            oldData = bundle.getString("data");

            // Only the text fields and weight unit can be filled now. The truck and city spinners
            // are still empty, so their selections are restored in the list callbacks.
            AdListingResponseModel.PlaceAdListBean placeAdListBean = AdListingResponseModel.PlaceAdListBean.objectFromData(oldData);
            etToDate.setText(placeAdListBean.getTo_date_of_loading());
            etFromDate.setText(placeAdListBean.getFrom_date_of_loading());
            etLoadPlace.setText(placeAdListBean.getPlace_of_loading());
            etDeliveryPlace.setText(placeAdListBean.getPlace_of_delivery());
            etWeight.setText(placeAdListBean.getWeight());
            etDetails.setText(placeAdListBean.getDetails());

            // Server weight types are 1-based. A value of "1" selects Kg at position 0, and "2"
            // selects Tonne at position 1.
            spinWeightType.setSelection(Integer.parseInt(placeAdListBean.getWeight_type())-1);

            // With "Edit", the Edit button is wired to modifyPlace. Any other tag keeps Publish,
            // which calls callPlaceAdAPI, so a non-Edit tag posts a new ad prefilled from the old
            // data.
            if (tag.equals("Edit")) {
                findviewbyToolbar(getString(R.string.label_edit_ad));
                btnPublish.setVisibility(View.GONE);
                btnEdit.setVisibility(View.VISIBLE);
            } else {
                btnPublish.setVisibility(View.VISIBLE);
                btnEdit.setVisibility(View.GONE);
            }
        }
    }

    //handle all views click events
    @Override
    public void onClick(View view) {
        // Routes every click registered in initView; ids without a case are ignored.
        switch (view.getId()) {
            case R.id.edt_place_ad_from_date:
                getDate(true);
                break;
            case R.id.edt_place_ad_to_date:
                getDate(false);
                break;
            case R.id.btn_place_ad_publish:


                if (isValid()) {
                    callPlaceAdAPI();
                }

                break;
            case R.id.btn_place_ad_edit:

                if (isValid()) {
                    modifyPlace();
                }
                break;
            case R.id.ll_truck_name:

                // The grid stays visible until a truck is tapped; the adapter listener set in
                // callGetTruckListAPI hides it again.
                rvTruck.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * @aboutMethod: modifyPlace is for editing the current place ad
     */
    public void modifyPlace() {
        // Builds the same keys as callPlaceAdAPI, plus place_ad_id. It sends no isLoggedIn flag
        // and no bearer header.
        HashMap<String, String> map = new HashMap<>();

        map.put("user_id", Pref.getValue(this, StringLabels.user_id, ""));
        map.put("user_type", StringLabels.user_type_provider);
        // Field text in dd/MM/yyyy is sent as yyyy/MM/dd.
        map.put("to_date_of_loading", parseDateToyyyyMMdd(etToDate.getText().toString()));
        map.put("from_date_of_loading", parseDateToyyyyMMdd(etFromDate.getText().toString()));
        map.put("place_of_loading", etLoadPlace.getText().toString());
        map.put("place_of_delivery", etDeliveryPlace.getText().toString());

        // isValid has already rejected position 0. For example, spinner position 3 reads truckList
        // index 2.
        map.put("truck", truckList.get(spinNeededTruck.getSelectedItemPosition() - 1).getTruck_id());

        map.put("weight", etWeight.getText().toString());

        // The position plus one gives the 1-based unit code: Kg is "1" and Tonne is "2".
        map.put("weight_type", (spinWeightType.getSelectedItemPosition() + 1) + "");
        map.put("details", etDetails.getText().toString());
        map.put("place_ad_id", placeId);

            // Each city spinner position minus one indexes cityListObject. Position 1 gives the
            // first city's id.
            map.put("from_city_id",getCityId(spin_load_city.getSelectedItemPosition()-1));
            map.put("to_city_id",getCityId(spin_dest_city.getSelectedItemPosition()-1));

        Log.d("placeId", placeId);

        ApiClient.getClient().editPlace(map).enqueue(new Callback<EditPlaceResponseModel>() {
            @Override
            public void onResponse(Call<EditPlaceResponseModel> call, Response<EditPlaceResponseModel> response) {
                // isSuccessful only means an HTTP 2xx reply. The status string inside the body
                // then decides between finishing, logging out, or showing the message.
                if (response.isSuccessful()) {

                    String message = response.body().getMessage();
                    Toast.makeText(PlaceAdActivity.this, message, Toast.LENGTH_SHORT).show();

                    // The caller receives result code 200 with isPlacedAd set to true.
                    if (response.body().getStatus().equals("200")) {

                        Intent intent = new Intent();
                        intent.putExtra("isPlacedAd", true);
                        setResult(200, intent);
                        finish();
                    }
                    else if (response.body().getStatus().equals("401")) {

                        // On status "401", once the user confirms the alert, stored preferences
                        // are cleared. The sign-in screen is then started, and finishAffinity
                        // closes this activity and those below it in the task.
                        AlertUtils.showSimpleAlert(activity, getString(R.string.error_logged_out), getString(R.string.error_invalid_token),
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Pref.setClear(activity);
                                startActivity(new Intent(activity, SignInOptionMapActivity.class));
                                finishAffinity();
                            }
                        });
                    }
                    else {
                        AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                    }
                }

                else {
                    // For a non-2xx reply, the HTTP reason phrase is shown.
                    AlertUtils.showSimpleAlert(activity, response.message());
                }
            }

            @Override
            public void onFailure(Call<EditPlaceResponseModel> call, Throwable t) {
                // Reached when no HTTP response was obtained or the body could not be converted.
                Log.d("errrrrrr", t.toString());
                AlertUtils.showSimpleAlert(PlaceAdActivity.this, getString(R.string.response_error));
            }
        });
    }

    /**
     * @aboutMethod: isValid validate all fields
     */
    private boolean isValid() {

        // Checks run in order and stop at the first failure, which shows its own alert. Only a
        // parse failure returns false without an alert.
        Date fromDate, toDate;
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

        try {

            if (etFromDate.getText().toString().isEmpty()) {
                AlertUtils.showSimpleAlert(activity, getString(R.string.error_from_date));
                return false;
            }

            if (etToDate.getText().toString().isEmpty()) {
                AlertUtils.showSimpleAlert(activity, getString(R.string.error_to_date));
                return false;
            }

            // Dates are parsed before the text checks, so unparseable date text reaches the
            // ParseException catch and returns false.
            fromDate = formatter.parse(etFromDate.getText().toString());
            toDate = formatter.parse(etToDate.getText().toString());

            if (etLoadPlace.getText().toString().isEmpty()) {
                AlertUtils.showSimpleAlert(activity, getString(R.string.error_load_place));
                return false;
            }
            if (etDeliveryPlace.getText().toString().isEmpty()) {
                AlertUtils.showSimpleAlert(activity, getString(R.string.error_delivery_place));
                return false;
            }
            if (etWeight.getText().toString().isEmpty()) {
                AlertUtils.showSimpleAlert(activity, getString(R.string.error_weight));
                return false;
            }

            // before is strict, so equal from and to dates pass. Clearing the to date makes the
            // user pick it again.
            if (toDate.before(fromDate)) {
                AlertUtils.showSimpleAlert(activity, getString(R.string.error_dates));
                etToDate.setText("");
                return false;
            }


            // Position 0 is the placeholder in each of the three spinners. This also guarantees
            // that the minus-one lookups in both submit methods start at index 0.
            if (spinNeededTruck.getSelectedItemPosition() == 0) {
                AlertUtils.showSimpleAlert(activity, getString(R.string.error_truck_selection));
                return false;
            }
            if (spin_load_city.getSelectedItemPosition() == 0) {
                AlertUtils.showSimpleAlert(activity, getString(R.string.please_select_city_first));
                return false;
            }
            if (spin_dest_city.getSelectedItemPosition() == 0) {
                AlertUtils.showSimpleAlert(activity, getString(R.string.please_select_city_first));
                return false;
            }


        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * @aboutMethod: getDate to get from/to date
     *  @param fromDate true to set the from date, false to set the to date
     */
    private void getDate(final boolean fromDate) {
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // Formatting and then parsing with a day-only pattern drops the time of day, so endDate is
        // midnight today.
        String formattedDate = dateFormat.format(c.getTime());
        Date endDate = null;

        try {
            dateFormat.parse("30/04/2017");
            endDate = dateFormat.parse(formattedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // MyDatePickerDialog receives the current time, -1L and midnight today; how it uses them
        // is decided by that class.
        MyDatePickerDialog dialog = new MyDatePickerDialog(activity, System.currentTimeMillis(), -1L, endDate.getTime(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {

                SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE");
                // GregorianCalendar takes a zero-based month, the same as the DatePicker month
                // argument, so i1 needs no adjustment.
                Date d = new GregorianCalendar(i, i1, i2).getTime();
                String dayOfTheWeek = simpleDateformat.format(d);

                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                // The text is written in the same dd/MM/yyyy pattern that isValid and
                // parseDateToyyyyMMdd parse.
                String selectedDate = df.format(d);

                if (fromDate)
                    etFromDate.setText(selectedDate);
                else
                    etToDate.setText(selectedDate);
            }
        });
        dialog.show();
    }

    /**
     * @aboutMethod: callPlaceAdAPI placing the new ad
     */
    private void callPlaceAdAPI() {
        // Both callbacks dismiss the dialog before handling the result.
        progressDialog.show();

        HashMap<String, String> map = new HashMap<>();

        map.put("user_id", Pref.getValue(activity, StringLabels.user_id, ""));
        map.put("user_type", StringLabels.user_type_provider);
        map.put("to_date_of_loading", parseDateToyyyyMMdd(etToDate.getText().toString()));
        map.put("from_date_of_loading", parseDateToyyyyMMdd(etFromDate.getText().toString()));
        map.put("place_of_loading", etLoadPlace.getText().toString());
        map.put("truck", truckList.get(spinNeededTruck.getSelectedItemPosition() - 1).getTruck_id());
        map.put("place_of_delivery", etDeliveryPlace.getText().toString());
        map.put("weight", etWeight.getText().toString());
        map.put("weight_type", (spinWeightType.getSelectedItemPosition() + 1) + "");
        map.put("details", etDetails.getText().toString());
        // Only the create request sends isLoggedIn and a bearer header built from the stored user
        // token.
        map.put("isLoggedIn", "1");
        map.put("from_city_id",getCityId(spin_load_city.getSelectedItemPosition()-1));
        map.put("to_city_id",getCityId(spin_dest_city.getSelectedItemPosition()-1));

        ApiClient.getClient().placeAd(map, "Bearer " + Pref.getValue(activity, StringLabels.user_token, "")).enqueue(new Callback<PlaceAdResponseModel>() {
            @Override
            public void onResponse(Call<PlaceAdResponseModel> call, Response<PlaceAdResponseModel> response) {

                progressDialog.dismiss();

                if (response.isSuccessful()) {

                    // Same status handling as modifyPlace: "200" finishes with result 200, "401"
                    // logs out, and anything else shows the body message.
                    if (response.body().getStatus().equals("200")) {

                        Intent intent = new Intent();
                        intent.putExtra("isPlacedAd", true);
                        setResult(200, intent);
                        finish();
                    }
                    else if (response.body().getStatus().equals("401")) {

                        AlertUtils.showSimpleAlert(activity, getString(R.string.error_logged_out), getString(R.string.error_invalid_token),
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Pref.setClear(activity);
                                startActivity(new Intent(activity, SignInOptionMapActivity.class));
                                finishAffinity();
                            }
                        });
                    }
                    else {
                        AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                    }
                }

                else {
                    AlertUtils.showSimpleAlert(activity, response.message());
                }
            }

            @Override
            public void onFailure(Call<PlaceAdResponseModel> call, Throwable t) {

                progressDialog.dismiss();
                AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
            }
        });
    }

    //converting date from dd/MM/yyyy to yyyy/MM/dd
    private String parseDateToyyyyMMdd(String time) {


        // Reorders day-first text into year-first text. If the input does not parse, the exception
        // is printed and null is returned, which then goes into the request map as the value.
        String inputPattern = "dd/MM/yyyy";
        String outputPattern = "yyyy/MM/dd";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

        Date date = null;
        String str = null;

        try {
            date = inputFormat.parse(time);
            str = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * @aboutMethod: callGetTruckListAPI to get truck list
     */
    private void callGetTruckListAPI() {
        // Each callback dismisses the progress dialog.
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
                    truckList = response.body().getTruck_list();
                    // Removes only the first entry whose truck_id equals "27", and does it before
                    // the names are copied. This keeps truckList, truckTypes minus the
                    // placeholder, and the grid aligned index for index.
                    for(int i=0;i<truckList.size();i++){
                        if(truckList.get(i).getTruck_id().equals("27")){
                            truckList.remove(i);
                            break;
                        }
                    }

                    // Names are appended after the placeholder, so the name at truckList index i
                    // lands at spinner position i + 1.
                    for (TruckListResponseModel.TruckListBean t : truckList) {
                        truckTypes.add(t.getName());
                    }

                    truckAdapter.notifyDataSetChanged();
                    // The truck grid shows three columns and scrolls vertically.
                    rvTruck.setLayoutManager(new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false));
                    rvTruck.setAdapter(new ChooseTruckAtPlaceAdAdapter(truckList, activity, new ChooseTruckAtPlaceAdAdapter.OnTruckClickListner() {
                        @Override
                        public void onTruckClick(int position) {
                            // The grid has no placeholder. Grid position 0 therefore selects
                            // spinner position 1.
                            spinNeededTruck.setSelection(position + 1);
                            rvTruck.setVisibility(View.GONE);
                        }
                    }));

                    // Restores the saved truck by matching its name in the adapter with
                    // getPosition.
                    if (getIntent().getExtras() != null) {
                        AdListingResponseModel.PlaceAdListBean placeAdListBean = AdListingResponseModel.PlaceAdListBean.objectFromData(oldData);
                        int index = truckAdapter.getPosition(placeAdListBean.getTruck_name());
                        spinNeededTruck.setSelection(index);
                    }
                } else
                    AlertUtils.showSimpleAlert(activity, response.body().getMessage());
            }

            @Override
            public void onFailure(Call<TruckListResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
            }
        });
    }

    /**
     * @aboutMethod: callCityListAPI to get city list
     */
    private void callCityListAPI() {
        progressDialog.show();
        ApiClient.getClient().getCityList().enqueue(new Callback<CityListResponseModel>() {
            @Override
            public void onResponse(Call<CityListResponseModel> call, Response<CityListResponseModel> response) {
                progressDialog.dismiss();
                // Error responses (non-2xx) have no parsed body
                if (response.body() == null) {
                    AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
                    return;
                }
                if (response.body().getStatus().equals("200")) {
                    // Kept so getCityId can turn a spinner position back into a server city id.
                    cityListObject = response.body().getCity_list();

                    // City names are appended after the placeholder in the list shared by both
                    // spinners.
                    for(int i =0;i<response.body().getCity_list().size();i++){
                        citiesList.add(response.body().getCity_list().get(i).getCity_name());
                    }

                    cityAdapter.notifyDataSetChanged();

                    if (getIntent().getExtras() != null) {
                        AdListingResponseModel.PlaceAdListBean placeAdListBean = AdListingResponseModel.PlaceAdListBean.objectFromData(oldData);

                        // If a saved city name is not found, getIndex returns 0 (the placeholder),
                        // and isValid will then ask for a city.
                        spin_load_city.setSelection(getIndex(spin_load_city,placeAdListBean.getFrom_city_name()));
                        spin_dest_city.setSelection(getIndex(spin_dest_city,placeAdListBean.getTo_city_name()));
                    }
                } else
                    AlertUtils.showSimpleAlert(activity, response.body().getMessage());
            }

            @Override
            public void onFailure(Call<CityListResponseModel> call, Throwable t) {
                progressDialog.dismiss();
                AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
            }
        });
    }

    /**
     * Expects a position already reduced by one for the placeholder. For example, spinner position
     * 1 maps to cityListObject index 0.
     */
    private String getCityId(int positon){
        return cityListObject.get(positon).getCity_id();
    }

    /**
     * Linear, case-insensitive search over the spinner items. It returns the first match, or 0
     * when no item matches.
     */
    private int getIndex(Spinner spinner, String myString)
    {
        for (int i = 0; i<spinner.getCount();i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                return i;
            }
        }

        return 0;
    }
}
