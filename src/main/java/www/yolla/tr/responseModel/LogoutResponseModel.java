package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class LogoutResponseModel {

    private String message;
    private String status;

    public static LogoutResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, LogoutResponseModel.class);
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
