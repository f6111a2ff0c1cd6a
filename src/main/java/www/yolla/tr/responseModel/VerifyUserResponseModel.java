package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class VerifyUserResponseModel {

    private String message;
    private String status;
    private DataBean data;

    public static VerifyUserResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, VerifyUserResponseModel.class);
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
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
