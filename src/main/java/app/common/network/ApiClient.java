/*
 * Serves as the single source of the app's Retrofit services. Callers chain setBaseUrl, and
 * setResponseParser if needed, on the shared instance, then call create. The base URL stays for
 * every later service, while the parser is consumed by the next create. A service method returning
 * LiveData<ApiResponse<T>> runs its request on first observation, and the outcome is posted to
 * that LiveData.
 */
package app.common.network;

import android.arch.lifecycle.LiveData;

import app.common.network.parser.ResponseParser;
import app.lib.json.SerializerFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.atomic.AtomicBoolean;

import lib.net.HostRedirectInterceptor;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the app's Retrofit services. Every request goes through the host setting
 * (HostRedirectInterceptor). A parser that was set reads the replies of the next service made, and
 * only that one; otherwise String replies are read as text and the rest by the shared Gson.
 */
public class ApiClient {

    private static ApiClient instance;

    /**
     * One OkHttpClient is shared by every service this instance creates.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new HostRedirectInterceptor())
            .build();
    private ResponseParser<?> responseParser;
    private String baseUrl;

    /**
     * The instance is made lazily on the first call; synchronized makes concurrent first calls get
     * the same instance.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public ApiClient setResponseParser(ResponseParser<?> responseParser) {
        this.responseParser = responseParser;
        return this;
    }

    public ApiClient setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public <T> T create(Class<T> service) {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(new LiveDataCallAdapterFactory());
        // Taking the parser and clearing the field in one step is what makes it apply to this
        // service only.
        ResponseParser<?> parser = responseParser;
        responseParser = null;
        if (parser != null) {
            // This factory is added first and answers every response type, so while a parser is
            // set the scalar and Gson converters below are never reached for responses.
            builder.addConverterFactory(new Converter.Factory() {
                @Override
                public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                    return parser::parse;
                }
            });
        }
        // Without a parser, Retrofit asks the scalars converter first, which handles String and
        // primitives, and Gson takes every other type.
        return builder.addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(SerializerFactory.getGson()))
                .build()
                .create(service);
    }

    /**
     * LiveData<ApiResponse<T>>: the request runs once the LiveData is first observed, and its
     * outcome is posted to it.
     */
    private static class LiveDataCallAdapterFactory extends CallAdapter.Factory {

        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null lets Retrofit try other adapters for return types that are not
            // LiveData.
            if (getRawType(returnType) != LiveData.class) {
                return null;
            }
            // Unwraps two levels: for LiveData<ApiResponse<Folder>>, wrapped is
            // ApiResponse<Folder> and body is Folder, the type the converter parses. Both levels
            // must be parameterized types.
            Type wrapped = getParameterUpperBound(0, (ParameterizedType) returnType);
            Type body = getParameterUpperBound(0, (ParameterizedType) wrapped);
            return new CallAdapter<Object, LiveData<ApiResponse<Object>>>() {
                @Override
                public Type responseType() {
                    return body;
                }

                @Override
                public LiveData<ApiResponse<Object>> adapt(Call<Object> call) {
                    return new LiveData<ApiResponse<Object>>() {
                        final AtomicBoolean started = new AtomicBoolean();

                        @Override
                        protected void onActive() {
                            // The flag keeps the call from being enqueued again when the LiveData
                            // goes inactive and then active once more; a Retrofit Call can run
                            // only once.
                            if (started.compareAndSet(false, true)) {
                                call.enqueue(new Callback<Object>() {
                                    @Override
                                    public void onResponse(Call<Object> call, Response<Object> response) {
                                        // postValue hands the value to the main thread, which is
                                        // why callers idle the main looper. A non-2xx reply
                                        // becomes a failure such as HTTP 404 Not Found.
                                        postValue(response.isSuccessful() ? ApiResponse.success(response.body())
                                                : ApiResponse.failure("HTTP " + response.code() + " " + response.message()));
                                    }

                                    @Override
                                    public void onFailure(Call<Object> call, Throwable t) {
                                        // Network errors and body conversion errors land here,
                                        // reported as the throwable's toString.
                                        postValue(ApiResponse.failure(t.toString()));
                                    }
                                });
                            }
                        }
                    };
                }
            };
        }
    }
}
