// Stand-in for the HTTP client's request, built by RequestBuilder.
package http;

public final class Request {
    public final String uri;
    public final String method;
    public final String body;

    Request(String uri, String method, String body) {
        this.uri = uri;
        this.method = method;
        this.body = body;
    }
}
