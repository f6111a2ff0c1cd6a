/*
 * Reads the JSON reply to a user-verification request with Gson; its nested data object holds the
 * user_id.
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class VerifyUserResponseModel extends CommonResponse {

    /**
     * Stays null when the reply has no data object, so callers must check it before reading
     * user_id.
     */
    private DataBean data;

    public static VerifyUserResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, VerifyUserResponseModel.class);
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String user_id;

        public static DataBean objectFromData(String str) {

            return new Gson().fromJson(str, DataBean.class);
        }

        public String getUser_id() {
            return user_id;
        }
    }
}
