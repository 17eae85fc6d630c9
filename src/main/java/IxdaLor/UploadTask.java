/*
 * Builds a multipart/form-data body in memory from an UploadRequest, sends it, and reports the
 * outcome to the UploadListener through onResult. The body holds one file part, then one part per
 * key of the form-data JSON, then the closing boundary. File reading reports progress through
 * FileUtils2 with the same listener. Any exception while building, including a null path or
 * malformed form-data JSON, ends the task with a failure result before a request is made.
 */
package IxdaLor;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask extends BaseTask {

    private UploadRequest request3;
    static final String TAG = "uv";

    UploadTask.UploadListener listener2;

    public UploadTask(ResponseRecord requestInfo) {
        request3 = (UploadRequest) requestInfo;
    }

    public interface UploadListener extends BaseTask.RequestCallback {
        public void onProgress(UploadRequest request, int percent, int total, int currentSize);
    }

    @Override
    public void run() {
        if (request3 != null) {
            startRequestTask(request3);
        }
    }

    public void setListener(UploadListener listener) {
        listener2 = listener;
    }

    private void startRequestTask(final UploadRequest uploadRequest) {
        Logger.debug(TAG, "startRequestTask: uploadTaskId:" + uploadRequest.getCode());

        // The same random UUID must appear both as the part delimiter here and in the Content-Type
        // header below.
        String boundary = UUID.randomUUID().toString();
        byte[] uploadData = null;
        ByteArrayOutputStream boas = new ByteArrayOutputStream();
        String path = uploadRequest.getFilePath();
        try {
            StringBuffer temp = new StringBuffer();
            //write filename and content
            temp.append("--").append(boundary).append("\r\n");
            // For name "file" and path "/a/b.png" this writes Content-Disposition:
            // form-data;name="file";filename="b.png". After the type line come CRLF and a blank
            // line.
            temp.append("Content-Disposition: form-data;name=\"").append(uploadRequest.getName()).append("\";filename=\"").append(new File(path).getName()).append("\"").append("\r\n");
            // Only the path suffix picks the part type, and it is case-sensitive, so ".JPG" goes
            // to the MimeTypeUtil lookup.
            if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
                temp.append("Content-Type: image/jpg;charset=").append("utf-8");
            } else if (path.endsWith(".png")) {
                temp.append("Content-Type: image/png;charset=").append("utf-8");
            } else {

                // Types from this lookup are written without a charset parameter, unlike the fixed
                // image and octet-stream cases.
                String type = MimeTypeUtil.getMimeType(path);

                if (!TextUtils.isEmpty(type)) {
                    temp.append("Content-Type: ").append(type);
                } else {
                    temp.append("Content-Type: application/octet-stream;")
                            .append("charset=").append("utf-8");
                }
            }
            temp.append("\r\n").append("\r\n");
            boas.write(temp.toString().getBytes());

            // write filecontent bytes
            byte[] fileBuffer = FileUtils2.readFileWithProgress(path, uploadRequest, listener2);
            boas.write(fileBuffer);
            boas.write("\r\n".getBytes());

            //write form data
            String formData = uploadRequest.getFormData();
            Logger.debug(TAG, "startRequestTask: formData:" + formData);
            if (!TextUtils.isEmpty(formData)) {
                JSONObject object = new JSONObject(formData);
                Iterator keys = object.keys();
                StringBuffer field = new StringBuffer();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = object.getString(key);
                    field.append("--").append(boundary).append("\r\n");
                    field.append("Content-Disposition: form-data; name=\"").append(key).append("\"").append("\r\n");
                    field.append("\r\n");
                    field.append(value);
                    field.append("\r\n");
                }
                // field stays empty only when the JSON object has no keys, and then no form parts
                // are written.
                if (!"".equals(field.toString())) {
                    boas.write(field.toString().getBytes());
                }
            }


            StringBuffer buffer = new StringBuffer();
            // The closing delimiter is the boundary with two trailing hyphens, and nothing follows
            // it in the body.
            buffer.append("--").append(boundary).append("--").append("\r\n");
            boas.write(buffer.toString().getBytes());
            uploadData = boas.toByteArray();
            boas.close();
        } catch (Exception e) {
            e.printStackTrace();
            TaskResult result = new TaskResult();
            result.setTaskId(uploadRequest.getCode());
            result.setResponseText("upload file fail:" + e);
            if (listener2 != null) listener2.onResult(result);
            return;
        }
        HttpRequest.ResponseCallback callback = new HttpRequest.ResponseCallback() {
            @Override
            public void onResponse(KeyValueStore call, HttpResponse response) {
                TaskResult result = new TaskResult();
                result.setTaskId(uploadRequest.getCode());
                result.setStatusCode(response.getStatusCode());
                result.setExtras(uploadRequest.getParams());

                result.setHeaders(response.getTrailers());
                Logger.debug(TAG, "startRequestTask code:" + result.getStatusCode());
                // If reading the body fails, the result is still delivered, with status and
                // headers but no body stored through setRequestId.
                String body = new String();
                try {
                    body = readStream(response.getStream());
                    result.setRequestId(body);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Logger.debug(TAG, "startRequestTask response body:" + result.getRequestId());
                if (listener2 != null) listener2.onResult(result);
            }

            @Override
            public void onError(KeyValueStore call, int code) {
                TaskResult result = new TaskResult();
                result.setTaskId(uploadRequest.getCode());
                result.setStatusCode(code);
                result.setResponseText("upload file fail errCode:" + code);
                if (listener2 != null) listener2.onResult(result);
            }
        };
        HttpRequest request = new HttpRequest(uploadRequest.getTitle(), uploadData, callback);
        request.setErrorCode(60000);
        request.setStatusCode(60000);
        request.addHeader("Charset", "utf-8");
        request.addHeader("connection", "keep-alive");
        // This boundary must match the one written into the body above, or the parts cannot be
        // split.
        request.addHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
        String referer = String.format("https://servicewechat.com/%s/%s/page-frame.html", uploadRequest.getContent(), uploadRequest.getBody());
        request.addHeader("referer", referer);

        try {
            String contentType = uploadRequest.getType();
            if (!TextUtils.isEmpty(contentType)) {
                JSONObject object = new JSONObject(contentType);
                Iterator keys = object.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    // Only a content-type key, in any letter case, is taken from the type JSON,
                    // and it is added after the multipart Content-Type header. Other headers in it
                    // are ignored.
                    if ("CONTENT-TYPE".equals(key.toUpperCase())) {
                        String value = object.getString(key);
                        request.addHeader(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.execute();
    }

    @Override
    protected String readStream(InputStream stream) throws IOException {
        int nRead;
        byte[] data = new byte[4096];
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Reads 4096-byte chunks until end of stream and decodes all bytes as UTF-8 at once, so
        // multibyte characters split across chunks stay intact.
        while ((nRead =stream.read(data)) != -1) {
            buffer.write(data, 0, nRead);
        }
        return new String(buffer.toByteArray(), Charset.forName("UTF-8"));
    }
}
