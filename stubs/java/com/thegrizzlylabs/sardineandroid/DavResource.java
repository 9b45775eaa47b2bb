/*
 * Stand-in for sardine-android's DavResource (see Sardine.java): one <response> of a WebDAV
 * multistatus answer.
 */
package com.thegrizzlylabs.sardineandroid;

import java.net.URI;
import java.util.Date;

public class DavResource {

    /** Content type the library gives a collection. */
    public static final String HTTPD_UNIX_DIRECTORY_CONTENT_TYPE = "httpd/unix-directory";
    public static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";
    public static final long DEFAULT_CONTENT_LENGTH = -1L;

    private final URI href;
    private final Date creation;
    private final Date modified;
    private final String contentType;
    private final Long contentLength;

    public DavResource(URI href, Date creation, Date modified, String contentType, Long contentLength) {
        this.href = href;
        this.creation = creation;
        this.modified = modified;
        this.contentType = contentType;
        this.contentLength = contentLength;
    }

    /** The href as the server sent it, parsed; getPath() of it is decoded. */
    public URI getHref() {
        return href;
    }

    /** Last segment of the decoded path, without a trailing "/". */
    public String getName() {
        String path = href.getPath();
        if (path == null) {
            return "";
        }
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Null when the server sent no creationdate. */
    public Date getCreation() {
        return creation;
    }

    /** Null when the server sent no getlastmodified. */
    public Date getModified() {
        return modified;
    }

    /** httpd/unix-directory for a collection. */
    public String getContentType() {
        return contentType;
    }

    /** -1 when the server sent no getcontentlength (collections). */
    public Long getContentLength() {
        return contentLength;
    }

    @Override
    public String toString() {
        return href.toString();
    }
}
