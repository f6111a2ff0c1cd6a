/*
 * Gson model for a loader search reply: search_loader lists people, each with first and last name,
 * truck_immarticulation, profile picture and contact number, all strings. The list is null when
 * the key is absent and empty when the server sends [].
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

import java.util.List;

public class LoaderListResponseModel extends CommonResponse {

    private List<SearchLoaderBean> search_loader;

    public static LoaderListResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, LoaderListResponseModel.class);
    }

    public List<SearchLoaderBean> getSearch_loader() {
        return search_loader;
    }

    public static class SearchLoaderBean {

        private String first_name;
        private String last_name;
        /**
         * Spelled as the JSON key; renaming the field without a SerializedName annotation would
         * stop Gson from filling it.
         */
        private String truck_immarticulation;
        private String profile_picture;
        private String contact_no;

        public static SearchLoaderBean objectFromData(String str) {

            return new Gson().fromJson(str, SearchLoaderBean.class);
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getTruck_immarticulation() {
            return truck_immarticulation;
        }

        public String getProfile_picture() {
            return profile_picture;
        }

        public String getContact_no() {
            return contact_no;
        }
    }
}
