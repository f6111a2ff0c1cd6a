package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class ResetPasswordResponse {

    private String message;
    private String status;

    public static ResetPasswordResponse objectFromData(String str) {

        return new Gson().fromJson(str, ResetPasswordResponse.class);
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
