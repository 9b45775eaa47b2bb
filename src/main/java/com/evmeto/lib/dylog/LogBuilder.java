/*
 * Collects key/value pairs into a JSONObject and renders them as one JSON string for a log
 * message; put returns the builder so calls can be chained.
 */
package com.evmeto.lib.dylog;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import org.json.JSONException;
import org.json.JSONObject;

public class LogBuilder {
    public static PatchRedirect patchRedirect;
    public JSONObject json = new JSONObject();

    public String toJsonString() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patchRedirect, false, 325, new Class[0], String.class);
        if (result.isSupport) {
            return (String) result.result;
        }
        JSONObject jSONObject = this.json;
        // The json field is public and can be set to null, in which case an empty string is
        // returned.
        return jSONObject == null ? "" : jSONObject.toString();
    }

    public String value(String o) {
        return o;
    }

    public LogBuilder put(String key, Object value) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key, value}, this, patchRedirect, false, 324, new Class[]{String.class, Object.class}, LogBuilder.class);
        if (result.isSupport) {
            return (LogBuilder) result.result;
        }
        try {
            // Every value is stored as its toString text and null becomes the string "null", so
            // numbers and booleans end up quoted in the output; on a JSONException the stack trace
            // is printed and the builder is returned unchanged.
            this.json.put(key, value == null ? "null" : value.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
