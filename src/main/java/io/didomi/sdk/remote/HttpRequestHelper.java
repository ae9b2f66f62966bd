/*
 * Runs blocking HTTP GET and POST requests with HttpURLConnection and hands the response body to a
 * string or JSON listener on the calling thread. Every public overload funnels into
 * executeRequest. executeRequest sets timeouts and headers, writes any POST body, reads the body
 * from the input or error stream, and picks success or failure from the status code. Status 200 to
 * 399 counts as success. Failures before a body is read, such as a bad URL or an I/O error, reach
 * the listener as failure with a null body. notifySuccess and notifyFailure then turn that into an
 * empty string or an empty JSON object.
 */
package io.didomi.sdk.remote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.didomi.sdk.ContextHelper;
import io.didomi.sdk.DateHelper;
import io.didomi.sdk.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * Helper class to perform remote HTTP calls
 */
public class HttpRequestHelper {

    /**
     * Milliseconds, applied separately as connect and read timeout.
     */
    public static final int DEFAULT_TIMEOUT = 30000;

    private final ContextHelper contextHelper;

    public HttpRequestHelper(ContextHelper contextHelper) {
        this.contextHelper = contextHelper;
    }

    /**
     * An ifModifiedSince above zero adds an If-Modified-Since header; zero or less omits it.
     */
    public void doGetCall(String urlStr, HttpResponseStringListener listener, int timeout, long ifModifiedSince) {
        executeRequest("GET", urlStr, null, listener, timeout, ifModifiedSince);
    }

    /**
     * Uses DEFAULT_TIMEOUT; the body must be non-null.
     */
    public void doPostCall(String url, String body, HttpResponseStringListener listener) {
        doPostCall(url, body, listener, DEFAULT_TIMEOUT);
    }

    /**
     * Uses DEFAULT_TIMEOUT and sends no If-Modified-Since header.
     */
    public void doGetCall(String urlStr, HttpResponseJSONListener listener) {
        sendRequest("GET", urlStr, null, listener);
    }

    public void doPostCall(String url, String body, HttpResponseStringListener listener, int timeout) {
        // The body is encoded with the platform default charset and sent without
        // If-Modified-Since.
        executeRequest("POST", url, body.getBytes(), listener, timeout, 0);
    }

    /**
     * The body must be non-null; getBytes uses the platform default charset.
     */
    public void doPostCall(String url, String body, HttpResponseJSONListener listener) {
        sendRequest("POST", url, body.getBytes(), listener);
    }

    @Nullable
    private BufferedReader openResponseReader(HttpURLConnection urlConnection) {
        try {
            // getResponseCode blocks until the status line arrives, so connect or read timeouts
            // surface here.
            int responseCode = urlConnection.getResponseCode();
            // Status codes outside 200 to 399 carry their body on the error stream, so reading
            // getInputStream would throw instead.
            if (responseCode >= 400 || responseCode < 200) {
                return new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
            }
            return new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        } catch (IOException e) {
            Log.e("Error opening HTTP connection", e);
        }
        return null;
    }

    @Nullable
    private StringBuffer readResponse(@NonNull BufferedReader in) {
        try {
            StringBuffer response = new StringBuffer();
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            return response;
        } catch (IOException e) {
            Log.e("Error opening HTTP connection", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * A null or empty body, or one that is not valid JSON, is reported as an empty JSONObject, so
     * onFailure always receives an object.
     */
    private void notifyJsonFailure(@NonNull HttpResponseJSONListener listener, @Nullable StringBuffer errorResponse) {
        if (listener == null) {
            return;
        }

        try {
            JSONObject responseJson;
            if (errorResponse != null && errorResponse.toString().length() > 0) {
                responseJson = new JSONObject(errorResponse.toString());
            } else {
                responseJson = new JSONObject();
            }
            listener.onFailure(responseJson);
        } catch (Exception e) {
            Log.e("Cannot parse JSON error response", e);
            listener.onFailure(new JSONObject());
        }
    }

    /**
     * Listeners of any other HttpResponseListener type receive no callback.
     */
    private void notifyFailure(@Nullable HttpResponseListener listener, @Nullable StringBuffer response) {
        if (listener == null) {
            return;
        }

        // Use the correct failure method for the listener type
        if (listener instanceof HttpResponseStringListener) {
            notifyStringFailure((HttpResponseStringListener) listener, response);
        } else if (listener instanceof HttpResponseJSONListener) {
            notifyJsonFailure((HttpResponseJSONListener) listener, response);
        }
    }

    /**
     * A null body is passed on as an empty string.
     */
    private void notifyStringFailure(@NonNull HttpResponseStringListener listener, @Nullable StringBuffer errorResponse) {
        if (listener == null) {
            return;
        }

        listener.onFailure(errorResponse != null ? errorResponse.toString() : "");
    }

    /**
     * Used by the JSON overloads: default timeout and no If-Modified-Since.
     */
    private void sendRequest(String httpMethod, String urlStr, final byte[] postData, HttpResponseListener listener) {
        executeRequest(httpMethod, urlStr, postData, listener, DEFAULT_TIMEOUT, 0);
    }

    private void executeRequest(
            String httpMethod,
            String urlStr,
            final byte[] postData,
            HttpResponseListener listener,
            int timeout,
            long ifModifiedSince
    ) {
        try {
            URL url = new URL(urlStr);

            URLConnection connection = url.openConnection();
            // openConnection returns a non-HTTP connection for URLs with other schemes, such as
            // file: URLs, which cannot carry a method or headers.
            if (!(connection instanceof HttpURLConnection)) {
                Log.e("Invalid connection type : " + connection);
                notifyFailure(listener, null);
                return;
            }
            HttpURLConnection httpURLConnection = (HttpURLConnection)connection;
            // With the default of 30000, connecting and reading may each take up to 30 seconds, so
            // a call can block for roughly a minute.
            httpURLConnection.setConnectTimeout(timeout);
            httpURLConnection.setReadTimeout(timeout);
            httpURLConnection.setRequestMethod(httpMethod);

            // Every request is labelled as JSON, including GETs and POSTs whose body is not JSON.
            httpURLConnection.setRequestProperty("User-agent", contextHelper.getAgentName());
            httpURLConnection.setRequestProperty("Content-Type", "application/json");

            if (ifModifiedSince > 0) {
                httpURLConnection.setRequestProperty("If-Modified-Since", DateHelper.getGMTTimestamp(ifModifiedSince));
            }

            // Bodies are written only for POST; a body passed with GET is ignored.
            if (httpMethod.equals("POST") && postData != null) {
                writeRequestBody(httpURLConnection, postData);
            }

            // A null reader means the status could not be read.
            BufferedReader reader = openResponseReader(httpURLConnection);
            if (reader == null) {
                // No connection nor responses available
                notifyFailure(listener, null);

                return;
            }
            // The status code is read again below; it is cached from openResponseReader, so no
            // second request is made.
            StringBuffer responseStr = readResponse(reader);

            // Check if the response was OK or not
            if (httpURLConnection.getResponseCode() >= 400 || httpURLConnection.getResponseCode() < 200) {
                // Error
                notifyFailure(listener, responseStr);
            } else {
                // OK
                notifySuccess(listener, responseStr);
            }

        } catch (MalformedURLException e) {
            // Each catch reports the failure with no body, so callers cannot tell a bad URL from a
            // network error except through the log.
            Log.e("URL is malformed", e);
            notifyFailure(listener, null);
        } catch (IOException e) {
            Log.e("Error opening HTTP connection", e);
            notifyFailure(listener, null);
        } catch (Exception e) {
            Log.e("Error sending the HTTP request", e);
            notifyFailure(listener, null);
        }
    }

    /**
     * setDoOutput must precede getOutputStream, and closing the stream sends the body before the
     * response is read.
     */
    private void writeRequestBody(@NonNull HttpURLConnection httpURLConnection, @NonNull byte[] postData) throws IOException {
        httpURLConnection.setDoOutput(true);
        OutputStream outputStream = httpURLConnection.getOutputStream();
        outputStream.write(postData);
        outputStream.flush();
        outputStream.close();
    }

    /**
     * Mirrors notifyJsonFailure: an empty, missing or unparseable body becomes an empty
     * JSONObject, so onSuccess always gets an object.
     */
    private void notifyJsonSuccess(@NonNull HttpResponseJSONListener listener, @Nullable StringBuffer response) {
        if (listener == null) {
            return;
        }

        try {
            JSONObject responseJson;
            if (response != null && response.toString().length() > 0) {
                responseJson = new JSONObject(response.toString());
            } else {
                responseJson = new JSONObject();
            }
            listener.onSuccess(responseJson);
        } catch (Exception e) {
            Log.e("Cannot parse JSON response", e);
            listener.onSuccess(new JSONObject());
        }
    }

    private void notifySuccess(@Nullable HttpResponseListener listener, @Nullable StringBuffer response) {
        if (listener == null) {
            return;
        }

        // Use the correct success method for the listener type
        if (listener instanceof HttpResponseStringListener) {
            notifyStringSuccess((HttpResponseStringListener) listener, response);
        } else if (listener instanceof HttpResponseJSONListener) {
            notifyJsonSuccess((HttpResponseJSONListener) listener, response);
        }
    }

    /**
     * A null body is reported as an empty string, never as null.
     */
    private void notifyStringSuccess(@NonNull HttpResponseStringListener listener, @Nullable StringBuffer response) {
        if (listener == null) {
            return;
        }

        listener.onSuccess(response != null ? response.toString() : "");
    }
}
