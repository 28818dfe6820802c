package lib.net;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit for a server: replies as text, hosts sent where the host setting says
 * ({@link HostRedirectInterceptor}).
 */
public class ApiClient {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new HostRedirectInterceptor())
            .build();

    public static Retrofit getRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(CLIENT)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }
}
