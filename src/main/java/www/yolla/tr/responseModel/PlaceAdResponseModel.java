/*
 * Reply model with no fields of its own beyond CommonResponse's status and message.
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class PlaceAdResponseModel extends CommonResponse {

    public static PlaceAdResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, PlaceAdResponseModel.class);
    }
}
