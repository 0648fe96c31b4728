/*
 * Checks the Mine tab and the screens it leads to against the test server: counts and nickname on
 * Mine, message rows and where they lead, nickname and avatar changes, feedback, and what an
 * expired token does. Badge counts are worked out from the server's orders and messages tables
 * rather than written in. mine() builds MainActivity on tab 4. Tests that go on to
 * MineManageActivity pause and stop it first, then restart and resume it, so Mine shows what
 * changed while it was in the background.
 */
package com.jalbeno.kpmarket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalbeno.kpmarket.activity.DiscountDetailsActivity;
import com.jalbeno.kpmarket.activity.FeedBackActivity;
import com.jalbeno.kpmarket.activity.InformationActivity;
import com.jalbeno.kpmarket.activity.LoginActivity;
import com.jalbeno.kpmarket.activity.MainActivity;
import com.jalbeno.kpmarket.activity.MineManageActivity;
import com.jalbeno.kpmarket.activity.OrderDetailActivity;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.MessagesBean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 Mine tab, J19 messages, J28 nickname, J29 avatar, J35 feedback. */
public class MineTest extends AccountSteps {

    /** MyApp keeps the photo for the whole process; the other tests' Mine must not get this one. */
    @After
    public void forgetPhoto() {
        MyApp.setUserPhoto(null);
    }

    /**
     * Builds MainActivity fully and switches to tab 4, the Mine tab.
     */
    private ActivityController<MainActivity> mine() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ((FragmentTabHost) c.get().findViewById(android.R.id.tabhost)).setCurrentTab(4);
        waitFor(() -> true);
        return c;
    }

    /**
     * Linear search of the users table by username; null when no row matches.
     */
    private static JsonObject user(String username) {
        for (JsonElement u : server.table("users")) {
            if (username.equals(u.getAsJsonObject().get("username").getAsString())) return u.getAsJsonObject();
        }
        return null;
    }

    /**
     * A count of 0 must hide the badge as INVISIBLE, not GONE; a positive count must show it with
     * the number, so 3 unpaid orders must read "3".
     */
    private static void badge(Activity a, int id, int count) {
        TextView t = (TextView) a.findViewById(id);
        assertEquals(count == 0 ? View.INVISIBLE : View.VISIBLE, t.getVisibility());
        if (count > 0) assertEquals(String.valueOf(count), t.getText().toString());
    }

    @Test
    public void mineShowsNicknameAndOrderAndMessageCounts() throws Exception {
        loginDemoUser();
        int id = user(USER).get("id").getAsInt();
        int unPay = 0, unReceive = 0, cancelled = 0, unread = 0;
        for (JsonElement e : server.table("orders")) {
            JsonObject o = e.getAsJsonObject();
            // Only the logged-in user's orders count; its id comes from the users table.
            if (o.get("userId").getAsInt() != id) continue;
            int state = o.get("state").getAsInt();
            // States map to the badges thus: 10 unpaid, 20 or 30 awaiting receipt, 0 cancelled;
            // other states count toward none.
            if (state == 10) unPay++;
            if (state == 20 || state == 30) unReceive++;
            if (state == 0) cancelled++;
        }
        for (JsonElement e : server.table("messages")) {
            JsonObject m = e.getAsJsonObject();
            // Only unread messages count, and the message prompt is checked for visibility, not
            // for a number.
            if (m.get("userId").getAsInt() == id && !m.get("read").getAsBoolean()) unread++;
        }
        MainActivity main = mine().get();
        waitFor(() -> main.findViewById(R.id.mine_user).getVisibility() == View.VISIBLE);
        assertEquals("小明", ((TextView) main.findViewById(R.id.user_nikename)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mine_login_register).getVisibility());
        badge(main, R.id.my_payment_prompt, unPay);
        badge(main, R.id.my_goods_prompt, unReceive);
        badge(main, R.id.my_canceled_prompt, cancelled);
        assertEquals(unread == 0 ? View.INVISIBLE : View.VISIBLE, main.findViewById(R.id.my_information_prompt).getVisibility());
    }

    @Test
    public void messagesListAndOpenOrderOrDiscountByType() throws Exception {
        loginDemoUser();
        MainActivity main = mine().get();
        click(main, R.id.my_information);
        InformationActivity info = next(main, InformationActivity.class);
        ListView list = (ListView) info.findViewById(R.id.information_list);
        waitFor(() -> list.getAdapter() != null);
        int order = -1, discount = -1;
        // Keeps the first row of type 0 and the first of type 2; later rows of the same type leave
        // the index unchanged.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            int type = ((MessagesBean) list.getAdapter().getItem(i)).getType();
            if (type == 0 && order < 0) order = i;
            if (type == 2 && discount < 0) discount = i;
        }
        assertEquals("购物消息", ((TextView) list.getAdapter().getView(order, null, list).findViewById(R.id.information_name)).getText());
        assertEquals("贴现消息", ((TextView) list.getAdapter().getView(discount, null, list).findViewById(R.id.information_name)).getText());

        list.performItemClick(list.getAdapter().getView(order, null, list), order, order);
        Intent i = started(info);
        assertEquals(OrderDetailActivity.class.getName(), i.getComponent().getClassName());
        // A type-0 message opens OrderDetailActivity with its sn under "sn_to_orderdetail"; a
        // type-2 message opens DiscountDetailsActivity with it under "order".
        assertEquals(((MessagesBean) list.getAdapter().getItem(order)).sn, i.getStringExtra("sn_to_orderdetail"));
        list.performItemClick(list.getAdapter().getView(discount, null, list), discount, discount);
        i = started(info);
        assertEquals(DiscountDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(((MessagesBean) list.getAdapter().getItem(discount)).sn, i.getStringExtra("order"));
    }

    @Test
    public void messagesOfNewUserShowNoMessagesPage() throws Exception {
        // A just-registered user has no messages, so the empty page must show and the list be
        // GONE.
        loginAs(freshUser("abc123"), 1);
        InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();
        waitFor(() -> info.findViewById(R.id.activity_information_no_rel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, info.findViewById(R.id.information_list).getVisibility());
    }

    @Test
    public void nicknameGoesToServerAndShowsOnMine() throws Exception {
        String user = freshUser("abc123");
        loginAs(user, 1);
        ActivityController<MainActivity> c = mine();
        click(c.get(), R.id.user_manager);
        MineManageActivity manage = next(c.get(), MineManageActivity.class);
        c.pause().stop();
        click(manage, R.id.updata_user_nike_name);
        AlertDialog d = (AlertDialog) dialog("设置昵称");
        // Confirming with an empty field only shows a toast, so the dialog is opened again for the
        // real name.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("请输入昵称");
        click(manage, R.id.updata_user_nike_name);
        d = (AlertDialog) dialog("设置昵称");
        ((EditText) d.findViewById(R.id.old_password)).setText("阿花");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "阿花".equals(MyApp.getUserNikeName()));
        // The new nickname must have reached the server's users row, not only MyApp.
        assertEquals("阿花", user(user).get("nickname").getAsString());

        c.restart().resume();
        waitFor(() -> "阿花".equals(((TextView) c.get().findViewById(R.id.user_nikename)).getText().toString()));
    }

    @Test
    public void pickedAvatarIsUploadedAndShownOnMine() throws Exception {
        loginAs(freshUser("abc123"), 1);
        ActivityController<MainActivity> c = mine();
        MainActivity main = c.get();
        click(main, R.id.user_manager);
        MineManageActivity manage = next(main, MineManageActivity.class);
        c.pause().stop();
        // The uploads count before the change, so the new upload is the row at this index.
        int uploads = server.table("uploads").size();

        click(manage, R.id.head_portrait);
        dialog("从相册选择").findViewById(R.id.choose_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the photo pick with a content address; the screen then starts a crop that writes
        // to the file named in its "output" extra.
        shadowOf(manage).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        ShadowActivity.IntentForResult crop = shadowOf(manage).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri out = crop.intent.getParcelableExtra("output");
        // Plays the crop's part by writing a picture file to that output path before sending the
        // crop's result.
        Files.copy(Paths.get("stubs/server-data/img/red.png"), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(manage).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", 1));

        waitFor(() -> server.table("uploads").size() == uploads + 1);
        // The uploaded size must equal the file's length, so the cropped file itself was sent.
        assertEquals(new File(out.getPath()).length(), server.table("uploads").get(uploads).getAsJsonObject().get("size").getAsLong());
        assertEquals(out, MyApp.getUserPhoto());

        c.restart().resume();
        // After resume the photo view must hold a bitmap 64 pixels wide whose centre pixel at (32,
        // 32) matches the copied file.
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.user_photo)).getDrawable()).getBitmap();
        assertEquals(64, shown.getWidth());
        assertEquals(0xFFDC3C3C, shown.getPixel(32, 32));
    }

    @Test
    public void feedbackIsSentSaidAndClosed() throws Exception {
        loginDemoUser();
        MainActivity main = mine().get();
        click(main, R.id.user_manager);
        MineManageActivity manage = next(main, MineManageActivity.class);
        click(manage, R.id.suggestion_feedback);
        FeedBackActivity feedback = next(manage, FeedBackActivity.class);
        // nanoTime makes the text unique, so finding it in the feedback table shows this test's
        // feedback arrived.
        String text = "希望多上新品 " + System.nanoTime();
        type(feedback, R.id.feed_back_edit, text);
        // The counter shows 200 minus the typed length: a 20-character text gives "还可以输入180个字符".
        assertEquals("还可以输入" + (200 - text.length()) + "个字符", ((TextView) feedback.findViewById(R.id.feed_back_text)).getText().toString());
        click(feedback, R.id.title_right_img);
        waitFor(feedback::isFinishing);
        waitToast("反馈已提交");
        assertTrue(server.table("feedback").toString().contains(text));
    }

    @Test
    public void expiredTokenSendsUserToLogIn() throws Exception {
        loginDemoUser();
        MainActivity main = mine().get();
        click(main, R.id.user_manager);
        MineManageActivity manage = next(main, MineManageActivity.class);
        // Only the token is made invalid, after the screens are open, so the next server calls are
        // the ones that meet it.
        MyApp.setUserToken("expired");

        click(manage, R.id.suggestion_feedback);
        FeedBackActivity feedback = next(manage, FeedBackActivity.class);
        type(feedback, R.id.feed_back_edit, "反馈");
        click(feedback, R.id.title_right_img);
        // The feedback path and the nickname path below each answer with their own toast text and
        // send the user to LoginActivity.
        waitToast("账户过期请重新登陆");
        assertEquals(LoginActivity.class.getName(), started(feedback).getComponent().getClassName());

        click(manage, R.id.updata_user_nike_name);
        AlertDialog d = (AlertDialog) dialog("设置昵称");
        ((EditText) d.findViewById(R.id.old_password)).setText("阿花");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("账户已过期，请重新登录");
        assertEquals(LoginActivity.class.getName(), started(manage).getComponent().getClassName());
        // The nickname path also ends the login in MyApp.
        assertFalse(MyApp.getLogined());

        loginDemoUser();
        MyApp.setUserToken("expired");
        // With the token invalid again, Mine's own load on opening must log the user out without
        // any click.
        MainActivity again = mine().get();
        waitFor(() -> !MyApp.getLogined());
        click(again, R.id.my_order_all);
        // Once logged out, the all-orders item leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), started(again).getComponent().getClassName());
    }
}
