// Stand-in for the HTTP client's response: getStatusCode() the status code, getResult() what the
// parser made of the body (null unless the status was 200).
package http;

public final class Response {
    private final int status;
    private final Object result;

    public Response(int status, Object result) {
        this.status = status;
        this.result = result;
    }

    public int getStatusCode() {
        return status;
    }

    public Object getResult() {
        return result;
    }
}
