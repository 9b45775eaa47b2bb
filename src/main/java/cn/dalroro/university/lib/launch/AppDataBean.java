/*
 * Serializable holder of string launch parameters, one field per key, kept by @Keep from being
 * shrunk or renamed; every field is public and may stay null.
 */
package cn.dalroro.university.lib.launch;

import androidx.annotation.Keep;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import java.io.Serializable;

@Keep
public class AppDataBean implements Serializable {

    public static PatchRedirect patch$Redirect;

    public String route;
    public String uid; // 用户ID
    public String did; // 设备ID
    public String shareId;
    public String channel; //渠道号
    public String activityId;
    public String dressId; // 装扮ID
    public String galleryId; //作品集id
    public String contentId;

    @Override
    public String toString() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, patch$Redirect, false, 3279, new Class[0], String.class);
        if (result.isSupport) {
            return (String) result.result;
        }
        // Only seven fields are printed; dressId and galleryId are left out, and a null field
        // shows as null.
        return "AppDataBean{" +
                "route='" + route + '\'' +
                ", uid='" + uid + '\'' +
                ", did='" + did + '\'' +
                ", shareId='" + shareId + '\'' +
                ", channel='" + channel + '\'' +
                ", activityId='" + activityId + '\'' +
                ", contentId='" + contentId + '\'' +
                '}';
    }
}
