// Stand-in for the HTTP client's request builder: forUri(uri) starts it, post() makes it a POST,
// body(String) sets the JSON body, build() builds the request.
package http;

public final class RequestBuilder {
    private final String uri;
    private String method = "GET";
    private String body;

    private RequestBuilder(String uri) {
        this.uri = uri;
    }

    public static RequestBuilder forUri(String uri) {
        return new RequestBuilder(uri);
    }

    public RequestBuilder post() {
        method = "POST";
        return this;
    }

    public RequestBuilder body(String body) {
        this.body = body;
        return this;
    }

    public Request build() {
        return new Request(uri, method, body);
    }
}
