/*
 * Flattens a network-request bean into a JSON string and writes it to DYLog under the tag "Net".
 * logNetwork logs the string that toJson builds. Both methods first call PatchProxy.proxy and
 * return early when its isSupport flag is set, with proxy.result in toJson.
 */
package com.evmeto.lib.dylog.log;

import com.evmeto.lib.dylog.DYLog;
import com.evmeto.lib.dylog.bean.NetworkLogBean;
import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkLog {

    public static PatchRedirect patchRedirect;

    public static final String LOG_TAG = "Net";

    @Deprecated
    public static void logNetwork(NetworkLogBean networkLogBean) {
        if (PatchProxy.proxy(new Object[]{networkLogBean}, null, patchRedirect, true, 337, new Class[]{NetworkLogBean.class}, Void.TYPE).isSupport) {
            return;
        }
        DYLog.info(LOG_TAG, toJson(networkLogBean));
    }

    public static String toJson(NetworkLogBean networkLogBean) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{networkLogBean}, null, patchRedirect, true, 336, new Class[]{NetworkLogBean.class}, String.class);
        if (proxy.isSupport) {
            return (String) proxy.result;
        }
        JSONObject jsonObject = new JSONObject();
        // All nineteen puts share one try, so an exception skips every later field and the partial
        // object is still returned silently. A null bean throws on the first field read.
        try {
            jsonObject.put("callTime", networkLogBean.callTime);
            jsonObject.put("callStartTime", networkLogBean.callStartTime);
            // Some JSON keys differ from the bean field names: dnsTime becomes "DNSTime", tcpTime
            // "TCPTime", tlsTime "TLSTime", connectIp "connectIP" and locDns "locDNS". Anyone
            // reading these logs must use the JSON keys.
            jsonObject.put("DNSTime", networkLogBean.dnsTime);
            jsonObject.put("TCPTime", networkLogBean.tcpTime);
            jsonObject.put("TLSTime", networkLogBean.tlsTime);
            jsonObject.put("requestTime", networkLogBean.requestTime);
            jsonObject.put("responseTime", networkLogBean.responseTime);
            jsonObject.put("cdn", networkLogBean.cdn);
            jsonObject.put("networkType", networkLogBean.networkType);
            jsonObject.put("url", networkLogBean.url);
            jsonObject.put("code", networkLogBean.code);
            jsonObject.put("error", networkLogBean.error);
            jsonObject.put("operator", networkLogBean.operator);
            jsonObject.put("ip", networkLogBean.ip);
            jsonObject.put("requestHeader", networkLogBean.requestHeader);
            jsonObject.put("responseHeader", networkLogBean.responseHeader);
            jsonObject.put("connectIP", networkLogBean.connectIp);
            jsonObject.put("locDNS", networkLogBean.locDns);
            jsonObject.put("requestBodyLength", networkLogBean.requestBodyLength);
        } catch (JSONException ignored) {
        }
        return jsonObject.toString();
    }
}
