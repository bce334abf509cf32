/*
 * Builds a multipart/form-data POST body by hand and sends it over HttpURLConnection, blocking
 * until the response has been read. Text fields are written first, then each file as its own part
 * named file, then the closing delimiter. The returned string is the response body on 200, the
 * status code otherwise, and -1 on an I/O failure, so the caller must check which of these it
 * received.
 */
package com.mirovan.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 同步上传多个文件（multipart/form-data），在子线程中调用
 */
public class MyUploader {

    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    /**
     * @param url       上传地址
     * @param filePaths 文件路径，每个文件作为 "file" 上传
     * @param params    一起提交的文字字段，可为null
     * @return 服务器返回200时为返回内容；否则为HTTP状态码，请求失败时为 "-1"
     */
    public String MyUploadMultiFileSync(String url, List<String> filePaths, Map<String, String> params) {
        // A random UUID makes it unlikely that the boundary appears inside file bytes; the same
        // value must be used in the Content-Type header and in every part delimiter.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            // Opening the output stream sends the request headers, so every setRequestProperty
            // call must come before this line.
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // 文字字段
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text part is --boundary, a Content-Disposition line naming the field, a
                    // text content type, a blank line, and then the value followed by CRLF.
                    out.write((PREFIX + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                            + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
                            + entry.getValue() + LINE_END).getBytes("UTF-8"));
                }
            }
            // 文件
            for (String path : filePaths) {
                // A missing file throws FileNotFoundException, which the catch turns into -1 for
                // the whole upload, even if parts have already been written.
                File file = new File(path);
                out.write((PREFIX + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                        + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
                InputStream is = new FileInputStream(file);
                byte[] buffer = new byte[4096];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                is.close();
                // The CRLF after the file bytes closes the part before the next delimiter.
                out.write(LINE_END.getBytes("UTF-8"));
            }
            // The final delimiter carries a trailing -- to mark the last part.
            out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();

            // getResponseCode finishes sending the request and waits for the status line.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return String.valueOf(code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return baos.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "-1";
        } finally {
            if (conn != null) {
                // This runs on every path, including the early return of a status code and the -1
                // from the catch.
                conn.disconnect();
            }
        }
    }
}
