/*
 * Declares the backend endpoints as Retrofit calls. Each one is a form-encoded POST to a path
 * relative to the client's base URL, with every map entry sent as one form field. Several
 * endpoints share a response model: signup, login and logout all return DataModel, and forgot
 * password and payment email both return ForgotPasswordModel.
 */
package retrofit;

import java.util.HashMap;

import model.ActivationModel;
import model.CheckBlokedDeviceModel;
import model.DataModel;
import model.ForgotPasswordModel;
import model.FreeTrialModel;
import model.PaymentDetailModel;
import model.UserCheckModel;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiInterface {

    /**
     * The map's keys become the form field names and its values their values.
     */
    @FormUrlEncoded
    @POST("user/register")
    Call<DataModel> signupApi(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("user/check_blocked_device")
    Call<CheckBlokedDeviceModel> checkBlockDevice(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("user/login")
    Call<DataModel> signinApi(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("user/activate_app")
    Call<ActivationModel> activateKey(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("user/forgot_password")
    Call<ForgotPasswordModel> forgotPasswordApi(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("user/free_trial")
    Call<FreeTrialModel> checkDays(@FieldMap HashMap<String, String> param);

    /**
     * The response is parsed into UserCheckModel, with its nested data object holding payment
     * status, activation flag and trial days left.
     */
    @FormUrlEncoded
    @POST("user/check_user")
    Call<UserCheckModel> userCheckApi(@FieldMap HashMap<String, String> param);

    /**
     * Reuses the forgot-password response model, so both calls read the same fields.
     */
    @FormUrlEncoded
    @POST("user/checkPayment")
    Call<ForgotPasswordModel> paymentEmailApi(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("user/updatePaymentStatus")
    Call<PaymentDetailModel> paymentDetailApi(@FieldMap HashMap<String, String> param);

    @FormUrlEncoded
    @POST("user/logout")
    Call<DataModel> logoutApi(@FieldMap HashMap<String, String> param);

}
