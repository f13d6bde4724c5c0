/*
 * Builds a multipart/form-data POST for Volley. VolleyService supplies text fields and named file
 * parts, getBody writes them between boundary lines, and the raw NetworkResponse is passed to the
 * listener unparsed. The same boundary must appear in the Content-Type header and in the body,
 * which is why it is one field fixed when the request is created. DataPart carries one file's
 * name, bytes and MIME type.
 */
package com.example.pc3.instantcashpro.ws.api.data;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A POST of multipart/form-data: the text params, then each file part.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * The boundary must not occur inside any part's content, or the server would split the body at
     * that point.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Map<String, String> params;
    private final Map<String, DataPart> data;
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(String url, Map<String, String> params, Map<String, DataPart> data,
                                  Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.params = params;
        this.data = data;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Text fields come first, each written as a boundary line, a Content-Disposition header, a
        // blank line and the value; a field named amount with value 5 becomes --boundary, the
        // header naming amount, an empty line, then 5 and CRLF.
        for (Map.Entry<String, String> param : params.entrySet()) {
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                    + param.getValue() + "\r\n");
        }
        for (Map.Entry<String, DataPart> part : data.entrySet()) {
            DataPart dataPart = part.getValue();
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                    + "\"; filename=\"" + dataPart.getFileName() + "\"\r\nContent-Type: " + dataPart.getType() + "\r\n\r\n");
            // File bytes are copied unchanged, without any encoding, between the part headers and
            // the closing CRLF.
            body.write(dataPart.getContent(), 0, dataPart.getContent().length);
            write(body, "\r\n");
        }
        // The boundary followed by two dashes closes the body; a server parsing by the multipart
        // rules treats the message as incomplete without it.
        write(body, "--" + boundary + "--\r\n");
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream body, String text) {
        // Headers and text values are encoded as UTF-8, so non-ASCII field values and file names
        // keep their characters.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        body.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole response is passed through as it came; reading the body is left to the
        // listener.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /** One file of the request: its name, its bytes and its MIME type. */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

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
