/*
 * Builds this response type from a JSON string with Gson; its fields come from CommonResponse.
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class ForgotpasswordResponseModel extends CommonResponse {

    public static ForgotpasswordResponseModel objectFromData(String str) {

        // A null string gives null rather than an object.
        return new Gson().fromJson(str, ForgotpasswordResponseModel.class);
    }
}
