package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class PlaceAdResponseModel {

    private String message;
    private String status;

    public static PlaceAdResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, PlaceAdResponseModel.class);
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
