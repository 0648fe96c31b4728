/*
 * Stand-in for afinal's HttpHandler (served by no registry), own code written from FinalHttp's
 * caller: one download that runs on its own thread. It copies the URL's body into the file,
 * reports progress about twice a second, and posts onLoading/onSuccess/onFailure to the main
 * looper. errorNo is the HTTP status, or 0 when the connection itself failed.
 */
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

    private final String url;
    private final File file;
    private final T result;
    private final AjaxCallBack<T> callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpHandler(String url, File file, T result, AjaxCallBack<T> callBack) {
        this.url = url;
        this.file = file;
        this.result = result;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                fail(new IOException("HTTP " + status), status, "HTTP " + status);
                return;
            }
            long count = conn.getContentLength();
            long current = 0;
            long lastReport = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    if (SystemClock.uptimeMillis() - lastReport >= 500) {
                        lastReport = SystemClock.uptimeMillis();
                        loading(count > 0 ? count : current, current);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            loading(current, current);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(result);
                }
            });
        } catch (IOException e) {
            fail(e, 0, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void loading(final long count, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(count, current);
            }
        });
    }

    private void fail(final Throwable t, final int errorNo, final String strMsg) {
        file.delete();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
