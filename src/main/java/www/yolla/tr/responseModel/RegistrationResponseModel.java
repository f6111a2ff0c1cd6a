package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class RegistrationResponseModel {

    private String message;
    private String status;

    public static RegistrationResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, RegistrationResponseModel.class);
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
