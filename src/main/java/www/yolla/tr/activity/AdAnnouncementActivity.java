/*
 * Collects a load announcement from the user, checks it, saves it to preferences and opens
 * SubscriptionPlanActivity. initView wires the views and starts two network calls that fill the
 * truck spinner, the truck grid and both city spinners. Each spinner list starts with a
 * placeholder, so a selected position p maps to index p-1 in the matching response list. onClick
 * routes taps to the date pickers, the truck grid or the submit path. The submit path runs only
 * after isValid passes, which ensures the position-based lookups have a real item to read.
 */
package www.yolla.tr.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import www.yolla.tr.R;
import www.yolla.tr.adapter.ChooseTruckAtPlaceAdAdapter;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.responseModel.CityListResponseModel;
import www.yolla.tr.responseModel.TruckListResponseModel;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.MyDatePickerDialog;
import www.yolla.tr.utils.Pref;

public class AdAnnouncementActivity extends BaseActivity implements View.OnClickListener
{
    private TextView tvUserType;
    private EditText etToDate,etFromDate,etLoadPlace,etDeliveryPlace,etWeight,etDetails;
    private Spinner spinNeededTruck,spinWeightType,spin_load_city,spin_dest_city;
    private Button btnNext;
    private ArrayAdapter<String> truckAdapter;
    /**
     * Backs truckAdapter. Index 0 always holds the select-truck placeholder, and truck names are
     * appended after it, so truck i in truckList appears at spinner position i+1.
     */
    ArrayList truckTypes=new ArrayList();
    private View llTruckName;
    private RecyclerView rvTruck;
    /**
     * Stays null until the truck list call succeeds. It is then reused both as the grid's data and
     * to map the spinner selection back to a truck id.
     */
    private List<TruckListResponseModel.TruckListBean> truckList;
    /**
     * Cities in server order, without the placeholder. Spinner position p corresponds to index p-1
     * here.
     */
    private List<CityListResponseModel.CityListBean> cityListObject=new ArrayList<>();
    /**
     * Names shown in both city spinners. The placeholder is inserted at index 0 after the server
     * names are added.
     */
    List<String> citiesList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_announcement);

        // Sets the toolbar title and makes the left toolbar button finish this activity, so the
        // layout must contain both toolbar views.
        findviewbyToolbar(getString(R.string.ad_announcement));

        initView();
    }

    /**
     * Binds views, sets their initial values and listeners, builds the local spinner adapters,
     * then starts both network calls.
     */
    private void initView()
    {
        tvUserType=findViewById(R.id.txt_register_ad_announcement_user_type);
        btnNext=findViewById(R.id.announce_next);
        tvUserType.setText(getResources().getString(R.string.provider));
        btnNext.setOnClickListener(this);

        TextView textView = findViewById(R.id.marqeetxt);

        // A TextView only runs a marquee while it is selected, so this starts the scrolling text.
        textView.setSelected(true);

        etToDate=findViewById(R.id.edt_place_ad_to_date);
        etFromDate=findViewById(R.id.edt_place_ad_from_date);
        etLoadPlace=findViewById(R.id.edt_place_ad_load_place);
        etDeliveryPlace=findViewById(R.id.edt_place_ad_delivery_place);
        etWeight=findViewById(R.id.edt_place_ad_weight);
        etDetails=findViewById(R.id.edt_place_details);
        spinNeededTruck=findViewById(R.id.spin_place_needed_truck);
        llTruckName=findViewById(R.id.ll_truck_name);
        // The needed truck is picked from the grid rather than the spinner. The grid's click
        // handler moves the spinner with setSelection.
        spinNeededTruck.setClickable(false);
        rvTruck=findViewById(R.id.rv_truck);
        spinWeightType=findViewById(R.id.spin_weight_type);
        spin_load_city=findViewById(R.id.spin_load_city);
        spin_dest_city=findViewById(R.id.spin_dest_city);

        etDetails.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Sets only the raw input type to plain text, leaving the view's other settings alone, so
        // the keyboard offers the Done action set just above.
        etDetails.setRawInputType(InputType.TYPE_CLASS_TEXT);


        // Without focus, a tap on a date field fires onClick and opens a picker instead of the
        // keyboard.
        etFromDate.setFocusable(false);
        etToDate.setFocusable(false);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Calendar c = Calendar.getInstance();
        String formattedDate = sdf.format(c.getTime());

        // The from date defaults to today in dd/MM/yyyy, the same pattern that isValid and
        // parseDateToyyyyMMdd parse.
        etFromDate.setText(formattedDate);
        etFromDate.setOnClickListener(this);
        etToDate.setOnClickListener(this);
        llTruckName.setOnClickListener(this);

        truckTypes.add(getString(R.string.select_truck));
        truckAdapter=new ArrayAdapter<String>(activity,R.layout.row_spinner,truckTypes);
        truckAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinNeededTruck.setAdapter(truckAdapter);

        // The order matters: the submit path stores position+1, so kg is sent as "1" and tonne as
        // "2".
        ArrayList weightTypeArray=new ArrayList();
        weightTypeArray.add(getString(R.string.kg));
        weightTypeArray.add(getString(R.string.tonne));
        ArrayAdapter weightAdapter=new ArrayAdapter<String>(activity,R.layout.row_spinner,weightTypeArray);
        weightAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinWeightType.setAdapter(weightAdapter);

        // Both calls run asynchronously and share progressDialog. The spinners stay at their
        // placeholder or empty state until the responses arrive.
        callGetTruckListAPI();

        callCityListAPI();

    }

    /**
     * Opens a date picker and writes the chosen date as dd/MM/yyyy into the from field when
     * isFromDate is true, otherwise into the to field.
     */
    private void getDate(final boolean isFromDate)
    {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        String pastDate = "30/04/2017";
        String currentDate = df.format(c.getTime());

        Date startDate = null;
        Date endDate = null;

        try {

            df.parse(pastDate);
            startDate = df.parse(currentDate);
            endDate = df.parse(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The picker receives the current time in milliseconds, -1, and today's date at midnight.
        // The midnight value comes from formatting now and parsing it back, which drops the time
        // of day.
        long startDateInmili = System.currentTimeMillis();
        long end = startDate.getTime();
        long start = endDate.getTime();

        DatePickerDialog datePickerDialog = new MyDatePickerDialog(activity,startDateInmili,-1,start, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
                // DatePicker reports months starting from 0, which matches GregorianCalendar. A
                // pick of month index 2 is formatted as 03.
                GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                Date result = calendar.getTime();
                sdf.format(result);
                SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
                String dType = sdf1.format(result);
                if (isFromDate) {
                    etFromDate.setText(dType);
                }
                else {
                    etToDate.setText(dType);
                }
            }
        });
        datePickerDialog.show();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // Shows the truck grid. It is hidden again in the grid's click handler.
            case R.id.ll_truck_name: {
                rvTruck.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.announce_next: {
                if (isValid()) {

                    // Dates are stored as yyyy/MM/dd. If a stored text cannot be parsed,
                    // parseDateToyyyyMMdd returns null and that null is passed to Pref.
                    Pref.setValue(activity, "to_date_of_loading", parseDateToyyyyMMdd(etToDate.getText().toString()));
                    Pref.setValue(activity, "from_date_of_loading", parseDateToyyyyMMdd(etFromDate.getText().toString()));
                    Pref.setValue(activity, "place_of_loading", etLoadPlace.getText().toString());
                    Pref.setValue(activity, "place_of_delivery", etDeliveryPlace.getText().toString());
                    // Subtracts the placeholder. For example, spinner position 3 reads
                    // truckList.get(2). isValid has already rejected position 0, so the index is
                    // at least 0.
                    Pref.setValue(activity, "truck", truckList.get(spinNeededTruck.getSelectedItemPosition()-1).getTruck_id());
                    Pref.setValue(activity, "weight", etWeight.getText().toString());
                    Pref.setValue(activity, "weight_type", (spinWeightType.getSelectedItemPosition()+1)+"");
                    Pref.setValue(activity, "details", etDetails.getText().toString());
                    // Spinner positions are shifted down by one to skip the placeholder. isValid
                    // guarantees each position is above 0 before this runs.
                    Pref.setValue(activity, "load_city", getCityId(spin_load_city.getSelectedItemPosition()-1));
                    Pref.setValue(activity, "destination_city", getCityId(spin_dest_city.getSelectedItemPosition()-1));

                    startActivity(new Intent(activity, SubscriptionPlanActivity.class));
                    // Closes this activity and the activities below it in the same task that share
                    // its affinity, so back does not return to this form.
                    finishAffinity();
                }
                break;
            }
            case R.id.edt_place_ad_from_date: {
                getDate(true);
                break;
            }
            case R.id.edt_place_ad_to_date: {
                getDate(false);
                break;
            }
        }
    }

    /**
     * Reorders a dd/MM/yyyy string into yyyy/MM/dd. For example, 05/03/yyyy becomes yyyy/03/05. On
     * a parse failure it prints the stack trace and returns null.
     */
    private String parseDateToyyyyMMdd(String time)
    {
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
     * Checks fields in a fixed order and shows an alert for the first failing one, returning
     * false. The order is: from date, to date, date order, load place, delivery place, weight,
     * truck, load city, destination city.
     */
    private boolean isValid()
    {
        SimpleDateFormat dates = new SimpleDateFormat("dd/MM/yyyy");
        try {
            if (etFromDate.getText().toString().isEmpty())
            {
                AlertUtils.showSimpleAlert(activity, getString(R.string.error_from_date));
                return false;
            } else if (etToDate.getText().toString().isEmpty()) {
                AlertUtils.showSimpleAlert(activity, getString(R.string.error_to_date));
                return false;
            } else {
                Date date1 = dates.parse(etFromDate.getText().toString());
                Date date2 = dates.parse(etToDate.getText().toString());

                // before is strict, so a to date equal to the from date is accepted.
                boolean toBeforeFrom = date2.before(date1);
                if (toBeforeFrom) {
                    AlertUtils.showSimpleAlert(activity, getString(R.string.error_dates));
                    // Clears the to date so the user must pick it again.
                    etToDate.setText("");
                    return false;
                }
                if (etLoadPlace.getText().toString().isEmpty()) {
                    AlertUtils.showSimpleAlert(activity, getString(R.string.error_load_place));
                    return false;
                } else {
                    if (etDeliveryPlace.getText().toString().isEmpty()) {
                        AlertUtils.showSimpleAlert(activity, getString(R.string.error_delivery_place));
                        return false;
                    } else if (etWeight.getText().toString().isEmpty()) {
                        AlertUtils.showSimpleAlert(activity, getString(R.string.error_weight));
                        return false;
                    } else if (spinNeededTruck.getSelectedItemPosition() == 0) {
                        AlertUtils.showSimpleAlert(activity, getString(R.string.error_truck_selection));
                        return false;
                    } else if (spin_load_city.getSelectedItemPosition() <= 0) {
                        AlertUtils.showSimpleAlert(activity, getString(R.string.please_select_city_first));
                        return false;
                    } else if (spin_dest_city.getSelectedItemPosition() <= 0) {
                        AlertUtils.showSimpleAlert(activity, getString(R.string.please_select_city_first));
                        return false;
                    }
                }
            }
        }catch (ParseException e)
        {
            // An unparseable date fails validation without showing an alert.
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Fetches trucks and, on a "200" status, fills truckList, the spinner names and the
     * three-column grid. Any other outcome shows an alert and leaves only the placeholder.
     */
    private void callGetTruckListAPI()
    {
        progressDialog.show();
        ApiClient.getClient().getTruckList().enqueue(new Callback<TruckListResponseModel>() {
            @Override
            public void onResponse(Call<TruckListResponseModel> call, Response<TruckListResponseModel>response) {
                progressDialog.dismiss();
                // Error responses (non-2xx) have no parsed body
                if (response.body() == null) {
                    AlertUtils.showSimpleAlert(activity, getString(R.string.response_error));
                    return;
                }
                // The status is compared as the string "200".
                if (response.body().getStatus().equals("200")) {
                    truckList=response.body().getTruck_list();
                    // Removes at most one truck, the first whose id equals "27", before the
                    // spinner and grid are built. This keeps both views aligned with truckList.
                    for(int i=0;i<truckList.size();i++){
                        if(truckList.get(i).getTruck_id().equals("27")){
                            truckList.remove(i);
                            break;
                        }
                    }
                    // Appends after the placeholder, which keeps the position-to-index offset of
                    // one.
                    for (TruckListResponseModel.TruckListBean truck : truckList) {
                        truckTypes.add(truck.getName());
                    }
                    truckAdapter.notifyDataSetChanged();
                    rvTruck.setLayoutManager(new GridLayoutManager(activity,3,GridLayoutManager.VERTICAL,false));
                    rvTruck.setAdapter(new ChooseTruckAtPlaceAdAdapter(truckList, activity, new ChooseTruckAtPlaceAdAdapter.OnTruckClickListner() {
                        @Override
                        public void onTruckClick(int position) {
                            // Grid position maps to spinner position+1 because of the placeholder,
                            // then the grid hides.
                            spinNeededTruck.setSelection(position+1);
                            rvTruck.setVisibility(View.GONE);
                        }
                    }));
                } else {
                    AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                }
            }
            @Override
            public void onFailure(Call<TruckListResponseModel> call, Throwable t)
            {
                progressDialog.dismiss();
                AlertUtils.showSimpleAlert(activity,getString(R.string.response_error));
            }
        });
    }
    /**
     * Fetches cities and, on a "200" status, keeps the city objects for id lookup and shows their
     * names with a leading placeholder. Other outcomes show an alert.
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
                    cityListObject = response.body().getCity_list();

                    for (int i = 0; i < response.body().getCity_list().size(); i++) {
                        citiesList.add(response.body().getCity_list().get(i).getCity_name());
                    }
                    // Inserted after the names so it lands at index 0, shifting every city name up
                    // by one relative to cityListObject.
                    citiesList.add(0, getString(R.string.select_city));
                    ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(activity, R.layout.row_spinner, citiesList);
                    cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Both spinners share one adapter over citiesList but keep their own
                    // selections.
                    spin_load_city.setAdapter(cityAdapter);
                    spin_dest_city.setAdapter(cityAdapter);

                } else {
                    AlertUtils.showSimpleAlert(activity, response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<CityListResponseModel>call, Throwable t) {
                progressDialog.dismiss();
                AlertUtils.showSimpleAlert(activity,getString(R.string.response_error));
            }
        });
    }
    /**
     * Expects an index already shifted past the placeholder, that is, spinner position minus 1.
     */
    private String getCityId(int position){
        return cityListObject.get(position).getCity_id();
    }
}
