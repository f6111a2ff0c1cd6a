package www.yolla.tr.api;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit ApiInterface. The base URL is the system property "api.base.url" (default
 * http://localhost:8080/); it must end with "/" because the paths in ReqestMethodName are
 * relative. The client is built again whenever the property's value changes.
 */
public class ApiClient {

    private static final String DEFAULT_BASE_URL = "http://localhost:8080/";
    private static String baseUrl;
    private static ApiInterface apiInterface;

    public static synchronized ApiInterface getClient() {
        String url = System.getProperty("api.base.url", DEFAULT_BASE_URL);
        if (apiInterface == null || !url.equals(baseUrl)) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiInterface = retrofit.create(ApiInterface.class);
            baseUrl = url;
        }
        return apiInterface;
    }
}
