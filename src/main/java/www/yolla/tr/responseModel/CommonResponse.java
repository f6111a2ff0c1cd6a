/*
 * Base for most reply models here: Gson fills message and status, and callers compare status as
 * text, such as "200" or "401".
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class CommonResponse {

    private String message;
    private String status;

    public static CommonResponse objectFromData(String str) {

        return new Gson().fromJson(str, CommonResponse.class);
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }
}
