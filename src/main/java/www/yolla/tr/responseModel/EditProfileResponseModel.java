/*
 * Reply to a profile edit: user details sit under data.userDetail, in the sign-in shape plus a
 * username. Gson also fills the private fields inherited from LoginResponseModel's bean, so one
 * JSON object fills both levels.
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class EditProfileResponseModel extends CommonResponse {

    private DataBean data;

    public static EditProfileResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, EditProfileResponseModel.class);
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Null when the reply has no userDetail key, because Gson leaves absent fields unset.
         */
        private UserDetailBean userDetail;

        public static DataBean objectFromData(String str) {

            return new Gson().fromJson(str, DataBean.class);
        }

        public UserDetailBean getUserDetail() {
            return userDetail;
        }

        /**
         * The same fields as at sign-in, and the username.
         */
        public static class UserDetailBean extends LoginResponseModel.DataBean.UserDetailBean {

            private String username;

            public String getUsername() {
                return username;
            }
        }
    }
}
