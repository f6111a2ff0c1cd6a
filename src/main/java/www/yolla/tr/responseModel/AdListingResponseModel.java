/*
 * Holds the parsed reply of an ad-listing request: a message, a status and a list of ads, each ad
 * a flat set of string fields. objectFromData hands the raw JSON text to Gson, which fills the
 * private fields by matching each JSON key to a field of the same name, so the snake_case field
 * names are the wire format and must not be renamed. Nested ad objects in the place_ad_list array
 * become PlaceAdListBean instances the same way. The getters and setters only read and write those
 * fields.
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

import java.util.List;

public class AdListingResponseModel {

    private String message;
    private String status;
    /**
     * Null when the reply has no place_ad_list key, while an empty JSON array gives an empty list,
     * so callers must handle both.
     */
    private List<PlaceAdListBean> place_ad_list;

    /**
     * Builds a fresh Gson on each call. Null input or empty JSON text returns null, and malformed
     * JSON throws JsonSyntaxException. Keys with no matching field are ignored, and fields with no
     * matching key stay null.
     */
    public static AdListingResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, AdListingResponseModel.class);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<PlaceAdListBean> getPlace_ad_list() {
        return place_ad_list;
    }

    public void setPlace_ad_list(List<PlaceAdListBean> place_ad_list) {
        this.place_ad_list = place_ad_list;
    }

    /**
     * One ad entry. Every field is a String, so dates, weight and ids arrive as text and any
     * parsing or comparison is left to the caller; a JSON number under these keys is read as its
     * text.
     */
    public static class PlaceAdListBean {

        private String place_ad_id;
        private String user_id;
        private String to_date_of_loading;
        private String from_date_of_loading;
        private String place_of_loading;
        private String place_of_delivery;
        private String weight;
        private String details;
        private String created_date;
        private String updated_date;
        private String weight_type;
        private String truck_name;
        /**
         * Filled only when the reply carries from_city_name and to_city_name; otherwise both
         * remain null.
         */
        private String from_city_name;
        private String to_city_name;

        public String getFrom_city_name() {
            return from_city_name;
        }

        public void setFrom_city_name(String from_city_name) {
            this.from_city_name = from_city_name;
        }

        public String getTo_city_name() {
            return to_city_name;
        }

        public void setTo_city_name(String to_city_name) {
            this.to_city_name = to_city_name;
        }

        /**
         * Parses a single ad object on its own, with the same null, empty and malformed-input
         * behaviour as the outer objectFromData.
         */
        public static PlaceAdListBean objectFromData(String str) {

            return new Gson().fromJson(str, PlaceAdListBean.class);
        }

        public String getPlace_ad_id() {
            return place_ad_id;
        }

        public void setPlace_ad_id(String place_ad_id) {
            this.place_ad_id = place_ad_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getTo_date_of_loading() {
            return to_date_of_loading;
        }

        public void setTo_date_of_loading(String to_date_of_loading) {
            this.to_date_of_loading = to_date_of_loading;
        }

        public String getFrom_date_of_loading() {
            return from_date_of_loading;
        }

        public void setFrom_date_of_loading(String from_date_of_loading) {
            this.from_date_of_loading = from_date_of_loading;
        }

        public String getPlace_of_loading() {
            return place_of_loading;
        }

        public void setPlace_of_loading(String place_of_loading) {
            this.place_of_loading = place_of_loading;
        }

        public String getPlace_of_delivery() {
            return place_of_delivery;
        }

        public void setPlace_of_delivery(String place_of_delivery) {
            this.place_of_delivery = place_of_delivery;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getDetails() {
            return details;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        public String getCreated_date() {
            return created_date;
        }

        public void setCreated_date(String created_date) {
            this.created_date = created_date;
        }

        public String getUpdated_date() {
            return updated_date;
        }

        public void setUpdated_date(String updated_date) {
            this.updated_date = updated_date;
        }

        public String getWeight_type() {
            return weight_type;
        }

        public void setWeight_type(String weight_type) {
            this.weight_type = weight_type;
        }

        public String getTruck_name() {
            return truck_name;
        }

        public void setTruck_name(String truck_name) {
            this.truck_name = truck_name;
        }
    }
}
