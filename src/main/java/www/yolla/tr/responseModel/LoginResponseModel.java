/*
 * Gson model for the sign-in reply, nested as data.userDetail and data.planDetail beneath
 * CommonResponse's status and message. EditProfileResponseModel and RenewSubResponseModel subclass
 * the two inner beans, so a field added here is also parsed from those replies. Every value is a
 * string, counts and flags included, and any absent key stays null.
 */
package www.yolla.tr.responseModel;

import com.google.gson.Gson;

public class LoginResponseModel extends CommonResponse {

    private DataBean data;

    /**
     * A fresh Gson per call; malformed JSON makes fromJson throw JsonSyntaxException.
     */
    public static LoginResponseModel objectFromData(String str) {

        return new Gson().fromJson(str, LoginResponseModel.class);
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Wrapper for the two sections of data; either one may be null.
     */
    public static class DataBean {

        private UserDetailBean userDetail;
        private PlanDetailBean planDetail;

        public static DataBean objectFromData(String str) {

            return new Gson().fromJson(str, DataBean.class);
        }

        public UserDetailBean getUserDetail() {
            return userDetail;
        }

        public PlanDetailBean getPlanDetail() {
            return planDetail;
        }

        /**
         * Gson fills these private fields by reflection; the class has no setters, so its values
         * come only from parsing.
         */
        public static class UserDetailBean {

            private String user_id;
            private String user_type;
            private String loader_type;
            private String firm_name;
            private String address;
            private String no_of_commerce_reg;
            private String contact_person_name;
            private String city;
            private String city_name;
            private String first_name;
            private String last_name;
            /**
             * A string, not a boolean, so compare it as text.
             */
            private String is_verified;
            private String verify_token;
            private String contact_no;
            private String no_of_trucks;
            private String truck_immarticulation;
            private String user_token;
            private String image_path;

            /**
             * Lets a user detail object stored as its own JSON string be parsed without the outer
             * wrapper.
             */
            public static UserDetailBean objectFromData(String str) {

                return new Gson().fromJson(str, UserDetailBean.class);
            }

            public String getUser_id() {
                return user_id;
            }

            public String getUser_type() {
                return user_type;
            }

            public String getLoader_type() {
                return loader_type;
            }

            public String getFirm_name() {
                return firm_name;
            }

            public String getAddress() {
                return address;
            }

            public String getNo_of_commerce_reg() {
                return no_of_commerce_reg;
            }

            public String getContact_person_name() {
                return contact_person_name;
            }

            public String getCity() {
                return city;
            }

            public String getCity_name() {
                return city_name;
            }

            public String getFirst_name() {
                return first_name;
            }

            public String getLast_name() {
                return last_name;
            }

            public String getIs_verified() {
                return is_verified;
            }

            public String getVerify_token() {
                return verify_token;
            }

            public String getContact_no() {
                return contact_no;
            }

            public String getNo_of_trucks() {
                return no_of_trucks;
            }

            public String getTruck_immarticulation() {
                return truck_immarticulation;
            }

            public String getUser_token() {
                return user_token;
            }

            public String getImage_path() {
                return image_path;
            }
        }

        /**
         * The plan the user holds; RenewSubResponseModel's PlanDetailBean extends it with no
         * additions, so both read the same keys.
         */
        public static class PlanDetailBean {

            private String id;
            private String plan_id;
            private String plan_name;
            /**
             * plan_price is text and needs parsing before any arithmetic; currency_symbol is kept
             * apart from it.
             */
            private String plan_price;
            private String currency_symbol;
            /**
             * Both dates stay in whatever string format the server sends; nothing here parses
             * them.
             */
            private String plan_purchase_date;
            private String plan_expire_date;

            public static PlanDetailBean objectFromData(String str) {

                return new Gson().fromJson(str, PlanDetailBean.class);
            }

            public String getId() {
                return id;
            }

            public String getPlan_id() {
                return plan_id;
            }

            public String getPlan_name() {
                return plan_name;
            }

            public String getPlan_price() {
                return plan_price;
            }

            public String getCurrency_symbol() {
                return currency_symbol;
            }

            public String getPlan_purchase_date() {
                return plan_purchase_date;
            }

            public String getPlan_expire_date() {
                return plan_expire_date;
            }
        }
    }
}
