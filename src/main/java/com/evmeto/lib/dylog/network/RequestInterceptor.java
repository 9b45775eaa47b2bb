/*
 * Adds signing and device headers to every outgoing OkHttp request. intercept picks a timestamp
 * and builds an "auth" value. To do that, buildAuthToken collects the request's query parameters
 * and form fields, turns the URL path into a prefix, and passes both to MakeUrlClient through
 * buildSignedUrl. intercept then rebuilds the request with client_sys=android in the query and
 * headers for device, aid, channel, user agent, time and auth. Each method first calls
 * PatchProxy.proxy with its arguments and an index; when the result has isSupport set, that result
 * is returned and the body is skipped.
 */
package com.evmeto.lib.dylog.network;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.dylog.encryption.DYLogEncryptionUtils;
import com.evmeto.lib.http.MakeUrlClient;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;
import com.evmeto.lib.utils.DYAppUtils;
import com.evmeto.lib.utils.DYManifestUtil;
import com.evmeto.lib.utils.DYUUIDUtils;
import com.orhanobut.logger.MasterLog;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * @Description: 请求拦截器(自动拼接header)
 */
public class RequestInterceptor implements Interceptor {
    /**
     * Static, so one value is shared by every instance and passed to each PatchProxy.proxy call in
     * this class.
     */
    public static PatchRedirect patchRedirect;

    /**
     * Mutates the caller's params map by putting aid, client_sys and time into it, overwriting any
     * query parameter of the same name. Keys and values are copied into parallel arrays in the
     * map's iteration order, and form fields are copied the same way. When formParams is null or
     * empty, both form arrays stay null.
     */
    private String buildSignedUrl(Context context, String path, Map<String, String> params, Map<String, String> formParams, String timeStamp) {
        // The whole build runs under this instance's lock, so concurrent requests through one
        // interceptor sign one at a time.
        synchronized (this) {
            PatchRedirect patch = patchRedirect;
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{context, path, params, formParams, timeStamp}, this, patch, false, 362, new Class[]{Context.class, String.class, Map.class, Map.class, String.class}, String.class);
            if (proxy.isSupport) {
                return (String) proxy.result;
            }
            // A null map is replaced by an empty one so the three fixed entries can still be
            // added.
            if (params == null) {
                params = new HashMap<>();
            }
            //填充aid, client_sys, time参数
            params.put("aid", DYLogEncryptionUtils.getAid());
            params.put("client_sys", DYLogEncryptionUtils.clientSys);
            params.put("time", timeStamp);
            String[] keys = new String[params.size()];
            String[] values = new String[params.size()];
            int i = 0;
            Set<String> keySet = params.keySet();
            Iterator<String> it = keySet.iterator();
            while (it.hasNext()) {
                keys[i] = it.next();
                values[i] = params.get(keys[i]);
                i++;
            }
            String[] formKeys = null;
            String[] formValues = null;
            if (formParams != null && formParams.size() > 0) {
                formKeys = new String[formParams.size()];
                formValues = new String[formParams.size()];
                int j = 0;
                Iterator<String> it2 = formParams.keySet().iterator();
                while (it2.hasNext()) {
                    formKeys[j] = it2.next();
                    formValues[j] = formParams.get(formKeys[j]);
                    j++;
                }
            }
            // The path prefix, both array pairs and the sign key from DYLogEncryptionUtils go to
            // MakeUrlClient; its returned string becomes the auth header unchanged.
            return MakeUrlClient.getInstance().makeUrl(context, path, keys, values, formKeys, formValues, DYLogEncryptionUtils.getSignKey(), 1);
        }
    }

    /**
     * Works on the request as received, before intercept appends client_sys=android, so that query
     * value is not among the collected parameters. Fresh maps are used, so buildSignedUrl's
     * additions never reach the request itself.
     */
    private String buildAuthToken(Request request, String timeStamp) {
        PatchRedirect patch = patchRedirect;
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{request, timeStamp}, this, patch, false, 356, new Class[]{Request.class, String.class}, String.class);
        if (proxy.isSupport) {
            return (String) proxy.result;
        }
        Map<String, String> queryParamsTem = new HashMap<>();
        Map<String, String> formParamsTem = new HashMap<>();
        collectQueryParams(request, queryParamsTem);
        collectFormParams(request, formParamsTem);

        // Example: segments [api, log] give "api/log/", and replacing the final slash yields
        // "api/log?". An empty segment list leaves an empty prefix.
        StringBuilder urlPath = new StringBuilder();
        List<String> pathSegments = request.url().pathSegments();
        for (String segment : pathSegments) {
            urlPath.append(segment).append("/");
        }
        if (urlPath.length() != 0) {
            urlPath.replace(urlPath.length() - 1, urlPath.length(), "?");
        }
        return buildSignedUrl(DYEnvConfig.application, urlPath.toString(), queryParamsTem, formParamsTem, timeStamp);
    }

    /**
     * Example: uuid "abc" and version "1.2.3" give "abc|v1.2.3", which is then Base64 encoded.
     * Flag 2 is Base64.NO_WRAP, so the header value contains no line breaks.
     */
    private String getDeviceHeader() {
        PatchRedirect patch = patchRedirect;
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patch, false, 359, new Class[0], String.class);
        if (proxy.isSupport) {
            return (String) proxy.result;
        }
        String deviceInfoTem = DYUUIDUtils.getUuid() + "|" + "v" + DYAppUtils.getVersionName();
        return new String(Base64.encode(deviceInfoTem.getBytes(), 2));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        PatchRedirect patch = patchRedirect;
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{chain}, this, patch, false, 354, new Class[]{Chain.class}, Response.class);
        if (proxy.isSupport) {
            return (Response) proxy.result;
        }
        // Uses the init callback's expire time when it is non-zero, otherwise the current Unix
        // time in seconds. The same string is signed and sent as the "time" header, so the two
        // agree.
        String time = String.valueOf(DYLog.getInitCallback().getExpireTime() == 0 ? System.currentTimeMillis() / 1000 : DYLog.getInitCallback().getExpireTime());

        Request request = chain.request();
        // addQueryParameter appends, so a request that already has client_sys ends up carrying two
        // values.
        HttpUrl httpUrl = request.url().newBuilder()
                .addQueryParameter("client_sys", "android")
                .build();

        // Must use the original request, which still holds the unmodified URL at this point.
        String authUrl = buildAuthToken(request, time);

        // addHeader keeps any existing header of the same name next to the new one rather than
        // replacing it.
        request = request.newBuilder()
                .url(httpUrl)
                .addHeader("User-Device", getDeviceHeader())
                .addHeader("aid", "android1")
                .addHeader("channel", DYManifestUtil.getChannelCode())
                .addHeader("User-Agent", getUserAgent())
                .addHeader("time", time)
                .addHeader("auth", authUrl)
                .build();

        return chain.proceed(request);
    }


    /**
     * queryParameter returns the first value for a name, so a repeated query name contributes only
     * its first value.
     */
    private void collectQueryParams(Request request, Map<String, String> paramHashMap) {
        PatchRedirect patch = patchRedirect;
        if (PatchProxy.proxy(new Object[]{request, paramHashMap}, this, patch, false, 357, new Class[]{Request.class, Map.class}, Void.TYPE).isSupport) {
            return;
        }
        HttpUrl httpUrl = request.url();
        if (httpUrl != null) {
            Set<String> set = httpUrl.queryParameterNames();
            for (String name : set) {
                paramHashMap.put(name, httpUrl.queryParameter(name));
            }
        }
    }

    /**
     * FormBody fields are copied in order, so a repeated name keeps its last value. For
     * MultipartBody, only parts accepted by isFormMediaType whose Content-Disposition contains
     * "form-data; name=" are considered. Parts with no parsed name or no value are skipped. Any
     * other body type adds nothing.
     */
    private void collectFormParams(Request request, Map<String, String> paramHashMap) {
        PatchRedirect patch = patchRedirect;
        if (PatchProxy.proxy(new Object[]{request, paramHashMap}, this, patch, false, 358, new Class[]{Request.class, Map.class}, Void.TYPE).isSupport) {
            return;
        }
        RequestBody requestBody = request.body();
        if (requestBody != null) {
            if (requestBody instanceof FormBody) {
                FormBody formBody = (FormBody) requestBody;
                int n = formBody.size();
                for (int i = 0; i < n; ++i) {
                    String name = formBody.name(i);
                    String value = formBody.value(i);
                    paramHashMap.put(name, value);
                }
            } else {
                if (requestBody instanceof MultipartBody) {
                    MultipartBody multipartBody = (MultipartBody) requestBody;
                    List<MultipartBody.Part> partList = multipartBody.parts();
                    if (partList != null && partList.size() > 0) {
                        for (MultipartBody.Part part : partList) {
                            if (isFormMediaType(part.body().contentType())) {
                                String name = null;
                                String contentDisposition = part.headers() == null ? null : part.headers().get("Content-Disposition");
                                if (contentDisposition != null && contentDisposition.contains("form-data; name=")) {
                                    name = parseFormFieldName(contentDisposition);
                                }
                                if (name == null) {
                                    continue;
                                }
                                String value = getPartValue(part);
                                if (value == null) {
                                    continue;
                                }
                                paramHashMap.put(name, value);
                            }
                        }
                    }
                }
            }
        }
    }

    private String getPartValue(MultipartBody.Part part) {
        return null;
    }

    /**
     * Takes the text after the first "=" and drops its first and last characters. Example:
     * form-data; name="foo" splits into form-data; name and "foo", and substring(1, 4) yields foo.
     * A header with no "=" returns null.
     */
    private String parseFormFieldName(String contentDisposition) {
        PatchRedirect patch = patchRedirect;
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{contentDisposition}, this, patch, false, 360, new Class[]{String.class}, String.class);
        if (proxy.isSupport) {
            return (String) proxy.result;
        }
        String[] split = contentDisposition.split("=");
        String name = (split.length > 1) ? split[1] : null;
        String str = null;
        if (name != null && name.length() > 0) {
            // strip the surrounding quotes
            int len = name.length() - 1;
            // The quoted value needs at least three characters, so empty quotes "" give len 1 and
            // return null.
            if (len > 1) {
                str = name.substring(1, len);
            }
            return str;
        }
        return null;
    }

    /**
     * A part with no content type counts as form data. Otherwise the subtype must contain "form",
     * so multipart/form-data and x-www-form-urlencoded pass while text/plain does not.
     */
    private boolean isFormMediaType(MediaType mimeType) {
        PatchRedirect patch = patchRedirect;
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{mimeType}, this, patch, false, 361, new Class[]{MediaType.class}, Boolean.TYPE);
        if (proxy.isSupport) {
            return ((Boolean) proxy.result).booleanValue();
        }
        return mimeType == null || (mimeType.subtype() != null && mimeType.subtype().contains("form"));
    }

    /**
     * Example: model "Pixel 5", release "11" and version "1.2.3" give android/1.2.3 (android 11; ;
     * Pixel+5), since URLEncoder turns spaces into plus signs. If either encoding throws, the
     * exception is logged and that slot is left empty.
     */
    private String getUserAgent() {
        PatchRedirect patch = patchRedirect;
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, patch, false, 355, new Class[0], String.class);
        if (proxy.isSupport) {
            return (String) proxy.result;
        }
        String device;
        String os;
        try {
            device = URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (Exception e) {
            MasterLog.i(e);
            device = "";
        }
        try {
            os = URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");
        } catch (Exception e) {
            MasterLog.i(e);
            os = "";
        }
        return "android/" + DYAppUtils.getVersionName() + " (android " + os + "; ; " + device + ")";
    }
}
