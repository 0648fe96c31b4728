/*
 * Tests that tapping the FAQ, agreement and 说明 links opens WebViewActivity on the server's page,
 * and that hotline controls show a 客服热线 dialog whose button calls a single number. checkPage reads
 * the page straight from the server, then checks the started intent's url, the title, the web
 * view's loaded url and the back button. mineTab opens the main screen on tab 4, and call taps a
 * control and then a dialog button and returns whatever the application started. Some screens call
 * only once CALL_PHONE is granted and ask for it otherwise.
 */
package com.jalbeno.kpmarket;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalbeno.kpmarket.activity.BrandShopActivity;
import com.jalbeno.kpmarket.activity.LoginActivity;
import com.jalbeno.kpmarket.activity.MainActivity;
import com.jalbeno.kpmarket.activity.MineManageActivity;
import com.jalbeno.kpmarket.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Arrays;

import static com.jalbeno.kpmarket.ProductTest.openDetail;
import static com.jalbeno.kpmarket.Steps.forgetStarted;
import static com.jalbeno.kpmarket.Steps.idle;
import static com.jalbeno.kpmarket.Steps.open;
import static com.jalbeno.kpmarket.Steps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J36 the FAQ, agreement and 说明 pages, and J37 the hotline. */
public class PagesTest extends AppTest {

    /** Opens the page the tapped link asked for and checks its title, its address on the server and its text. */
    private static void checkPage(String title, String path, String text) throws Exception {
        // path is relative to the server's base URL, for example baseUrl plus "qa.html".
        String page = server.baseUrl() + path;
        // Reading the page directly first makes a missing or wrong page fail here rather than
        // inside the web view.
        assertTrue(read(new URL(page).openStream()).contains(text));
        Intent intent = started(WebViewActivity.class);
        assertEquals(page, intent.getStringExtra("url"));
        WebViewActivity web = open(WebViewActivity.class, intent);
        assertEquals(title, ((TextView) web.findViewById(R.id.title_center_text)).getText().toString());
        // The web view must have loaded exactly the address the intent carried.
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        web.findViewById(R.id.title_left_img).performClick();
        // The title bar's back image must close the page.
        assertTrue(web.isFinishing());
    }

    private static MainActivity mineTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        waitFor(() -> main.findViewById(R.id.my_hotline_phone) != null);
        forgetStarted();
        return main;
    }

    @Test
    public void faqAgreementAndNoteLinksOpenTheirPage() throws Exception {
        loginDemoUser();
        mineTab().findViewById(R.id.user_manager).performClick();
        MineManageActivity manage = open(MineManageActivity.class, started(MineManageActivity.class));
        manage.findViewById(R.id.common_problem).performClick();
        checkPage("常见问题", "qa.html", "如何下单");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The register radio switches LoginActivity to its register form; idle lets it settle
        // before the contract link is tapped.
        login.findViewById(R.id.mine_register_radio).performClick();
        idle();
        login.findViewById(R.id.register_service_contract).performClick();
        checkPage("用户协议", "UserRegistrationProtocol.html", "用户注册协议");

        // The subsidy row on product 101's detail opens the 说明 page.
        openDetail(101).findViewById(R.id.ll_detail_butie).performClick();
        checkPage("说明", "zcsm/page.html", "七天无理由退换");
    }

    /** Taps the hotline control, then the dialog's call button; returns what was started, or null. */
    private static Intent call(Activity screen, int control, int button) {
        forgetStarted();
        screen.findViewById(control).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog is the one the tap opened, and its title must be 客服热线.
        assertEquals("客服热线", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(button).performClick();
        idle();
        // Reads the application's queue of started activities, so a start made through any context
        // is seen; null means no call was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void checkCall(Intent intent) {
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:4000000000", intent.getDataString());
    }

    @Test
    public void hotlineDialogsCallTheNumberWhereCallingIsAllowed() throws Exception {
        // On Mine and on login the call button is the negative one, and the call starts without
        // any permission grant.
        checkCall(call(mineTab(), R.id.my_hotline_phone, DialogInterface.BUTTON_NEGATIVE));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        checkCall(call(login, R.id.forget_password, DialogInterface.BUTTON_NEGATIVE));

        Activity detail = openDetail(101);
        // The product detail starts nothing without CALL_PHONE and calls once it is granted.
        assertNull(call(detail, R.id.iv_detail_service, DialogInterface.BUTTON_POSITIVE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        checkCall(call(detail, R.id.iv_detail_service, DialogInterface.BUTTON_POSITIVE));
        // The grant above still holds, so the store screen's call goes through.
        BrandShopActivity shop = Robolectric.buildActivity(BrandShopActivity.class,
                new Intent().putExtra("to_store", 1)).setup().get();
        checkCall(call(shop, R.id.iv_store_service, DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void shopHotlineAsksForTheCallPermissionItLacks() throws Exception {
        BrandShopActivity shop = Robolectric.buildActivity(BrandShopActivity.class,
                new Intent().putExtra("to_store", 1)).setup().get();
        call(shop, R.id.iv_store_service, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(shop).getLastRequestedPermission();
        // Without the permission, the shop must request exactly CALL_PHONE; a missing request
        // compares as null and fails with a readable message.
        assertEquals("[" + Manifest.permission.CALL_PHONE + "]", asked == null ? null : Arrays.toString(asked.requestedPermissions));
    }
}
