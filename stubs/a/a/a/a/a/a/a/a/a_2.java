// Stand-in for the HTTP client's response parser, by the name the app uses: a(InputStream,
// Context) turns a response body into the value that the response's b() returns.
package a.a.a.a.a.a.a.a;

import android.content.Context;

import java.io.InputStream;

public interface a_2 {
    Object a(InputStream input, Context context);
}
