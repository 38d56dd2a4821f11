// Stand-in for xUtils 2.x HttpRequest (no registry serves it): only the HttpMethod names HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    private HttpRequest() {
    }

    public enum HttpMethod {
        GET, POST, PUT, DELETE, HEAD
    }
}
