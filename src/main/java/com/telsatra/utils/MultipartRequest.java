/*
 * Builds the whole multipart body in memory when Volley asks for it: a text part for each param,
 * then each file streamed into its own part, then a closing delimiter. The boundary is fixed per
 * instance at construction, and getBodyContentType advertises that same value so the server can
 * split the parts. getHeaders lays the caller's headers over Volley's defaults. The response is
 * decoded by its declared charset and handed to the listener on delivery.
 */
package com.telsatra.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * A multipart/form-data POST on Volley: one text part per param and one file part per file, each
 * named by its key, with the given headers. The answer's body goes to the listener.
 */
public class MultipartRequest extends Request<String> {
    /**
     * Multipart framing uses CRLF line ends, so a bare \n would not work here.
     */
    private static final String LINE_END = "\r\n";

    private final Response.Listener<String> listener;
    private final Map<String, File> files;
    private final Map<String, String> params;
    private final Map<String, String> headers;
    /**
     * Made from the construction time in milliseconds; the same value is written by getBody and
     * declared by getBodyContentType, and it must not appear inside any part.
     */
    private final String boundary = "----RecipesBoundary" + System.currentTimeMillis();

    public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener, Map<String, File> files, Map<String, String> params, Map<String, String> headers) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.files = files;
        this.params = params;
        this.headers = headers;
        // Uploads are sent once.
        setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Starts from the base class headers and lets the caller's map win on equal keys; a null
        // map adds nothing.
        Map<String, String> all = new HashMap<>(super.getHeaders());
        if (headers != null) {
            all.putAll(headers);
        }
        return all;
    }

    @Override
    public String getBodyContentType() {
        // The boundary parameter must match the delimiters written in getBody.
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Text parts come before file parts, each in its map's iteration order; a null map
            // adds no parts, and a null value is sent as an empty string.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    write(body, "--" + boundary + LINE_END);
                    write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    // The two CRLFs leave a blank line between the part headers and the content.
                    write(body, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    write(body, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
                }
            }
            if (files != null) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    File file = entry.getValue();
                    // The type is guessed from the file's extension, e.g. photo.jpg gives
                    // image/jpeg; an unknown extension gets application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    write(body, "--" + boundary + LINE_END);
                    write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE_END);
                    write(body, "Content-Type: " + (type != null ? type : "application/octet-stream") + LINE_END + LINE_END);
                    // Each file is read fully into the body, so the body holds every file's bytes
                    // at once; a missing file throws FileNotFoundException, which the IOException
                    // catch below handles.
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            body.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    // A CRLF after the file bytes puts the next delimiter on its own line.
                    write(body, LINE_END);
                }
            }
            // The boundary followed by -- ends the body, and it is written even when there are no
            // parts.
            write(body, "--" + boundary + "--" + LINE_END);
        } catch (IOException e) {
            // Volley reports this to the error listener.
            throw new IllegalStateException("Cannot build the multipart body", e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
        // Delimiters, part headers and text values are all encoded as UTF-8, matching the charset
        // declared for text parts.
        byte[] bytes = text.getBytes("UTF-8");
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Uses the charset from the response's Content-Type, or UTF-8 when none is given; an
            // unsupported charset name falls back to the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley calls this on its delivery thread, which is the main thread by default, with the
        // decoded body.
        listener.onResponse(response);
    }
}
