/*
 * Robolectric tests of the update path: MainActivity's version check against the test server, the
 * dialog it shows, the NotificationService download, and InstallationApk's hand-off to the system
 * installer. Each test sets the version the server announces and starts the screen. It then clicks
 * the dialog buttons and reads application and service shadows for started services, notifications
 * and toasts. Downloads answer on other threads, so results are polled with waitFor rather than
 * read at once.
 */
package com.jalbeno.kpmarket;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.jalbeno.kpmarket.activity.InstallationApk;
import com.jalbeno.kpmarket.activity.MainActivity;
import com.jalbeno.kpmarket.bean.PhoneVersion;
import com.jalbeno.kpmarket.servers.NotificationService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J02: the version check on start and the update download. */
public class UpdateTest extends AppTest {

    /**
     * Runs after every test, so a test that announces 1.0 or a forced update still leaves the next
     * test the 1.1.0 common answer.
     */
    @After
    public void announceSeedVersion() {
        server.setAppVersion("1.1.0", "common");
    }

    /** Starts the app's main screen and waits for the version answer to be handled. */
    private static AlertDialog start() throws Exception {
        // setup() runs create, start and resume. The version answer arrives later, so the loop
        // idles the main looper in 20 ms steps until a dialog exists or 3 s have passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 3000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            Steps.idle();
            Thread.sleep(20);
        }
        // Gives null when no dialog came in time, which is how the no-update case is detected. A
        // dialog left by an earlier call would be returned at once, which is why the second test
        // resets ShadowAlertDialog between starts.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static ServiceController<NotificationService> startService(Intent intent) {
        // Creates the service and delivers its intent once through onStartCommand with flags 0 and
        // start id 1.
        return Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void newVersionDownloadsTheUpdateAndRefusesAFileThatIsNotThisApp() throws Exception {
        // Set here as well, so the test does not rely on the @After hook having run before it.
        server.setAppVersion("1.1.0", "common");
        AlertDialog dialog = start();
        assertTrue(dialog.isShowing());
        assertEquals("1.修复已知问题\n2.优化购物车体验", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.idle();
        // Accepting the update leaves the dialog open. The work moves to the service this click
        // started.
        assertTrue(dialog.isShowing());
        // Takes the intent the click started; its phoneVersion extra carries the download URL and
        // the target folder.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        PhoneVersion version = (PhoneVersion) intent.getSerializableExtra("phoneVersion");
        assertEquals(server.baseUrl() + "download/kpmarket-update.apk", version.updateUrl);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/kuaipin/Apk", version.targetUrl);

        // progress is static, so it is zeroed first. Otherwise a 100 left over from an earlier
        // test would pass the check below.
        NotificationService.progress = 0;
        // Started without idling the main looper, so the notification is read before the download's answers run.
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, intent).create();
        // Restarted after the system kills it, the service gets its intent again and downloads on.
        assertEquals(Service.START_REDELIVER_INTENT, service.get().onStartCommand(intent, 0, 1));
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notices).getNotification(0);
        assertEquals("新版本更新下载", shown.tickerText.toString());
        // The toast marks the end of the download and its check.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(100, NotificationService.progress);
        // contentView is a RemoteViews, so it is inflated with apply() to read the progress text
        // the notification last carried.
        View progress = shown.contentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals("下载进度：100%", ((TextView) progress.findViewById(R.id.content_view_text1)).getText().toString());
        // The served file is not this app's package. It fails the check, is deleted, and its
        // notification is cancelled; the service stops itself without opening the installer.
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(version.targetUrl, "kpmarket-update.apk").exists());
        assertEquals(0, shadowOf(notices).size());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void sameVersionAsksNothingAndAForcedUpdateCannotBeSkipped() throws Exception {
        server.setAppVersion("1.0", "common");
        // With 1.0 announced, no dialog appears within start()'s 3 s.
        assertNull(start());

        server.setAppVersion("1.1.0", "force");
        AlertDialog forced = start();
        assertTrue(forced.isShowing());
        // A forced update cannot be dismissed by back or an outside tap, and its skip button is
        // hidden.
        assertFalse(shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Steps.idle();
        // As in the common case, accepting keeps the dialog up while the service starts.
        assertTrue(forced.isShowing());
        assertEquals(NotificationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Without this reset, the next start() would return the forced dialog immediately.
        ShadowAlertDialog.reset();

        server.setAppVersion("1.1.0", "common");
        AlertDialog common = start();
        common.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Steps.idle();
        assertFalse(common.isShowing());
        // Skipping closes a common dialog and starts no download.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void failedDownloadTellsWhyAndStops() throws Exception {
        PhoneVersion version = new PhoneVersion();
        // A hand-built version points at an APK the server does not have, so the download gets a
        // 404.
        version.updateUrl = server.baseUrl() + "download/kpmarket-9.9.apk";
        version.apkName = "kpmarket-9.9.apk";
        version.targetUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kuaipin/Apk";
        ServiceController<NotificationService> service = startService(
                new Intent(RuntimeEnvironment.getApplication(), NotificationService.class).putExtra("phoneVersion", version));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast carries the HTTP status of the failed answer. Afterwards the service stops
        // itself and leaves no notification.
        assertEquals("HTTP 404", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notices).size());
    }

    @Test
    public void checkedUpdateGoesToTheSystemInstaller() {
        String apk = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kuaipin/Apk/kpmarket.apk";
        // The extra named updateUrl carries a local file path here, not a web address.
        InstallationApk install = Robolectric.buildActivity(InstallationApk.class,
                new Intent().putExtra("updateUrl", apk)).setup().get();
        Intent installer = shadowOf(install).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getDataString().endsWith("/kpmarket.apk"));
        // The activity only hands the file on, as ACTION_VIEW with the APK MIME type, and finishes
        // at once.
        assertTrue(install.isFinishing());
    }
}
