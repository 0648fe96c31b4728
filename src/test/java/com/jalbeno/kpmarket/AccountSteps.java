package com.jalbeno.kpmarket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jalbeno.kpmarket.activity.MainActivity;
import com.jalbeno.kpmarket.application.MyApp;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import cn.smssdk.SMSSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the account tests (J18-J29, J35): fresh users, SMS codes, screens opened as the app opens them. */
public abstract class AccountSteps extends AppTest {
    private static final Random RND = new Random();

    /** Screens opened by next(), so that those that finish can be destroyed as the system would. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** SMSSDK keeps its handlers for the life of the process; screens of earlier tests are never destroyed, and must not answer. */
    @Before
    public void forgetSmsHandlers() throws Exception {
        Field f = SMSSDK.class.getDeclaredField("handlers");
        f.setAccessible(true);
        ((List<?>) f.get(null)).clear();
        screens.clear();
    }

    /** Back to the pay-password flags MyApp starts with; the tests here set them in many ways. */
    @After
    public void resetPayFlags() {
        MyApp.setUserHasPayPass(0);
        MyApp.setUserSetPaypass(0);
    }

    protected static int code(JsonObject answer) {
        return answer.get("code").getAsInt();
    }

    /** A mobile number nobody has registered. */
    protected static String freshMobile() {
        while (true) {
            String m = "136" + String.format("%08d", RND.nextInt(100000000));
            if (!server.table("users").toString().contains("\"" + m + "\"")) return m;
        }
    }

    /** Registers a fresh user on the server with the login password (test setup, not the app). */
    protected static String freshUser(String password) throws Exception {
        String m = freshMobile();
        assertEquals(0, code(post("user/regist", "username", m, "password", password)));
        return m;
    }

    /** Sets MyApp as a successful login of that user would. */
    protected static void loginAs(String user, int hasPayPass) {
        MyApp.setUserName(user);
        MyApp.setUserToken(server.token(user));
        MyApp.setUserNikeName("");
        MyApp.setUserHasPayPass(hasPayPass);
        MyApp.setUserSetPaypass(1);
    }

    /** The code the SMS stand-in last wrote to the log for the number. */
    protected static String smsCode(String mobile) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            String tail = "+86 " + mobile + ": ";
            int at = item.msg.indexOf(tail);
            if (at >= 0) code = item.msg.substring(at + tail.length()).trim();
        }
        return code;
    }

    /** Waits for the screen the activity starts next, checks its class and opens it with that intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        final Intent[] i = new Intent[1];
        waitFor(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), i[0].getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(cls, i[0]).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Destroys the screens from next() that have finished, as the system does. */
    protected static void destroyFinished() {
        for (ActivityController<?> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                screens.remove(screen);
            }
        }
    }

    /** The intent of the screen the activity started last (null if none). */
    protected static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    protected static MainActivity main(int tab) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        waitFor(() -> true);
        return main;
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        assertNotNull(a.findViewById(id));
        a.findViewById(id).performClick();
    }

    /** The dialog shown last that shows the text (MainActivity's update dialog may come in between). */
    protected static Dialog dialog(String text) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (texts(d.getWindow().getDecorView()).contains(text)) found = d;
        }
        assertNotNull("no dialog shows " + text, found);
        return found;
    }
}
