/*
 * Gson model for a city list reply: status and message come from CommonResponse, and city_list
 * holds id and name pairs. Field names must match the JSON keys exactly, because Gson maps by
 * field name and nothing here is annotated.
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

import java.util.List;

public class CityListResponseModel extends CommonResponse {

    private List<CityListBean> city_list;

    public static CityListResponseModel objectFromData(String str) {

        // Builds a new Gson on each call; a key missing from the JSON leaves its field null.
        return new Gson().fromJson(str, CityListResponseModel.class);
    }

    public List<CityListBean> getCity_list() {
        return city_list;
    }

    public static class CityListBean {

        private String city_id;
        private String city_name;

        public static CityListBean objectFromData(String str) {

            return new Gson().fromJson(str, CityListBean.class);
        }

        public String getCity_id() {
            return city_id;
        }

        public void setCity_id(String city_id) {
            this.city_id = city_id;
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }
    }
}
