package com.jalbeno.kpmarket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.google.gson.JsonObject;
import com.jalbeno.kpmarket.activity.MainActivity;
import com.jalbeno.kpmarket.application.MyApp;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests of the screens the Mine tab opens: a way in through the launcher's Mine tab,
 * and set-up through the stand-in server's own HTTP API (a fresh user of the test's own, orders of
 * that user in a given state), so that tests change no data that other tests rely on.
 */
abstract class MineFixture extends AppTest {
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 100000) * 100);

    /** As post, for the user logged in to the app. */
    static JsonObject userCall(String path, String... kv) throws Exception {
        String[] all = new String[kv.length + 4];
        all[0] = "username";
        all[1] = MyApp.getUserName();
        all[2] = "token";
        all[3] = MyApp.getUserToken();
        System.arraycopy(kv, 0, all, 4, kv.length);
        return post(path, all);
    }

    /** Registers a new user with pay password 123456 and one address, and logs the app in as it. */
    static String loginFreshUser() throws Exception {
        String name = String.format("15%09d", SEQ.incrementAndGet());
        JsonObject user = post("user/regist", "username", name, "password", "abc123");
        assertEquals(0, user.get("code").getAsInt());
        MyApp.setUserName(name);
        MyApp.setUserToken(user.getAsJsonObject("data").getAsJsonObject("user").get("token").getAsString());
        MyApp.setUserNikeName("新用户");
        MyApp.setUserHasPayPass(1);
        MyApp.setUserSetPaypass(1);
        userCall("user/setPayPassword", "nPayPassword", "123456");
        userCall("user/addReceiver", "receiverName", "李四", "receiverMobile", name, "details", "文一路 9 号",
                "provinceId", "1", "cityId", "11", "countryId", "111");
        return name;
    }

    /** An order of the logged-in user (one product 101, bought through the cart), moved to the given state. */
    static String newOrder(int state) throws Exception {
        userCall("cart/update", "productId", "101");
        String line = userCall("cart/get").getAsJsonObject("data").getAsJsonArray("cart").get(0).getAsJsonObject()
                .getAsJsonArray("items").get(0).getAsJsonObject().get("id").getAsString();
        String sn = userCall("order/create", "ids", line).getAsJsonObject("data").getAsJsonObject("order")
                .get("orderSn").getAsString();
        if (state != 10) {
            server.setOrderState(sn, state);
        }
        return sn;
    }

    /** Opens the app's Mine tab, clicks one of its items and gives the intent of the screen it starts. */
    static Intent clickInMine(int id) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    /** Starts the activity an intent names, as the system would. */
    static <T extends Activity> T open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks the button with the given text on the shown dialog whose texts include the given one. */
    static void clickInDialog(String text, String button) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View root = shown.get(i).getWindow().getDecorView();
            if (shown.get(i).isShowing() && texts(root).contains(text)) {
                ArrayList<View> found = new ArrayList<>();
                root.findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
                for (View v : found) {
                    if (v instanceof Button && ((Button) v).getText().toString().equals(button)) {
                        v.performClick();
                        shadowOf(android.os.Looper.getMainLooper()).idle();
                        return;
                    }
                }
            }
        }
        fail("no dialog showing " + text);
    }

    /** The class name of the next activity an activity started, or null. */
    static String nextStarted(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }
}
