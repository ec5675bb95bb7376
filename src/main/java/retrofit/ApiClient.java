/*
 * Provides one Retrofit instance for ApiInterface, using Gson to convert responses and a base URL
 * taken from the "api.base.url" system property, with the live URL as fallback. Each call to
 * getClient builds an OkHttp client whose interceptor reads login state and saved login data from
 * Prefs on every request. The Retrofit instance, and the client it wraps, is created only on the
 * first call and returned on every later one.
 */
package retrofit;

import android.content.Context;

import common.Prefs;

import java.io.IOException;

import model.DataModel;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the shared Retrofit client; every request gets JSON/form headers,
 * and logged-in requests also carry the access token and email.
 */
public class ApiClient {

    private static Retrofit retrofit = null;

    public static final String BASE_URL_AWS="https://203.0.113.10/dev/insight_water_harmonizer/API_V1/";
    public static final String BASE_URL_LIVE="https://backend.example/dev/insight_water_harmonizer/API_V1/";
    /**
     * Read once, when the class loads, so setting the property afterwards does not change the URL.
     */
    private static final String BASE_URL = System.getProperty("api.base.url", BASE_URL_LIVE);

    public static String getBaseUrl(){
        return BASE_URL;
    }
    public static Retrofit getClient(final Context context) {

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                Request request;
                Request original = chain.request();
                // Login state is read on each request, so logging in or out takes effect on the
                // next request without rebuilding the client.
                boolean loginStatus = Prefs.with(context).getBoolean("IS_LOGGED_IN", false);
                DataModel.LoginData loginData = Prefs.with(context).getObject("DATA_MODEL", DataModel.LoginData.class);
                // Only the logged-in branch adds the Access-Token and email headers, both taken
                // from the stored LoginData.
                if(loginStatus)   {
                    request = original.newBuilder()
                            .header("Accept", "application/json")
                            .header("Content-type","application/application/x-www-form-urlencoded")
                            .header("App-Mode","live")
                            .header("platform","android")
                            .header("Accept-Charset","utf-8")
                            .header("Access-Token", loginData.getToken())
                            .header("email", loginData.getEmail())
                            .method(original.method(), original.body())
                            .build();
                }
                else {
                    // The logged-out branch sends the same fixed headers minus the token and
                    // email.
                    request = original.newBuilder()
                            .header("Accept", "application/json")
                            .header("Content-type", "application/x-www-form-urlencoded")
                            .header("App-Mode", "live")
                            .header("platform", "android")
                            .header("Accept-Charset", "utf-8")
                            .method(original.method(), original.body())
                            .build();
                }

                // Passes the rebuilt request on, keeping the original method and body set by
                // method().
                return chain.proceed(request);
            }
        });
        // Cached after the first call, so only that call's client, and the context it captured,
        // serve all requests.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
