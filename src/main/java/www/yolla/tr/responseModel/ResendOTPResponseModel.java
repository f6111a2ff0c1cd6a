/*
 * Reuses CommonResponse unchanged as the reply type for a resend-OTP request.
 */
package www.yolla.tr.responseModel;

public class ResendOTPResponseModel extends CommonResponse {
}
