package lib.net;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The host setting: a request whose host has a system property "host.&lt;that host&gt;" (for example
 * -Dhost.todo.service.example=http://127.0.0.1:8123) goes to that address instead, path and query kept.
 */
public class HostRedirectInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String target = System.getProperty("host." + request.url().host());
        if (target == null) {
            return chain.proceed(request);
        }
        HttpUrl address = HttpUrl.get(target);
        HttpUrl url = request.url().newBuilder()
                .scheme(address.scheme())
                .host(address.host())
                .port(address.port())
                .build();
        return chain.proceed(request.newBuilder().url(url).build());
    }
}
