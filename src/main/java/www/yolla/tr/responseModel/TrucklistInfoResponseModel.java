/*
 * Reads a reply whose data array lists entries of a name and a city name, using Gson; unlike the
 * other reply models it does not extend CommonResponse.
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

import java.util.List;

public class TrucklistInfoResponseModel {

    private List<DataBean> data;

    public static TrucklistInfoResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, TrucklistInfoResponseModel.class);
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String name;
        /**
         * Camel case, unlike the other fields, so the JSON key must be cityName and not city_name.
         */
        private String cityName;

        public static DataBean objectFromData(String str) {

            return new Gson().fromJson(str, DataBean.class);
        }

        public String getName() {
            return name;
        }

        public String getCityName() {
            return cityName;
        }
    }
}
