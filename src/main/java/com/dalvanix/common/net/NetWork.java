package com.dalvanix.common.net;

import android.content.Context;

import com.dalvanix.common.R;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit/OkHttp client. Every request gets the extra headers set so far, and its
 * "urlname" header (app, config, nms) picks the host the request goes to.
 */
public class NetWork {

    public static final String URL_NAME = "urlname";
    private static volatile NetWork sInstance;
    private static String sBaseUrl = "http://127.0.0.1:18360/";

    private final Map<String, String> extraHeaders = new ConcurrentHashMap<>();
    private final Map<String, HttpUrl> hosts = new ConcurrentHashMap<>();
    private final Retrofit retrofit;

    /**
     * Reads the backend address from R.string.api_base_url; all three url names map to it. A later
     * init keeps the client (and services made from it) and only moves the hosts.
     */
    public static void init(Context context) {
        sBaseUrl = context.getString(R.string.api_base_url);
        get().setHosts(HttpUrl.get(sBaseUrl));
    }

    public static NetWork get() {
        if (sInstance == null) {
            synchronized (NetWork.class) {
                if (sInstance == null) {
                    sInstance = new NetWork(sBaseUrl);
                }
            }
        }
        return sInstance;
    }

    private NetWork(String baseUrl) {
        HttpUrl base = HttpUrl.get(baseUrl);
        setHosts(base);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request.Builder builder = request.newBuilder();
                for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
                String urlName = request.header(URL_NAME);
                if (urlName != null) {
                    builder.removeHeader(URL_NAME);
                    HttpUrl host = hosts.get(urlName);
                    if (host != null) {
                        builder.url(request.url().newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build());
                    }
                }
                return chain.proceed(builder.build());
            }
        }).build();
        retrofit = new Retrofit.Builder().baseUrl(base).client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private void setHosts(HttpUrl base) {
        hosts.put("app", base);
        hosts.put("config", base);
        hosts.put("nms", base);
    }

    /**
     * Sets or replaces a header sent with every later request; a null value removes it.
     */
    public void addExtraMoreHeaders(String name, String value) {
        if (value == null) {
            extraHeaders.remove(name);
        } else {
            extraHeaders.put(name, value);
        }
    }

    public void clearExtraMoreHeaders(String name) {
        extraHeaders.remove(name);
    }

    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }
}
