/*
 * Stand-in for afinal's FinalHttp, which no registry serves: own small replacement written from its
 * one caller (NotificationService). download() fetches a URL into a file on a background thread
 * with a plain HttpURLConnection; the AjaxCallBack hears about it on the main thread. The file is
 * always written anew (isResume=false, the only value the caller passes).
 */
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;

public class FinalHttp {

    public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
        File file = new File(target);
        HttpHandler<File> handler = new HttpHandler<File>(url, file, file, callBack);
        new Thread(handler, "FinalHttp-download").start();
        return handler;
    }
}
