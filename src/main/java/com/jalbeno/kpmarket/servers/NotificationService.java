/*
 * Downloads an updated APK described by a PhoneVersion extra, shows its progress in a custom
 * notification, and hands the file to InstallationApk only after its signatures match the running
 * app's. onStartCommand copies the URLs into fields and posts the notification, then calls
 * downFile. downFile starts a FinalHttp download whose callbacks redraw that same notification as
 * bytes arrive, and then either launch installation or stop the service and cancel notifications.
 * notification and notificationManager must be set before downFile runs, because the callbacks use
 * them.
 */
package com.jalbeno.kpmarket.servers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.jalbeno.kpmarket.R;
import com.jalbeno.kpmarket.activity.InstallationApk;
import com.jalbeno.kpmarket.bean.PhoneVersion;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class NotificationService extends Service {
    Notification notification;
    NotificationManager notificationManager;
    String updateUrl;
    String apkName;
    String targetUrl;
    /**
     * Last computed download percentage, 0 to 100 in normal use; public and static, so it is
     * shared by every instance and readable from other classes while a download runs.
     */
    public static int progress;

    /**
     * Returning null means the service cannot be bound and is driven only through startService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Environment.getExternalStorageDirectory();
        // The intent must carry a PhoneVersion under "phoneVersion": updateUrl is the download
        // source, targetUrl the destination directory and apkName the file name inside it.
        PhoneVersion phoneVersion = (PhoneVersion) intent.getSerializableExtra("phoneVersion");
        updateUrl = phoneVersion.updateUrl;
        targetUrl = phoneVersion.targetUrl;
        apkName = phoneVersion.apkName;

        String path = targetUrl;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //创建通知
        notification = new Notification();
        notification.icon = R.mipmap.icon;
        notification.tickerText = "新版本更新下载";
        notification.contentView = new RemoteViews(getPackageName(), R.layout.version_update);
        // Tapping the notification opens InstallationApk; FLAG_CANCEL_CURRENT drops any earlier
        // PendingIntent with request code 0, so the newest intent is the one used.
        Intent installIntent = new Intent(NotificationService.this, InstallationApk.class);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(NotificationService.this, 0, installIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentIntent = contentIntent;
        // Posting with id 0 here and in onLoading means each progress update replaces this one
        // notification instead of adding new ones.
        notificationManager.notify(0, notification);
        downFile(path);
        // 被系统杀掉后重启时交回原 intent，继续下载
        return START_REDELIVER_INTENT;
    }

    public void downFile(String path) {
        // path is a directory: mkdirs creates it along with any missing parents, and the APK is
        // then written to path + "/" + apkName.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();//创建这个目录，如果不存在
        }
        FinalHttp finalHttp = new FinalHttp();
        // The false argument turns resuming off, so each start downloads the whole file again.
        finalHttp.download(updateUrl, path + "/" + apkName, false, new AjaxCallBack<File>() {
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                // Worked example: count 2,000,000 and current 500,000 give 0.25, so progress is
                // 25; current equal to count, or still 0, is shown as 100.
                if (current == count || current == 0) {
                    progress = 100;
                } else {
                    float temp = (float) current / (float) count;
                    progress = (int) (temp * 100);
                    Log.e("DOWNLOAD", progress + "%");
                }
                notification.contentView.setTextViewText(R.id.content_view_text1, "下载进度：" + progress + "%");
                notification.contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
                notificationManager.notify(0, notification);
            }

            @Override
            public void onSuccess(File t) {
                super.onSuccess(t);
                // The path is rebuilt from the same fields the download used, so it names the file
                // that was just written.
                File apkFile = new File(targetUrl + "/" + apkName);
                // A package that fails the signature check is deleted so it is never offered for
                // installation, and the progress notification is removed.
                if (!hasSameSignature(apkFile)) {
                    apkFile.delete();
                    Toast.makeText(NotificationService.this, "安装包校验失败", Toast.LENGTH_LONG).show();
                    stopSelf();
                    notificationManager.cancelAll();
                    return;
                }
                Intent intent = new Intent(NotificationService.this, InstallationApk.class);
                // Despite the key name, the extra holds the local APK path, not the download URL.
                intent.putExtra("updateUrl", targetUrl+ "/" +apkName);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    stopSelf();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Any download error shows the library's message, ends the service and removes the
                // progress notification.
                Log.e("DOWNLOAD", strMsg);
                Toast.makeText(NotificationService.this, strMsg, Toast.LENGTH_LONG).show();
                stopSelf();
                notificationManager.cancelAll();
            }
        });
    }

    /**
     * Returns true only when the downloaded archive parses, has this app's package name and
     * carries the same set of signatures as the installed app; missing data or a failed package
     * lookup yields false.
     */
    private boolean hasSameSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing as sets makes the order of signers irrelevant; an APK signed with a
            // different key gives unequal sets and fails.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
