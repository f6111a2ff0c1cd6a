/*
 * Loads the user's truck list from the server each time the view is created and shows it in a
 * RecyclerView. onCreateView inflates the layout, initView finds the list, and getTruckList sends
 * the user id with the loader user type. On success a new adapter over the returned data is
 * attached; otherwise an alert shows the error. The progress dialog from BaseFragment is shown
 * before the request and dismissed in both callbacks.
 */
package www.yolla.tr.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import www.yolla.tr.R;
import www.yolla.tr.adapter.VehiclelistAdapter;
import www.yolla.tr.api.ApiClient;
import www.yolla.tr.commons.StringLabels;
import www.yolla.tr.responseModel.TrucklistInfoResponseModel;
import www.yolla.tr.utils.AlertUtils;
import www.yolla.tr.utils.Pref;

public class VehiclesFragment extends BaseFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    RecyclerView rv_vehicles;
    /**
     * Replaced with the response data on each success rather than filled in place.
     */
    List<TrucklistInfoResponseModel.DataBean> VehiclesModelList = new ArrayList<TrucklistInfoResponseModel.DataBean>();
    VehiclelistAdapter vehiclelistAdapter;
    private String mParam1;
    private String mParam2;

    public VehiclesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment VehiclesFragment.
     */

    public static VehiclesFragment newInstance(String param1, String param2) {
        VehiclesFragment fragment = new VehiclesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_vehicles, container, false);
        initView(view);
        // Runs on every view creation, e.g. when the fragment returns from the back stack, so the
        // list is fetched again.
        getTruckList();
        return view;
    }

    private void initView(View view) {
        rv_vehicles = view.findViewById(R.id.rv_vehicles);
    }

    public void getTruckList() {

        progressDialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", Pref.getValue(activity, StringLabels.user_id, ""));
        // The list is always requested with the loader user type.
        params.put("user_type", StringLabels.user_type_loader);

        // Asynchronous; the RecyclerView stays without an adapter until this call succeeds.
        ApiClient.getClient().trucklistInfo(params).enqueue(new Callback<TrucklistInfoResponseModel>() {
            @Override
            public void onResponse(Call<TrucklistInfoResponseModel> call, Response<TrucklistInfoResponseModel> response) {
                progressDialog.dismiss();
                if (response.isSuccessful()) {
                    Log.d("TrucklistInfoResponse", response.toString());
                    // Assumes a non-null body on a successful HTTP response.
                    VehiclesModelList = response.body().getData();
                    vehiclelistAdapter = new VehiclelistAdapter(activity, VehiclesModelList);
                    // The layout manager and a fresh adapter are set on each successful load.
                    rv_vehicles.setLayoutManager(new LinearLayoutManager(activity));
                    rv_vehicles.setAdapter(vehiclelistAdapter);
                } else {
                    AlertUtils.showSimpleAlert(activity, response.message());
                }
            }

            @Override
            public void onFailure(Call<TrucklistInfoResponseModel> call, Throwable t) {
                Log.d("errrrrrr", t.toString());
                progressDialog.dismiss();
                // Shows a generic error for network or parsing failures; the error is also written
                // to the log above.
                AlertUtils.showSimpleAlert(activity, activity.getString(R.string.response_error));
            }
        });
    }
}
