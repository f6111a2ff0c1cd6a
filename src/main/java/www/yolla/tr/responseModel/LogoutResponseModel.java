/*
 * Reply with only the inherited status and message; nothing else is parsed.
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class LogoutResponseModel extends CommonResponse {

    public static LogoutResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, LogoutResponseModel.class);
    }
}
