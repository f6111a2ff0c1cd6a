package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class EditPlaceResponseModel {

    private String message;
    private String status;

    public static EditPlaceResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, EditPlaceResponseModel.class);
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
