/*
 * Dialog where the user picks a city from a spinner and a truck from a three-column grid, then
 * passes both to a listener as a SelectedTruckModel when Add is pressed. The constructor stores
 * the city and truck lists. The grid adapter gets that same truck list, and the Add handler reads
 * each bean's selected flag from it. Pressing Add does not dismiss the dialog; only the close icon
 * does.
 */
package www.yolla.tr.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import www.yolla.tr.R;
import www.yolla.tr.adapter.SingletruckListAdapter;
import www.yolla.tr.responseModel.CityListResponseModel;
import www.yolla.tr.responseModel.SelectedTruckModel;
import www.yolla.tr.responseModel.TruckListResponseModel;

public class TruckSelectDialog extends Dialog {

    private final AppCompatActivity context;
    List<CityListResponseModel.CityListBean> cityList = new ArrayList<>();
    List<TruckListResponseModel.TruckListBean> truckList = new ArrayList<>();
    private Spinner spinCity;
    private Button btAdd;
    private RecyclerView rvTruck;
    /**
     * Filled in onCreate in the same order as cityList, so spinner position i maps to
     * cityList.get(i).
     */
    ArrayList<String> cityStringList = new ArrayList<>();
    private OnTruckSelectionListner listner;
    private ImageView ivClose;

    public TruckSelectDialog(AppCompatActivity context, List<CityListResponseModel.CityListBean> cityList,List<TruckListResponseModel.TruckListBean> truckList,
                             OnTruckSelectionListner listner) {
        super(context, R.style.AppCompatAlertDialogStyleNoWindow);
        this.context = context;
        this.cityList = cityList;
        this.truckList = truckList;
        this.listner = listner;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_truck_select);
        spinCity = findViewById(R.id.spin_city);
        btAdd = findViewById(R.id.bt_add);
        ivClose = findViewById(R.id.iv_close);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        rvTruck = findViewById(R.id.rv_truck_list);
        // A vertical grid with three columns.
        rvTruck.setLayoutManager(new GridLayoutManager(context,3,RecyclerView.VERTICAL,false));

        for (int i = 0; i < cityList.size(); i++) {
            cityStringList.add(cityList.get(i).getCity_name());
        }

        ArrayAdapter<String> adapter
                = new ArrayAdapter<>(context, R.layout.row_spinner, cityStringList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinCity.setAdapter(adapter);
        // The adapter shares truckList with this dialog, so selections made in the grid are what
        // the Add handler reads.
        rvTruck.setAdapter(new SingletruckListAdapter(context,truckList));

        btAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With a null listener, Add does nothing.
                if (listner != null) {
                    // Requires a non-empty cityList: with no items the spinner position is -1 and
                    // get throws IndexOutOfBoundsException.
                    CityListResponseModel.CityListBean cityListBean = cityList.get(spinCity.getSelectedItemPosition());
                    SelectedTruckModel model = new SelectedTruckModel();
                    model.setCityid(cityListBean.getCity_id());
                    model.setCity_name(cityListBean.getCity_name());
                    // If several trucks are flagged, the last one in list order wins; if none is
                    // flagged, the truck id and name stay unset on the model.
                    for (TruckListResponseModel.TruckListBean truckListBean : truckList ) {
                        if(truckListBean.getIsSelected()) {
                            model.setTruckid(truckListBean.getTruck_id());
                            model.setTruck_name(truckListBean.getName());
                        }
                    }
                    // Called even when no truck was picked, and the dialog stays open afterwards.
                    listner.OnSelect(model);
                }

            }
        });

    }

    /**
     * Callback that receives the chosen city and truck from the Add button.
     */
    public interface OnTruckSelectionListner {
        void OnSelect(SelectedTruckModel model);
    }
}
