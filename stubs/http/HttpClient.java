// Stand-in for the HTTP client: getInstance() gives the client, execute(Context, request, parser)
// sends the request with HttpURLConnection and parses a 200 response's body.
package http;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpClient {
    private static final HttpClient client = new HttpClient();

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return client;
    }

    public Response execute(Context context, Request request, ResponseParser parser) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.uri).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(request.method);
            if (request.body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(request.body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return new Response(status, null);
            }
            InputStream in = connection.getInputStream();
            try {
                return new Response(status, parser.parse(in, context));
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
