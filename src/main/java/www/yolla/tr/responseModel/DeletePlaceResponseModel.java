/*
 * Gson model holding only a message; unlike most models in this package it does not extend
 * CommonResponse, so it has no status.
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class DeletePlaceResponseModel {

    private String message;

    public static DeletePlaceResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, DeletePlaceResponseModel.class);
    }

    public String getMessage() {
        return message;
    }
}
