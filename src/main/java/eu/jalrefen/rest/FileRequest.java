/*
 * Uploads one file as a multipart/form-data POST through Volley, optionally followed by plain-text
 * form fields. When Volley asks for the body, getBody clears the shared output stream and
 * buildRequestBody writes into it the file part, one part per field through addPart, and the
 * closing boundary. getHeaders adds the multipart headers, which carry the same boundary string as
 * the body, on top of the headers the parent class supplies. Caching is off and the request runs
 * at low priority.
 */
package eu.jalrefen.rest;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FileRequest<T> extends TransBaseRequest<T> {

    private static final String TAG = "FileRequest";
    /**
     * Must stay identical in the Content-Type header and in every delimiter line of the body, or
     * the server cannot split the parts.
     */
    private static final String BOUNDARY = "*****";
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";
    private static final String FILE_PARAM = "uploaded_file";
    /**
     * Upper bound of 1 MiB on each chunk read from the file.
     */
    private static final int MAX_BUFFER_SIZE = 1024 * 1024;
    private static final Charset CHARSET = Charset.forName("UTF-8");

    // State of the file upload process
    private final File mFile;
    private int bytesRead, bytesAvailable, bufferSize;

    // ByteArrayOutputStream in which the body of the post is written
    private ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    // Map for storing the parameters to be sent
    private Map<String, String> parameters = new HashMap<String, String>();

    public FileRequest(String url, Listener<T> listener, Response.ErrorListener errorListener, File file, Class<T> dataType, String clientId, Gson gson) {
        super(Method.POST, url, null, listener, errorListener, dataType, clientId, gson);
        setShouldCache(false);
        mFile = file;
        setType(RequestType.FILE);

    }

    public FileRequest(String url, TransListener<T> transListener, File file) {
        super(Method.POST, url, null, transListener);
        setShouldCache(false);
        mFile = file;
        setType(RequestType.FILE);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * Stores the given map itself, so later addRequestParameter calls and outside changes to that
     * map both reach the body.
     */
    public void setParameters(Map<String, String> post_params) {
        this.parameters = post_params;
    }

    public FileRequest<T> addRequestParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = super.getHeaders();
        if (headers == null || headers.equals(Collections.<String, String>emptyMap())) {
            headers = new HashMap<String, String>();
        }

        // mHeaders is inherited state; the parent's headers are copied in first so the multipart
        // headers below replace any same-named entry. A null or empty parent result adds nothing.
        mHeaders.putAll(headers);
        mHeaders.put("Accept", "application/json");
        mHeaders.put("Connection", "Keep-Alive");
        mHeaders.put("ENCTYPE", "multipart/form-data");
        mHeaders.put("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
        mHeaders.put(FILE_PARAM, mFile.getName());
        return mHeaders;
    }

    private void buildRequestBody() {
        FileInputStream fileInputStream = null;

        try {
            // Send file data
            {
                // Add the file blob
                outputStream.write((TWO_HYPHENS + BOUNDARY + LINE_END).getBytes(CHARSET));
                outputStream.write(("Content-Disposition: form-data; name=\"" + FILE_PARAM + "\";"
                        + "filename=\"" + mFile.getName() + "\"" + LINE_END).getBytes(CHARSET));
                outputStream.write(LINE_END.getBytes(CHARSET));
                fileInputStream = new FileInputStream(mFile);

                // Chunk size comes from available(): for a 2.5 MiB file the reads are 1 MiB, 1
                // MiB, then 0.5 MiB; once available() is 0 the read asks for zero bytes, returns 0
                // and the loop ends. An empty file writes no data but keeps the part headers.
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
                final byte[] buffer = new byte[bufferSize];

                // Read file data and write it into form...
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    outputStream.write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                outputStream.write(LINE_END.getBytes(CHARSET));
            }

            // Each field becomes its own part after the file part; order follows the map, so a
            // HashMap gives no fixed order.
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                addPart(key, value);
            }

            // Write final boundary...
            outputStream.write((TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + LINE_END).getBytes(CHARSET));

        } catch (FileNotFoundException e) {
            // Failures are only printed; getBody then returns whatever was written before the
            // error, which may lack the closing boundary.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void addPart(String key, String value) {
        try {
            outputStream.write((TWO_HYPHENS + BOUNDARY + LINE_END).getBytes(CHARSET));
            outputStream.write(("Content-Disposition: form-data; name=\"" + key + "\"" + LINE_END).getBytes(CHARSET));
            outputStream.write(("Content-Type: text/plain; charset=UTF-8" + LINE_END).getBytes(CHARSET));
            outputStream.write(("Content-Transfer-Encoding: 8bit" + LINE_END + LINE_END).getBytes(CHARSET));
            // A null value throws here, outside the IOException catch; values added through
            // FileRequestBuilder.addParam are never null because it stores String.valueOf(value).
            outputStream.write(value.getBytes());
            outputStream.write(LINE_END.getBytes(CHARSET));
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public Request.Priority getPriority() {
        // Volley takes lower-priority requests after pending NORMAL and HIGH ones, so uploads wait
        // behind ordinary calls.
        return Request.Priority.LOW;
    }

    /**
     * Specify the message body's content type; the boundary of the multi-part form is sent in the Content-Type header
     */
    @Override
    public String getBodyContentType() {
        return "multipart/form-data";
    }

    /**
     * Returns the contents of the ByteArrayOutputStream, which contains the file payload.
     */
    @Override
    public byte[] getBody() {
        // Reset first so repeated calls rebuild the body from scratch instead of appending a
        // second copy to the stream.
        outputStream.reset();
        buildRequestBody();
        return outputStream.toByteArray();
    }

    public void configureConnection(HttpURLConnection connection) {
        // Ensure that we are able to send data
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
    }
}
