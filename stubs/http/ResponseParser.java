// Stand-in for the HTTP client's response parser: parse(InputStream, Context) turns a response body
// into the value that the response's getResult() returns.
package http;

import android.content.Context;

import java.io.InputStream;

public interface ResponseParser {
    Object parse(InputStream input, Context context);
}
