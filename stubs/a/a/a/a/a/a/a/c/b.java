// Stand-in for the HTTP client's request, by the name the app uses: built by d.
package a.a.a.a.a.a.a.c;

public final class b {
    public final String uri;
    public final String method;
    public final String body;

    b(String uri, String method, String body) {
        this.uri = uri;
        this.method = method;
        this.body = body;
    }
}
