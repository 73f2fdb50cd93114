/**
 * Stand-in for the xUtils 2 library (not served by any registry): holds the HTTP methods that
 * HttpUtils.send accepts.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST
    }
}
