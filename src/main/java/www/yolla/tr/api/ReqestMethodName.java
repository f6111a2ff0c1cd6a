/*
 * Holds the relative endpoint paths used in ApiInterface's annotations. They are static final
 * String literals because Java annotation values must be compile-time constants.
 */
package www.yolla.tr.api;

public class ReqestMethodName {

    /**
     * The paths have no leading slash, so Retrofit appends them to the base URL's path instead of
     * replacing it.
     */
    public static final String LOGIN = "login";
    public static final String CITY_LIST = "get_turkey_city_list";
    public static final String SIGN_UP = "signup";
    public static final String SEARCH_LOADER = "search_loader";
    public static final String PROVIDER_AD_LISTING = "get_provider_ad_listing";
    public static final String SEARCH_PROVIDER = "search_provider";
    public static final String LOG_OUT = "logout";
    public static final String GET_COUNT_TOTAL = "get_count_of_loader_provider";
    public static final String TOTAL_OF_CITY = "total_loader_provider_city";
    public static final String TRUCK_LIST = "get_truck_list";
    public static final String PLACE_AD = "provider_place_ad";
    /**
     * The server path is camelCase, unlike the snake_case paths around it.
     */
    public static final String FORGOT_PASSWORD = "forgotPassword";
    public static final String UPDATE_PROFILE = "edit_profile";
    public static final String UPDATE_PROFILE_IMAGE = "upload_image_profile";
    public static final String TRUCKLIST = "account_trucklist_info";
    public static final String PLAN_RENEW = "plan_renew";
    public static final String EDITPLACE = "edit_place_ad";
    public static final String DELETEPLACE = "delete_place_ad";
    public static final String VERIFY_USER = "verifyuser";
    /**
     * SEND_OTP maps to the phone registration path.
     */
    public static final String SEND_OTP = "registerphone";
    public static final String RESET_PASSWORD = "reset_password";
    public static final String VALIDATE_USER = "validate_user";
    public static final String RESEND_OTP = "resendotp";
    /**
     * Has the same value as RESEND_OTP, so forgot-password resends and normal resends hit the same
     * URL.
     */
    public static final String RESEND_OTP_FORGOTPSW = "resendotp";

}
