package com.dalroro.sdk.bridge.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.sdk.net.ServiceGenerator;
import com.evmeto.sdk.net.callback.APISubscriber;

import java.util.Map;

import rx.Subscriber;

/**
 * Helpers that send front-end GET/POST requests through {@link FrontEndApi}.
 *
 * @see FrontEndApi
 */
public class FrontEndNetWorkUtils {

    /**
     * Sends a request. It is a POST when the method is "post" (any case) or form fields are given,
     * otherwise a GET. When a domain is given it is added to the query as "host".
     * @see FrontEndNetWorkUtils#getWithHeaders(java.lang.String, java.lang.String, java.util.Map, java.util.Map, com.evmeto.sdk.net.callback.APISubscriber)
     * @see FrontEndNetWorkUtils#getWithHeadersAlt(java.lang.String, java.lang.String, java.util.Map, java.util.Map, com.evmeto.sdk.net.callback.APISubscriber)
     * @see FrontEndNetWorkUtils#postWithHeaders(java.lang.String, java.lang.String, java.util.Map, java.util.Map, java.util.Map, rx.Subscriber)
     * @see FrontEndNetWorkUtils#postWithHeadersAlt(java.lang.String, java.lang.String, java.util.Map, java.util.Map, java.util.Map, rx.Subscriber)
     */
    public static void sendRequest(String method, String defDomain, String domain, String suffix, Map<String, Object> get, Map<String, Object> post, Map<String, Object> head, APISubscriber<String> callback) {
        // Static patch hook: a supporting patch replaces the whole call. The same guard opens each
        // method below.
        if (PatchProxy.proxy(new Object[]{method, defDomain, domain, suffix, get, post, head, callback}, null, patchRedirect, true, 4038, new Class[]{String.class, String.class, String.class, String.class, Map.class, Map.class, Map.class, APISubscriber.class}, Void.TYPE).isSupport) {
            return;
        }
        // A non-empty post map forces a POST whatever the method says. For example, method "GET"
        // with post {a=1} sends a POST, and method null with an empty post map sends a GET.
        boolean isPost = (!TextUtils.isEmpty(method) && TextUtils.equals(method.toLowerCase(), METHOD_POST)) || (post != null && !post.isEmpty());
        // With a null or empty domain, the default service is used and the get map is left
        // unchanged.
        if (TextUtils.isEmpty(domain)) {
            if (isPost) {
                postWithHeadersAlt(defDomain, suffix, get, post, head, callback);
            } else {
                getWithHeadersAlt(defDomain, suffix, get, head, callback);
            }
            return;
        }
        // This writes into the caller's map and replaces any existing "host" entry. Here get must
        // be non-null and modifiable, so a map from Collections.emptyMap() would fail.
        get.put("host", domain);
        if (isPost) {
            postWithHeaders(defDomain, suffix, get, post, head, callback);
        } else {
            getWithHeaders(defDomain, suffix, get, head, callback);
        }
    }



    @NonNull
    public static String resolveUrl(String suffix, String domain) {
        return suffix;
    }

    /**
     * GET through the default service.
     */
    public static void getWithHeadersAlt(String defDomain, String suffix, Map<String, Object> srcMap, Map<String, Object> header, APISubscriber<String> callback) {
        // Default service. Any "host" query key here comes from the caller, since sendRequest adds
        // none on this path.
        if (PatchProxy.proxy(new Object[]{defDomain, suffix, srcMap, header, callback}, null, patchRedirect, true, 4042, new Class[]{String.class, String.class, Map.class, Map.class, APISubscriber.class}, Void.TYPE).isSupport) {
            return;
        }
        ServiceGenerator.createService(FrontEndApi.class).getWithHeaders(resolveUrl(suffix, defDomain), srcMap, header).subscribe(callback);
    }

    /**
     * POST through the default service.
     */
    public static void postWithHeadersAlt(String defDomain, String suffix, Map<String, Object> srcMap, Map<String, Object> formMap, Map<String, Object> header, Subscriber<String> callback) {
        if (PatchProxy.proxy(new Object[]{defDomain, suffix, srcMap, formMap, header, callback}, null, patchRedirect, true, 4040, new Class[]{String.class, String.class, Map.class, Map.class, Map.class, Subscriber.class}, Void.TYPE).isSupport) {
            return;
        }
        ServiceGenerator.createService(FrontEndApi.class).postFormWithHeaders(resolveUrl(suffix, defDomain), srcMap, formMap, header).subscribe(callback);
    }

    /**
     * GET through the service used when a host is given.
     */
    public static void getWithHeaders(String defDomain, String suffix, Map<String, Object> srcMap, Map<String, Object> header, APISubscriber<String> callback) {
        if (PatchProxy.proxy(new Object[]{defDomain, suffix, srcMap, header, callback}, null, patchRedirect, true, 4041, new Class[]{String.class, String.class, Map.class, Map.class, APISubscriber.class}, Void.TYPE).isSupport) {
            return;
        }
        // Host service. sendRequest calls this after putting "host" into the query map.
        ServiceGenerator.createHostService(FrontEndApi.class).getWithHeaders(resolveUrl(suffix, defDomain), srcMap, header).subscribe(callback);
    }


    /**
     * POST through the service used when a host is given.
     */
    public static void postWithHeaders(String defDomain, String suffix, Map<String, Object> srcMap, Map<String, Object> formMap, Map<String, Object> header, Subscriber<String> callback) {
        if (PatchProxy.proxy(new Object[]{defDomain, suffix, srcMap, formMap, header, callback}, null, patchRedirect, true, 4039, new Class[]{String.class, String.class, Map.class, Map.class, Map.class, Subscriber.class}, Void.TYPE).isSupport) {
            return;
        }
        ServiceGenerator.createHostService(FrontEndApi.class).postFormWithHeaders(resolveUrl(suffix, defDomain), srcMap, formMap, header).subscribe(callback);
    }


    /**
     * Compared with the lower-cased method, so this value must stay lowercase.
     */
    public static final String METHOD_POST = "post";

    /* 补丁 */
    public static PatchRedirect patchRedirect;

    //-----------------------------------------------------------------------


    public static final String MODE_NONE = "0";
    public static final String MODE_ONE = "1";
    public static final String MODE_TWO = "2";

}
