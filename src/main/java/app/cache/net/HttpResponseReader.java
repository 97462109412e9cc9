/*
 * Turns an HTTP connection's response into an error message for the caller and closes the
 * connection when done. Callers use readErrorMessage to check the outcome: it gives null for any
 * 2xx code and a text report otherwise. close disconnects the connection, so the reader can be
 * used in try-with-resources.
 */
package app.cache.net;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import com.airbnb.lottie.utils.Logger;

/**
 * Wraps an HTTP connection and describes its error response.
 */
public final class HttpResponseReader implements Closeable {
  public final HttpURLConnection connection;

  public HttpResponseReader(HttpURLConnection connection) {
    this.connection = connection;
  }

  /** A description of the error response or null if the response is ok. */
  public final String readErrorMessage() {
    boolean ok;
    try {
      // Dividing by 100 keeps the class digit, so 204 gives 2 and passes, while 304 gives 3 and
      // fails.
      ok = (connection.getResponseCode() / 100) == 2;
    } catch (IOException e) {
      // A response code that can't be read counts as an error.
      ok = false;
    }
    if (!ok) {
      try {
        StringBuilder responseBuilder = new StringBuilder()
            .append("Unable to fetch ")
            .append(connection.getURL())
            .append(". Failed with ")
            .append(connection.getResponseCode())
            .append("\n");
        InputStream errorStream = connection.getErrorStream();
        // With no error body, the report holds only the URL and the status line.
        if (errorStream == null) {
          return responseBuilder.toString();
        }
        BufferedReader bufferedReader =
            new BufferedReader(new InputStreamReader(errorStream));
        try {
          StringBuilder errorBuilder = new StringBuilder();
          String line;
          while ((line = bufferedReader.readLine()) != null) {
            errorBuilder.append(line).append('\n');
          }
          responseBuilder.append(errorBuilder.toString());
        } finally {
          try {
            bufferedReader.close();
          } catch (Exception ignored) {
          }
        }
        return responseBuilder.toString();
      } catch (IOException e) {
        Logger.warning("get error failed ");
        // If the code or body can't be read, the exception message stands in for the report, so
        // the result is still non-null on failure.
        return e.getMessage();
      }
    }
    return null;
  }

  @Override public final void close() {
    connection.disconnect();
  }
}
