/*
 * Gson model for a provider search reply: search_provider lists entries with name, email and
 * contact number, a loading date range, loading and delivery places with their city names, a
 * weight with weight_type, and details. All are strings, and absent keys stay null.
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

import java.util.List;

public class ProviderListResponseModel extends CommonResponse {

    private List<SearchProviderBean> search_provider;

    public static ProviderListResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, ProviderListResponseModel.class);
    }

    public List<SearchProviderBean> getSearch_provider() {
        return search_provider;
    }

    public static class SearchProviderBean {

        private String first_name;
        private String last_name;
        private String email;
        private String contact_no;
        /**
         * The loading window is two separate strings; nothing here parses them or checks that the
         * from date comes before the to date.
         */
        private String from_date_of_loading;
        private String to_date_of_loading;
        /**
         * place_of_loading goes with from_city_name, and place_of_delivery with to_city_name; each
         * pair is two separate keys, so one can be null while the other is set.
         */
        private String place_of_loading;
        private String from_city_name;
        private String place_of_delivery;
        private String to_city_name;
        private String weight;
        private String weight_type;
        private String details;

        public static SearchProviderBean objectFromData(String str) {

            return new Gson().fromJson(str, SearchProviderBean.class);
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getEmail() {
            return email;
        }

        public String getContact_no() {
            return contact_no;
        }

        public String getFrom_date_of_loading() {
            return from_date_of_loading;
        }

        public String getTo_date_of_loading() {
            return to_date_of_loading;
        }

        public String getPlace_of_loading() {
            return place_of_loading;
        }

        public String getFrom_city_name() {
            return from_city_name;
        }

        public String getPlace_of_delivery() {
            return place_of_delivery;
        }

        public String getTo_city_name() {
            return to_city_name;
        }

        public String getWeight() {
            return weight;
        }

        public String getWeight_type() {
            return weight_type;
        }

        public String getDetails() {
            return details;
        }
    }
}
