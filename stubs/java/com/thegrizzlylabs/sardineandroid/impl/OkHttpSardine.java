/*
 * Stand-in for sardine-android's OkHttpSardine (see ../Sardine.java): WebDAV over okhttp.
 * PROPFIND answers (207 Multi-Status) are parsed with the platform's DOM parser.
 */
package com.thegrizzlylabs.sardineandroid.impl;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpSardine implements Sardine {

    private static final String DAV = "DAV:";
    private static final MediaType XML = MediaType.parse("text/xml; charset=utf-8");
    private static final String ALLPROP = "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>";
    private static final String PROPNAME = "<?xml version=\"1.0\" encoding=\"utf-8\"?><D:propfind xmlns:D=\"DAV:\"><D:propname/></D:propfind>";
    /** Date forms seen in creationdate (ISO 8601) and getlastmodified (RFC 1123). */
    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "EEE, dd MMM yyyy HH:mm:ss zzz", "EEEE, dd-MMM-yy HH:mm:ss zzz"};

    private OkHttpClient client;
    private String username;
    private String password;
    private boolean preemptive;

    public OkHttpSardine() {
        this(new OkHttpClient());
    }

    public OkHttpSardine(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public void setCredentials(String username, String password, boolean isPreemptive) {
        boolean first = this.username == null && this.password == null;
        this.username = username == null ? "" : username;
        this.password = password == null ? "" : password;
        this.preemptive = isPreemptive;
        if (first) {
            // One interceptor and one authenticator read the fields, so later calls only replace
            // the credentials.
            client = client.newBuilder()
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        if (preemptive && hasCredentials() && request.header("Authorization") == null) {
                            request = request.newBuilder().header("Authorization", basic()).build();
                        }
                        return chain.proceed(request);
                    })
                    .authenticator((route, response) -> {
                        // Gives up when these credentials were already refused.
                        if (!hasCredentials() || basic().equals(response.request().header("Authorization"))) {
                            return null;
                        }
                        return response.request().newBuilder().header("Authorization", basic()).build();
                    })
                    .build();
        }
    }

    /** With neither a user name nor a password, requests go without an Authorization header. */
    private boolean hasCredentials() {
        return !(username == null || username.isEmpty()) || !(password == null || password.isEmpty());
    }

    private String basic() {
        return Credentials.basic(username, password);
    }

    @Override
    public List<DavResource> list(String url) throws IOException {
        return list(url, 1, true);
    }

    @Override
    public List<DavResource> list(String url, int depth, boolean allProp) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .header("Depth", depth < 0 ? "infinity" : String.valueOf(depth))
                .method("PROPFIND", RequestBody.create(XML, allProp ? ALLPROP : PROPNAME))
                .build();
        try (Response response = client.newCall(request).execute()) {
            check(response);
            if (response.body() == null) {
                throw new IOException("Empty PROPFIND response");
            }
            return parseMultistatus(response.body().byteStream());
        }
    }

    @Override
    public boolean exists(String url) throws IOException {
        Request request = new Request.Builder().url(url).head().build();
        try (Response response = client.newCall(request).execute()) {
            if (response.code() == 404) {
                return false;
            }
            check(response);
            return true;
        }
    }

    private static void check(Response response) throws IOException {
        if (!response.isSuccessful()) {
            // A failed status gives a plain IOException here; the library throws its
            // SardineException, an IOException that also carries the status code.
            throw new IOException("Unexpected response (" + response.code() + " " + response.message() + ")");
        }
    }

    private static List<DavResource> parseMultistatus(InputStream in) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException("Invalid multistatus response: " + e.getMessage(), e);
        }
        List<DavResource> resources = new ArrayList<>();
        NodeList responses = document.getElementsByTagNameNS(DAV, "response");
        for (int i = 0; i < responses.getLength(); i++) {
            Element response = (Element) responses.item(i);
            String href = text(response, "href");
            if (href == null) {
                continue;
            }
            boolean collection = response.getElementsByTagNameNS(DAV, "collection").getLength() > 0;
            String contentType = text(response, "getcontenttype");
            String length = text(response, "getcontentlength");
            Long contentLength = DavResource.DEFAULT_CONTENT_LENGTH;
            if (length != null && !length.isEmpty()) {
                try {
                    contentLength = Long.parseLong(length.trim());
                } catch (NumberFormatException ignored) {
                    // left at the default
                }
            }
            resources.add(new DavResource(toUri(href),
                    parseDate(text(response, "creationdate")),
                    parseDate(text(response, "getlastmodified")),
                    collection ? DavResource.HTTPD_UNIX_DIRECTORY_CONTENT_TYPE
                            : (contentType == null || contentType.isEmpty() ? DavResource.DEFAULT_CONTENT_TYPE : contentType),
                    contentLength));
        }
        return resources;
    }

    /** Text of the first DAV: element of that name under parent, or null. */
    private static String text(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagNameNS(DAV, name);
        if (nodes.getLength() == 0) {
            return null;
        }
        Node node = nodes.item(0);
        String value = node.getTextContent();
        return value == null ? null : value.trim();
    }

    /** An href holding unescaped spaces is escaped once more before it is given up. */
    private static URI toUri(String href) throws IOException {
        try {
            return new URI(href);
        } catch (URISyntaxException e) {
            try {
                return new URI(href.replace(" ", "%20"));
            } catch (URISyntaxException e2) {
                throw new IOException("Invalid href " + href, e2);
            }
        }
    }

    private static Date parseDate(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (String pattern : DATE_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                return format.parse(value);
            } catch (ParseException ignored) {
                // next form
            }
        }
        return null;
    }
}
