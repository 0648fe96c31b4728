/*
 * Sends username and password as a URL-encoded form by HTTP POST and returns the response body as
 * a UTF-8 string.
 */
package com.jalbeno.kpmarket.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 同步 POST 表单（username、password），返回服务器的应答内容
 */
public class HttpUtilsServer {

    /**
     * Blocks until the response is read, so it must run off the Android main thread. Any network
     * or HTTP error status is thrown to the caller.
     */
    public static String doPost(URL url, String username, String password) throws Exception {
        // Each value is encoded so characters such as '&' or '=' cannot break the form; "a b"
        // becomes "a+b".
        String body = "username=" + URLEncoder.encode(username, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        // setDoOutput switches the connection to sending a body; it must be set before
        // getOutputStream is called.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(body.getBytes("UTF-8"));
        out.close();
        // getInputStream throws IOException for error statuses such as 404 or 500, so only a
        // successful body is returned.
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        in.close();
        conn.disconnect();
        return bos.toString("UTF-8");
    }
}
