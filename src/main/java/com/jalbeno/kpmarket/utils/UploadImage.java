/*
 * Uploads text fields and files in one multipart/form-data POST and returns the response body as a
 * UTF-8 string. The body is written as text parts first, then file parts, then the closing
 * boundary, and the response is read only after the output stream is closed. Every failure is
 * caught and turned into a null return.
 */
package com.jalbeno.kpmarket.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 上传文件：multipart/form-data POST，返回服务器的应答内容（失败时为 null）
 */
public class UploadImage {
    /**
     * Multipart bodies separate lines with CRLF, so this must stay "\r\n" and never a bare
     * newline.
     */
    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    /**
     * Blocks on network and file I/O, so it must run off the main thread. Null params or files are
     * skipped, leaving a body that is only the closing boundary.
     */
    public String getHttpUrlConnInstances(String url, HashMap<String, String> params, HashMap<String, File> files) {
        // A random UUID serves as the boundary, so it almost surely does not appear inside any
        // field value or file content.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            // The read timeout is longer than the connect timeout because the server may take time
            // to handle a large upload.
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Charset", "UTF-8");
            // The boundary sent in the header must match the one used in the body exactly, or the
            // server cannot split the parts.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    StringBuilder sb = new StringBuilder();
                    // With boundary "abc" and param uid=7 this part is "--abc", the disposition
                    // line, the content-type line, an empty line, then "7", each ending in CRLF.
                    sb.append(PREFIX).append(boundary).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                    sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                    // The empty line marks the end of the part headers; without it the server
                    // would read the value as one more header.
                    sb.append(LINE_END);
                    sb.append(entry.getValue()).append(LINE_END);
                    out.write(sb.toString().getBytes("UTF-8"));
                }
            }
            if (files != null) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(PREFIX).append(boundary).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
                            .append("\"; filename=\"").append(entry.getValue().getName()).append("\"").append(LINE_END);
                    // Every file is sent as generic binary data, whatever its type.
                    sb.append("Content-Type: application/octet-stream").append(LINE_END);
                    sb.append(LINE_END);
                    out.write(sb.toString().getBytes("UTF-8"));
                    InputStream is = new FileInputStream(entry.getValue());
                    byte[] buffer = new byte[1024];
                    int len;
                    // The file is copied in 1 KB chunks, so a large file is never held in memory
                    // whole.
                    while ((len = is.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    is.close();
                    // A CRLF after the file bytes is required before the next boundary line, or
                    // the next part would run into this file's data.
                    out.write(LINE_END.getBytes("UTF-8"));
                }
            }
            // The closing boundary has "--" on both sides, "--abc--" in the example, which tells
            // the server no more parts follow.
            out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();
            // The request is sent once the output stream is closed; getInputStream then waits for
            // the response and throws for error statuses, which the catch turns into null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            in.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The connection is released in finally, so it is dropped on success and on failure
            // alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
