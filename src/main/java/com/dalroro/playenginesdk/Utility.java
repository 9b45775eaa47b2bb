/*
 * Rebuilds a URL string with its user name, password and each path segment passed through the
 * native encoder, while scheme, host, port, query and fragment are copied unchanged; a patch proxy
 * may supply the result first.
 */
package com.dalroro.playenginesdk;

import android.text.TextUtils;

import com.evmeto.lib.huskar.base.PatchRedirect;
import com.evmeto.lib.huskar.core.PatchProxy;
import com.evmeto.lib.huskar.core.PatchProxyResult;

import java.net.URL;

public class Utility {

  public static PatchRedirect patch$Redirect;

  public static native String nativeUrlEncode(String params);

  /**
   * Percent-encodes the user info and each path segment of the given URL.
   * On failure returns whatever has been built so far (the input if parsing failed).
   */
  public static String UrlEncodePath(String url) {
    // When the proxy reports support, its result replaces the whole method body.
    PatchProxyResult result = PatchProxy.proxy(new Object[]{url}, null, patch$Redirect, true, 7866,
        new Class[]{String.class}, String.class);
    if (result.isSupport) {
      return (String) result.result;
    }

    String encodedUrl = url;

    try {

      URL delegate = new URL(url);

      String protocol = delegate.getProtocol();
      String auth = delegate.getAuthority();
      String path = delegate.getPath();
      String query = delegate.getQuery();
      String ref = delegate.getRef();

      encodedUrl = protocol + "://";

      // lastIndexOf keeps any earlier '@' inside the user info; a result of 0 (empty user info) or
      // -1 copies the authority unchanged.
      int indexOfUsername = auth.lastIndexOf('@');
      if (indexOfUsername > 0) {
        String userInfo = auth.substring(0, indexOfUsername);
        String hostport = auth.substring(indexOfUsername + 1);
        int indexOfPassword = userInfo.lastIndexOf(':');
        if (indexOfPassword > 0) {
          String name = userInfo.substring(0, indexOfPassword);
          String password = userInfo.substring(indexOfPassword + 1);
          encodedUrl += nativeUrlEncode(name) + ":" + nativeUrlEncode(password);
        } else {
          encodedUrl += nativeUrlEncode(userInfo);
        }
        encodedUrl += "@" + hostport;
      } else {
        encodedUrl += auth;
      }

      if (path != null) {
        // Empty segments are skipped, so the path "/a//b/" is rebuilt as "/a/b", losing the
        // doubled and trailing slashes.
        TextUtils.StringSplitter spliter = new TextUtils.SimpleStringSplitter('/');
        spliter.setString(path);
        for (String iter : spliter) {
          if (!iter.isEmpty()) {
            encodedUrl += "/" + nativeUrlEncode(iter);
          }
        }
      }

      // Query and fragment are appended as given, not passed to the encoder.
      if (query != null) {
        encodedUrl += "?" + query;
      }

      if (ref != null) {
        encodedUrl += "#" + ref;
      }

      return encodedUrl;

    } catch (Exception err) {
    }
    return encodedUrl;
  }
}
