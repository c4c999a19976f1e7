// Stand-in for the HTTP client's request builder, by the name the app uses: a(uri) starts it,
// a() makes it a POST, b(String) sets the JSON body, b() builds the request.
package a.a.a.a.a.a.a.c;

public final class d {
    private final String uri;
    private String method = "GET";
    private String body;

    private d(String uri) {
        this.uri = uri;
    }

    public static d a(String uri) {
        return new d(uri);
    }

    public d a() {
        method = "POST";
        return this;
    }

    public d b(String body) {
        this.body = body;
        return this;
    }

    public b b() {
        return new b(uri, method, body);
    }
}
