package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class ForgotpasswordResponseModel {

    private String message;
    private String status;

    public static ForgotpasswordResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, ForgotpasswordResponseModel.class);
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
