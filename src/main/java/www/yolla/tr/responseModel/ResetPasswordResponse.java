/*
 * Reads a reset-password reply from JSON into an object through Gson.
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class ResetPasswordResponse extends CommonResponse {

    public static ResetPasswordResponse objectFromData(String str) {

        return new Gson().fromJson(str, ResetPasswordResponse.class);
    }
}
