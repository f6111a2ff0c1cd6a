/*
 * Adds nothing to CommonResponse; only status and message are parsed.
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class EditPlaceResponseModel extends CommonResponse {

    public static EditPlaceResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, EditPlaceResponseModel.class);
    }
}
