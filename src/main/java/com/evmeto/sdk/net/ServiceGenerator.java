package com.evmeto.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.evmeto.sdk.net.converter.FastJsonConverterFactory;
import com.evmeto.sdk.user.UserInfoManager;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Date;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Makes Retrofit services on the API host (DYHostAPI.stellarApiUrl). Calls return rx Observables
 * that run on an io thread and deliver on the main thread; see FastJsonConverterFactory for how
 * answers are read. Every response's Date header sets DYNetTime, and every request to the API host
 * carries the signed-in user's access token in its "token" header.
 */
public class ServiceGenerator {

    private static OkHttpClient client;

    /**
     * Builds the shared HTTP client, with a 10 MB response cache in the app's cache folder.
     */
    public static synchronized void init(Context context) {
        client = newClient(new Cache(new File(context.getCacheDir(), "net_cache"), 10L * 1024 * 1024));
    }

    /** The shared client (built without a cache when init has not run). */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = newClient(null);
        }
        return client;
    }

    /** A service whose results are the "data" of the server's answer. */
    public static <S> S create(Class<S> serviceClass) {
        return build(getClient()).create(serviceClass);
    }

    /** The same as create. */
    public static <S> S generate(Class<S> serviceClass) {
        return create(serviceClass);
    }

    /** The same as create. */
    public static <S> S createService(Class<S> serviceClass) {
        return create(serviceClass);
    }

    /**
     * As create, but a request carrying a "host" query parameter (a host, host:port or a
     * URL) is sent to that host instead, without the parameter.
     */
    public static <S> S createHostService(Class<S> serviceClass) {
        OkHttpClient.Builder hostBuilder = getClient().newBuilder();
        hostBuilder.interceptors().add(0, chain -> {
            Request request = chain.request();
            String host = request.url().queryParameter("host");
            HttpUrl target = TextUtils.isEmpty(host) ? null
                    : HttpUrl.parse(host.contains("://") ? host : request.url().scheme() + "://" + host);
            if (target == null) {
                return chain.proceed(request);
            }
            HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host())
                    .port(target.port()).removeAllQueryParameters("host").build();
            return chain.proceed(request.newBuilder().url(url).build());
        });
        OkHttpClient hostClient = hostBuilder.build();
        return build(hostClient).create(serviceClass);
    }

    private static Retrofit build(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(DYHostAPI.stellarApiUrl + "/")
                .client(okHttpClient)
                .addConverterFactory(new FastJsonConverterFactory())
                .addCallAdapterFactory(new MainThreadCallAdapterFactory())
                .build();
    }

    private static OkHttpClient newClient(Cache cache) {
        return new OkHttpClient.Builder()
                .cache(cache)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    HttpUrl api = HttpUrl.get(DYHostAPI.stellarApiUrl);
                    String token = UserInfoManager.getInstance().getAccessToken();
                    if (TextUtils.isEmpty(token) || !request.url().host().equals(api.host()) || request.url().port() != api.port()) {
                        return chain.proceed(request);
                    }
                    return chain.proceed(request.newBuilder().header("token", token).build());
                })
                .addNetworkInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    Date date = response.headers().getDate("Date");
                    if (date != null) {
                        DYNetTime.setServerTime(date.getTime());
                    }
                    return response;
                })
                .build();
    }

    /**
     * rx Observables subscribed on an io thread and observed on the main thread.
     */
    private static class MainThreadCallAdapterFactory extends CallAdapter.Factory {

        private final CallAdapter.Factory delegate = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());

        @Override
        @SuppressWarnings("unchecked")
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            final CallAdapter<Object, Object> adapter = (CallAdapter<Object, Object>) delegate.get(returnType, annotations, retrofit);
            if (adapter == null) {
                return null;
            }
            return new CallAdapter<Object, Object>() {
                @Override
                public Type responseType() {
                    return adapter.responseType();
                }

                @Override
                public Object adapt(Call<Object> call) {
                    Object adapted = adapter.adapt(call);
                    return adapted instanceof Observable
                            ? ((Observable<?>) adapted).observeOn(AndroidSchedulers.mainThread()) : adapted;
                }
            };
        }
    }
}
