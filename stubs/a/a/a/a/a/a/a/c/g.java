// Stand-in for the HTTP client's response, by the name the app uses: a() the status code, b()
// what the parser made of the body (null unless the status was 200).
package a.a.a.a.a.a.a.c;

public final class g {
    private final int status;
    private final Object value;

    public g(int status, Object value) {
        this.status = status;
        this.value = value;
    }

    public int a() {
        return status;
    }

    public Object b() {
        return value;
    }
}
