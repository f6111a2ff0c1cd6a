/*
 * Declares the app's HTTP endpoints as a Retrofit service interface; each method returns a Call
 * that does nothing until the caller executes or enqueues it. Paths come from ReqestMethodName
 * constants and are resolved against the base URL of the Retrofit instance that creates this
 * interface. Form-encoded POSTs send every map entry as a form field, and methods with an
 * authToken parameter put that string in the Authorization header. Each Call's response body is
 * converted into the declared response model class.
 */
package www.yolla.tr.api;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

import www.yolla.tr.responseModel.AdListingResponseModel;
import www.yolla.tr.responseModel.CityListResponseModel;
import www.yolla.tr.responseModel.CommonResponse;
import www.yolla.tr.responseModel.DeletePlaceResponseModel;
import www.yolla.tr.responseModel.EditPlaceResponseModel;
import www.yolla.tr.responseModel.EditProfileResponseModel;
import www.yolla.tr.responseModel.ForgotpasswordResponseModel;
import www.yolla.tr.responseModel.GetTotalCountResponseModel;
import www.yolla.tr.responseModel.LoaderListResponseModel;
import www.yolla.tr.responseModel.LoginResponseModel;
import www.yolla.tr.responseModel.LogoutResponseModel;
import www.yolla.tr.responseModel.PlaceAdResponseModel;
import www.yolla.tr.responseModel.ProviderListResponseModel;
import www.yolla.tr.responseModel.RegistrationResponseModel;
import www.yolla.tr.responseModel.RenewSubResponseModel;
import www.yolla.tr.responseModel.ResendOTPResponseModel;
import www.yolla.tr.responseModel.ResetPasswordResponse;
import www.yolla.tr.responseModel.SendOTPResponseModel;
import www.yolla.tr.responseModel.TotalOfCityResponseModel;
import www.yolla.tr.responseModel.TruckListResponseModel;
import www.yolla.tr.responseModel.TrucklistInfoResponseModel;
import www.yolla.tr.responseModel.VerifyUserResponseModel;

public interface ApiInterface {

    @FormUrlEncoded
    @POST(ReqestMethodName.LOGIN)
    Call<LoginResponseModel> login(@FieldMap HashMap<String, String> map);

    /**
     * Takes no parameters, so the request is a plain GET to the city list path.
     */
    @GET(ReqestMethodName.CITY_LIST)
    Call<CityListResponseModel> getCityList();

    /**
     * The only map typed with Object values; Retrofit converts each value to a string before
     * form-encoding it.
     */
    @FormUrlEncoded
    @POST(ReqestMethodName.SIGN_UP)
    Call<RegistrationResponseModel> signup(@FieldMap HashMap<String, Object> map);

    /**
     * The token is sent as the Authorization header exactly as passed; no scheme prefix is added
     * here.
     */
    @FormUrlEncoded
    @POST(ReqestMethodName.SEARCH_LOADER)
    Call<LoaderListResponseModel> getLoaderList(@FieldMap HashMap<String, String> map,
                                                @Header("Authorization") String authToken);

    @FormUrlEncoded
    @POST(ReqestMethodName.PROVIDER_AD_LISTING)
    Call<AdListingResponseModel> getAdList(@FieldMap HashMap<String, String> map,
                                           @Header("Authorization") String authToken);

    @FormUrlEncoded
    @POST(ReqestMethodName.SEARCH_PROVIDER)
    Call<ProviderListResponseModel> getProviderList(@FieldMap HashMap<String, String> map,
                                                    @Header("Authorization") String authToken);

    /**
     * A GET whose only input is the Authorization header.
     */
    @GET(ReqestMethodName.LOG_OUT)
    Call<LogoutResponseModel> logout(@Header("Authorization") String authToken);

    /**
     * A GET with no token or query, unlike the search calls.
     */
    @GET(ReqestMethodName.GET_COUNT_TOTAL)
    Call<GetTotalCountResponseModel> getCountTotal();

    @FormUrlEncoded
    @POST(ReqestMethodName.TOTAL_OF_CITY)
    Call<TotalOfCityResponseModel> totalLoaderProviderCity(@FieldMap HashMap<String, String> map);

    @GET(ReqestMethodName.TRUCK_LIST)
    Call<TruckListResponseModel> getTruckList();

    @FormUrlEncoded
    @POST(ReqestMethodName.PLACE_AD)
    Call<PlaceAdResponseModel> placeAd(@FieldMap HashMap<String, String> map,
                                                    @Header("Authorization") String authToken);

    @FormUrlEncoded
    @POST(ReqestMethodName.FORGOT_PASSWORD)
    Call<ForgotpasswordResponseModel> forgotPassword(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST(ReqestMethodName.UPDATE_PROFILE)
    Call<EditProfileResponseModel> updateProfile(@FieldMap HashMap<String, String> map,
                                                 @Header("Authorization") String authToken);

    /**
     * Sent without an Authorization header, unlike updateProfile above.
     */
    @FormUrlEncoded
    @POST(ReqestMethodName.UPDATE_PROFILE_IMAGE)
    Call<CommonResponse> updateProfileImage(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST(ReqestMethodName.TRUCKLIST)
    Call<TrucklistInfoResponseModel> trucklistInfo(@FieldMap HashMap<String, String> map);

    /**
     * Returns RenewSubResponseModel.
     */
    @FormUrlEncoded
    @POST(ReqestMethodName.PLAN_RENEW)
    Call<RenewSubResponseModel> renewPlane(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST(ReqestMethodName.EDITPLACE)
    Call<EditPlaceResponseModel> editPlace(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST(ReqestMethodName.DELETEPLACE)
    Call<DeletePlaceResponseModel> deletePlace(@FieldMap HashMap<String, String> map);
    @FormUrlEncoded
    @POST(ReqestMethodName.VERIFY_USER)
    Call<VerifyUserResponseModel> verifyuser(@FieldMap HashMap<String, String> map);
    /**
     * Posts to the "registerphone" path, not to a path named after OTP.
     */
    @FormUrlEncoded
    @POST(ReqestMethodName.SEND_OTP)
    Call<SendOTPResponseModel> sendOTP(@FieldMap HashMap<String, String> map);
    @FormUrlEncoded
    @POST(ReqestMethodName.RESET_PASSWORD)
    Call<ResetPasswordResponse> resetPassword(@FieldMap HashMap<String, String> map);

    /**
     * Uses the same path string as resendOtpForgotPsw below, so both methods reach one endpoint
     * but parse different response models.
     */
    @FormUrlEncoded
    @POST(ReqestMethodName.RESEND_OTP)
    Call<ResendOTPResponseModel> resendOtp(@FieldMap HashMap<String, String> map);

    /**
     * validateUser, sendOTP and resendOtpForgotPsw all parse their responses as
     * SendOTPResponseModel.
     */
    @FormUrlEncoded
    @POST(ReqestMethodName.VALIDATE_USER)
    Call<SendOTPResponseModel> validateUser(@FieldMap HashMap<String, String> map);

    @FormUrlEncoded
    @POST(ReqestMethodName.RESEND_OTP_FORGOTPSW)
    Call<SendOTPResponseModel> resendOtpForgotPsw(@FieldMap HashMap<String, String> map);
}
