/*
 * Builds a multipart/form-data upload on Volley and hands back the raw NetworkResponse. Subclasses
 * supply text fields through getParams and files through getByteData. getBody writes every text
 * part, then every file part, then the closing boundary, all as UTF-8 except the raw file bytes.
 * The boundary is fixed for each request, so the body and its content type agree.
 */
package com.selnerel.Beatmysquad.Utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request whose body is multipart/form-data: one text part per getParams() entry, then
 * one file part per getByteData() entry. The raw response is handed to the listener.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {
    /**
     * Set once when the request is built, so getBodyContentType and getBody both use the same
     * value.
     */
    final String boundary = "VolleyBoundary" + System.currentTimeMillis();
    final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The file parts, keyed by form field name. None by default.
     */
    protected Map<String, DataPart> getByteData() {
        // Null means there are no file parts, and getBody then skips the file loop.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // A text part for a field with value x is: two dashes and the boundary, CRLF,
                    // the Content-Disposition line, a blank line, x, CRLF.
                    write(out, "--" + boundary + "\r\n");
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
                    write(out, entry.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    write(out, "--" + boundary + "\r\n");
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.fileName + "\"\r\n");
                    write(out, "Content-Type: " + part.mimeType + "\r\n\r\n");
                    // The file bytes are written as given, with no encoding.
                    out.write(part.content);
                    write(out, "\r\n");
                }
            }
            // The closing marker adds two dashes after the boundary.
            write(out, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            // If a write fails, whatever was built up to that point is still returned as the body.
            AppUtils.showLog("VolleyMultipartRequest", e.getMessage());
        }
        return out.toByteArray();
    }

    static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole response, headers and bytes, is passed on, with cache headers read from it.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // Volley calls this on its delivery thread, which is the main thread by default.
        listener.onResponse(response);
    }

    /**
     * One file part: its file name, bytes and MIME type.
     */
    public static class DataPart {
        String fileName;
        byte[] content;
        String mimeType;

        public DataPart(String fileName, byte[] content, String mimeType) {
            this.fileName = fileName;
            this.content = content;
            this.mimeType = mimeType;
        }
    }
}
