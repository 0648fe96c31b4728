/*
 * Tests the address screens: the list opened from account management, the add and edit form with
 * its area picker popup, delete and set-default on list rows, input checks, a stale token, and
 * failed saves. Each test makes its own user and adds addresses through helpers. It drives the
 * screens by clicks and builds each started activity from its intent. It then compares what the
 * list shows with the receivers the test server stores for the current user.
 */
package com.jalbeno.kpmarket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalbeno.kpmarket.activity.AddressManageActivity;
import com.jalbeno.kpmarket.activity.LoginActivity;
import com.jalbeno.kpmarket.activity.MineManageActivity;
import com.jalbeno.kpmarket.activity.NewlyIncreasedActivity;
import com.jalbeno.kpmarket.application.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J30 addresses: list (default first), add with the area picker, edit, delete, set default. */
public class AddressTest extends ShopCase {

    /** The address list, opened from 账户管理's 地址管理 as the user does. */
    static ActivityController<AddressManageActivity> openList(int rows) throws Exception {
        MineManageActivity mine = Robolectric.buildActivity(MineManageActivity.class).setup().get();
        mine.findViewById(R.id.manage_address).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        ActivityController<AddressManageActivity> c = Robolectric.buildActivity(AddressManageActivity.class, next).setup();
        // Waiting for exactly that many rows makes sure the list has loaded before the test reads
        // it.
        waitFor(() -> list(c.get()).getChildCount() == rows);
        return c;
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.bank_card_list);
    }

    /** The names the list shows, top down. */
    static List<String> names(Activity a) {
        List<String> l = new ArrayList<>();
        ListView lv = list(a);
        // Only rows attached to the ListView are read, so names holds the rows on screen, in
        // display order.
        for (int i = 0; i < lv.getChildCount(); i++) l.add(((TextView) lv.getChildAt(i).findViewById(R.id.item_addr_name)).getText().toString());
        return l;
    }

    static View rowOf(Activity a, String name) {
        // For an absent name indexOf gives -1 and getChildAt returns null, so the caller's next
        // findViewById fails.
        return list(a).getChildAt(names(a).indexOf(name));
    }

    /** The user's receivers on the server. */
    static List<JsonObject> receivers() {
        String u = MyApp.getUserName();
        int id = -1;
        // The current user's id is looked up by name in the users table. If no user has that name
        // the id stays -1, and only receivers with userId -1 would be returned.
        for (JsonElement e : server.table("users")) if (e.getAsJsonObject().get("username").getAsString().equals(u)) id = e.getAsJsonObject().get("id").getAsInt();
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : server.table("receivers")) if (e.getAsJsonObject().get("userId").getAsInt() == id) l.add(e.getAsJsonObject());
        return l;
    }

    static JsonObject receiver(String name) {
        // Returns the first receiver with that name, or null if there is none.
        for (JsonObject r : receivers()) if (r.get("receiverName").getAsString().equals(name)) return r;
        return null;
    }

    static NewlyIncreasedActivity start(Activity from, int clicked) {
        from.findViewById(clicked).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        // The started intent must name the form screen, which is then built from that intent.
        assertEquals(NewlyIncreasedActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NewlyIncreasedActivity.class, next).setup().get();
    }

    static void type(Activity a, String name, String phone, String details) {
        ((EditText) a.findViewById(R.id.newly_consignee_name)).setText(name);
        ((EditText) a.findViewById(R.id.newly_consignee_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.newly_consignee_address)).setText(details);
    }

    /** Taps the picker's row showing the name once the list shows it. */
    static void pick(ListView lv, String name) throws Exception {
        // A one-element array lets the lambda record the index. The last matching row wins, and
        // the wait repeats until the adapter holds the name.
        final int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                if (((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString().equals(name)) at[0] = i;
            }
            return at[0] >= 0;
        });
        // A fresh row view from the adapter is passed in, because the item listener receives the
        // view, its position and its id as a tap would give them.
        lv.performItemClick(lv.getAdapter().getView(at[0], null, lv), at[0], at[0]);
    }

    @Test
    public void addWithTheAreaPickerAndListDefaultFirst() throws Exception {
        freshUser();
        addAddress("王五", "文一路 5 号");
        ActivityController<AddressManageActivity> c = openList(1);
        NewlyIncreasedActivity add = start(c.get(), R.id.add_bank_card);
        // The list is paused and stopped while the form is in front. It is restarted after the
        // save, as happens when the user returns to it.
        c.pause().stop();
        type(add, "钱七", "13712345678", "湖滨路 7 号");
        add.findViewById(R.id.add_area_linear).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView areas = popup.getContentView().findViewById(R.id.lv_city);
        pick(areas, "广东省");
        pick(areas, "深圳市");
        pick(areas, "南山区");
        TextView area = add.findViewById(R.id.newly_consignee_area);
        waitFor(() -> !popup.isShowing());
        // The area field joins the three picked names with two spaces.
        assertEquals("广东省  深圳市  南山区", area.getText().toString());
        add.findViewById(R.id.newly_consignee_save).performClick();
        waitFor(add::isFinishing);
        JsonObject saved = receiver("钱七");
        // The stored countryId must be the value expected for the picked district, and the details
        // are saved as typed.
        assertEquals(221, saved.get("countryId").getAsInt());
        assertEquals("湖滨路 7 号", saved.get("details").getAsString());

        c.restart().start().resume();
        waitFor(() -> names(c.get()).size() == 2);
        // 王五, added first, stays on top and the new address follows it.
        assertEquals("[王五, 钱七]", names(c.get()).toString());
        // The row shows the area and details joined without spaces. The phone number is masked,
        // keeping the first three and last four digits.
        assertEquals("广东省深圳市南山区湖滨路 7 号", ((TextView) rowOf(c.get(), "钱七").findViewById(R.id.item_addr_addr)).getText().toString());
        assertEquals("137****5678", ((TextView) rowOf(c.get(), "钱七").findViewById(R.id.item_addr_phone)).getText().toString());
    }

    @Test
    public void editKeepsTheAreaAndSavesTheChange() throws Exception {
        freshUser();
        addAddress("王五", "文一路 5 号");
        ActivityController<AddressManageActivity> c = openList(1);
        NewlyIncreasedActivity edit = start(c.get(), R.id.item_addr_edit_img);
        assertEquals("王五", ((EditText) edit.findViewById(R.id.newly_consignee_name)).getText().toString());
        // The edit form comes filled with the saved name and area.
        assertEquals("浙江省  杭州市  西湖区", ((TextView) edit.findViewById(R.id.newly_consignee_area)).getText().toString());
        c.pause().stop();
        ((EditText) edit.findViewById(R.id.newly_consignee_address)).setText("文二路 9 号");
        edit.findViewById(R.id.newly_consignee_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals(1, receivers().size());
        assertEquals("文二路 9 号", receiver("王五").get("details").getAsString());
        // Only the details change. The area id stays, and no second receiver is created.
        assertEquals(111, receiver("王五").get("countryId").getAsInt());
        c.restart().start().resume();
        waitFor(() -> ((TextView) rowOf(c.get(), "王五").findViewById(R.id.item_addr_addr)).getText().toString().endsWith("文二路 9 号"));
    }

    @Test
    public void onlyAnOtherThanTheDefaultCanBeDeletedAndTheDefaultMoves() throws Exception {
        freshUser();
        addAddress("王五", "文一路 5 号");
        addAddress("赵六", "天目山路 6 号");
        AddressManageActivity a = openList(2).get();
        assertEquals("[王五, 赵六]", names(a).toString());
        rowOf(a, "王五").findViewById(R.id.item_addr_del_img).performClick();
        // The top row cannot be deleted and shows a toast.
        assertEquals("默认地址不可删除", ShadowToast.getTextOfLatestToast());
        rowOf(a, "赵六").findViewById(R.id.item_addr_default_rela).performClick();
        // Setting 赵六 as default moves it to the top. On the server isDefault becomes 0 for 赵六 and
        // 1 for 王五.
        waitFor(() -> names(a).toString().equals("[赵六, 王五]"));
        assertEquals(0, receiver("赵六").get("isDefault").getAsInt());
        assertEquals(1, receiver("王五").get("isDefault").getAsInt());
        rowOf(a, "王五").findViewById(R.id.item_addr_del_img).performClick();
        waitFor(() -> names(a).toString().equals("[赵六]"));
        assertEquals(1, receivers().size());
    }

    @Test
    public void savingChecksNameDetailsAndMobile() throws Exception {
        freshUser();
        ActivityController<AddressManageActivity> c = openList(0);
        NewlyIncreasedActivity add = start(c.get(), R.id.add_bank_card);
        // Each case gives the name, phone, details and expected toast: empty name, empty details,
        // and a seven-digit phone.
        String[][] cases = {{"", "13712345678", "湖滨路", "请输入收件人"}, {"钱七", "13712345678", "", "请输入详细地址"},
                {"钱七", "1371234", "湖滨路", "请检查手机号"}};
        for (String[] k : cases) {
            type(add, k[0], k[1], k[2]);
            add.findViewById(R.id.newly_consignee_save).performClick();
            assertEquals(k[3], ShadowToast.getTextOfLatestToast());
        }
        // Idling the main looper runs pending work, so a finish caused by any case would show.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(add.isFinishing());
        assertTrue(receivers().isEmpty());
    }

    @Test
    public void expiredTokenSendsToLogin() throws Exception {
        freshUser();
        addAddress("王五", "文一路 5 号");
        ActivityController<AddressManageActivity> c = openList(1);
        NewlyIncreasedActivity edit = start(c.get(), R.id.item_addr_edit_img);
        // A stale token on save shows the expiry toast, starts LoginActivity and logs the user
        // out.
        MyApp.setUserToken("stale");
        edit.findViewById(R.id.newly_consignee_save).performClick();
        waitToast("账户已过期，请重新登录");
        assertEquals(LoginActivity.class.getName(), CartTest.started(edit));
        assertFalse(MyApp.getLogined());

        // Opening the list with a stale token also ends at login: the list screen finishes itself
        // after the toast.
        freshUser();
        MyApp.setUserToken("stale");
        ShadowToast.reset();
        MineManageActivity mine = Robolectric.buildActivity(MineManageActivity.class).setup().get();
        mine.findViewById(R.id.manage_address).performClick();
        AddressManageActivity a = Robolectric.buildActivity(AddressManageActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        waitFor(a::isFinishing);
        assertEquals("账户已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), CartTest.started(a));
        assertFalse(MyApp.getLogined());
    }

    /** A save that fails (refused: no area picked yet; then the network lost) leaves the form open, and 收货地区 still opens the picker. */
    @Test
    public void aFailedSaveLeavesTheAreaRowOpeningThePicker() throws Exception {
        freshUser();
        NewlyIncreasedActivity add = start(openList(0).get(), R.id.add_bank_card);
        type(add, "钱七", "13712345678", "湖滨路 7 号");
        // The first pass keeps the server up so it refuses the save. The second takes the server
        // down.
        for (boolean down : new boolean[]{false, true}) {
            server.setDown(down);
            add.findViewById(R.id.newly_consignee_save).performClick();
            // The sleep and the idle pass give the save's answer time to arrive before the area
            // row is tapped.
            Thread.sleep(500);
            waitFor(() -> true);
            // The server comes back at once, so only the save meets the outage.
            server.setDown(false);
            PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            add.findViewById(R.id.add_area_linear).performClick();
            // Comparing with the popup from before proves that a new picker opened. The
            // isFinishing check ends the wait early if the form closed instead.
            waitFor(() -> add.isFinishing() || shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
            assertFalse(add.isFinishing());
            // The picker is dismissed, so the next pass starts with none showing.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        }
        assertTrue(receivers().isEmpty());
    }
}
