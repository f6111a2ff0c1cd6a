/*
 * No fields beyond status and message; by default Gson ignores any other keys in the reply.
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class RegistrationResponseModel extends CommonResponse {

    public static RegistrationResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, RegistrationResponseModel.class);
    }
}
