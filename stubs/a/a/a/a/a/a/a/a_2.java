// Stand-in for the HTTP client, by the name the app uses: a() gives the client, a(Context,
// request, parser) sends the request with HttpURLConnection and parses a 200 response's body.
package a.a.a.a.a.a.a;

import a.a.a.a.a.a.a.c.b;
import a.a.a.a.a.a.a.c.g;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class a_2 {
    private static final a_2 client = new a_2();

    private a_2() {
    }

    public static a_2 a() {
        return client;
    }

    public g a(Context context, b request, a.a.a.a.a.a.a.a.a_2 parser) throws IOException {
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
                return new g(status, null);
            }
            InputStream in = connection.getInputStream();
            try {
                return new g(status, parser.a(in, context));
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
