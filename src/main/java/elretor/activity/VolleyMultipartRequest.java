/*
 * Builds a multipart/form-data body for a Volley request and hands the response back unparsed.
 * Text fields come from getParams() and file parts from getByteData(), which subclasses override.
 * Each becomes its own part between boundary lines, and a final closing boundary ends the body.
 * getBodyContentType() and getBody() share the one boundary string fixed when the request object
 * is made, so the header and the body always agree. The raw NetworkResponse goes to the listener
 * with its cache headers read.
 */
package elretor.activity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import ir.taltelor.driver.G;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/** A Volley request that sends getParams() and getByteData() as a multipart/form-data body and returns the raw response. */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Kept for the request's whole life: getBodyContentType() announces it and getBody() writes
     * it, and if they differed the server could not split the parts.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        // the setting of G.url is applied here; G's queue applying it again leaves the URL as it is
        super(method, G.url(url), errorListener);
        this.listener = listener;
    }

    /** The file parts, by form field name; none unless overridden. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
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
            // Volley's default getParams() returns null, so without an override the text section
            // is skipped and only file parts are written.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is a boundary line, a Content-Disposition line, a
                    // Content-Type line, a blank line, then the value and CRLF; e.g. name "phone"
                    // with value "123" ends in an empty line followed by 123.
                    write(out, TWO_HYPHENS + boundary + LINE_END);
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    write(out, "Content-Type: text/plain; charset=" + getParamsEncoding() + LINE_END);
                    write(out, LINE_END);
                    // A null value is sent as an empty field rather than the text null.
                    write(out, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    // Parts without a MIME type are sent as generic binary.
                    String type = part.getType() == null ? "application/octet-stream" : part.getType();
                    write(out, TWO_HYPHENS + boundary + LINE_END);
                    write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                            + part.getFileName() + "\"" + LINE_END);
                    write(out, "Content-Type: " + type + LINE_END);
                    write(out, LINE_END);
                    // Raw bytes are written directly, not through write(), so they are never
                    // re-encoded; null content gives an empty file part.
                    out.write(part.getContent() == null ? new byte[0] : part.getContent());
                    // This CRLF ends the file data before the next delimiter, so it is written
                    // even for an empty file.
                    write(out, LINE_END);
                }
            }
            // The closing delimiter with trailing hyphens is always written; with no params and no
            // files the body is only this one line.
            write(out, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // ByteArrayOutputStream does not fail on writes, so this is reached only when
            // getParamsEncoding() names a charset Java does not know, since String.getBytes then
            // throws UnsupportedEncodingException.
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    private void write(ByteArrayOutputStream out, String text) throws IOException {
        // Headers and text values are encoded in the same charset that each text part's
        // Content-Type announces, so the server decodes them as written.
        out.write(text.getBytes(getParamsEncoding()));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // No parsing: the caller gets status, headers and body bytes as they arrived, and Volley
        // may cache them according to the response's cache headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // A null listener is allowed; the response is then dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /** One file part: its file name, bytes and optional MIME type. */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content) {
            this(fileName, content, null);
        }

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
