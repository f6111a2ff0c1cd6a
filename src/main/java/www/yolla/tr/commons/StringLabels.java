/*
 * Shared string keys and fixed values used across the app, such as field names and user type
 * codes. The fields are public static but not final, so any code can reassign them at runtime.
 */
package www.yolla.tr.commons;

public class StringLabels {

    public static String click_on_forgot_password = "click_on_forgot_password";
    /**
     * username holds "country_code", the same value as country_code below, so both names refer to
     * the same key.
     */
    public static String username = "country_code";
    /**
     * User types are numeric codes stored as strings: loader "1" and provider "2", with loader
     * subtypes firm "3" and person "4".
     */
    public static String user_loader_type_person = "4";
    public static String user_loader_type_firm = "3";
    public static String user_type_loader = "1";
    public static String user_type_provider = "2";
    public static String user_type_is_loader = "userTypeIsLoader";
    public static String is_signin = "isSignIn";
    public static String user_id = "user_id";
    public static String user_token = "user_token";
    public static String loader_type = "loader_type";
    public static String first_name = "first_name";
    public static String last_name = "last_name";
    public static String firm_name = "firm_name";
    public static String email = "email";
    public static String verify_token = "verify_token";
    public static String ph_no = "ph_no";
    public static String country_code = "country_code";
    public static String device_type = "device_type";
    public static String device_type_android = "Android";
    public static String device_token = "device_token";
    public static String city = "city";
    public static String city_name = "city_name";
    public static String contact_no = "contact_no";
    public static String website = "website";
    public static String address = "address";
    public static String truck_immarticulation = "truck_immarticulation";
    public static String no_of_commerce_reg = "no_of_commerce_reg";
    public static String contact_person_name = "contact_person_name";
    /**
     * Unlike most keys here, this value is camelCase.
     */
    public static String no_of_trucks = "noOfTrucks";
    public static String auto_start = "auto_start";
    /**
     * The plan prices are fixed display text, not numbers.
     */
    public static String sub_plan_for_loader = "49 tl";
    public static String sub_plan_for_provider = "89 tl";
    public static String user_type = "user_type";
    public static String is_verified = "is_verified";
    public static String user_img = "user_img";
    public static String subcription_id = "subcription_id";
    /**
     * The value is snake_case even though the field name is camelCase.
     */
    public static String isLangSelected = "is_lang_selected";

}
