/*
 * Drives LoginActivity through MainActivity's tabs and Mine, and checks what logging in and out
 * leave behind: MyApp's fields, the "kpmarket" shared preferences and the next screen. A login
 * started from the cart tab is handed back to MainActivity by hand with receiveResult. Bad inputs
 * are tried on one screen, each toast awaited before the next case. The last test stops Volley's
 * request queue so the login answer arrives only after its screen is gone.
 */
package com.jalbeno.kpmarket;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;

import com.jalbeno.kpmarket.activity.LoginActivity;
import com.jalbeno.kpmarket.activity.MainActivity;
import com.jalbeno.kpmarket.activity.MineManageActivity;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.utils.volley.MyVolley;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21 log in, J22 log out. */
public class LoginTest extends AccountSteps {

    @Test
    public void logInFromCartTabStoresUserAndShowsCart() throws Exception {
        MainActivity main = main(0);
        FragmentTabHost tabs = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        // Tab 3 needs a login, so the click starts LoginActivity for a result instead of switching
        // tabs.
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        // The test pins request code 20000 here and, below, result code 20002, which the login
        // sets on success.
        assertEquals(20000, toLogin.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();

        type(login, R.id.fragment_name_edit, USER);
        type(login, R.id.fragment_pass_edit, "abc123");
        click(login, R.id.fragment_login_button);
        waitFor(login::isFinishing);

        assertEquals(USER, MyApp.getUserName());
        assertEquals(server.token(USER), MyApp.getUserToken());
        assertEquals("小明", MyApp.getUserNikeName());
        SharedPreferences sp = login.getSharedPreferences("kpmarket", Context.MODE_PRIVATE);
        assertEquals(USER, sp.getString("username", null));
        assertEquals(server.token(USER), sp.getString("token", null));
        assertEquals("小明", sp.getString("nickname", null));
        assertEquals(1, sp.getInt("haspay", -1));
        assertEquals(20002, shadowOf(login).getResultCode());

        // Hands the login's result intent back to MainActivity, which must then switch to tab 3.
        shadowOf(main).receiveResult(toLogin.intent, 20002, shadowOf(login).getResultIntent());
        waitFor(() -> tabs.getCurrentTab() == 3);
        waitToast("登录成功");
    }

    @Test
    public void logInFromMineRefusesBadInputWrongPasswordAndUnknownUser() throws Exception {
        MainActivity main = main(4);
        click(main, R.id.my_collect);
        LoginActivity login = next(main, LoginActivity.class);
        EditText pass = (EditText) login.findViewById(R.id.fragment_pass_edit);

        // Seven digits are refused as a phone number.
        type(login, R.id.fragment_name_edit, "1380000");
        pass.setText("abc123");
        click(login, R.id.fragment_login_button);
        waitToast("手机号格式错误");

        type(login, R.id.fragment_name_edit, USER);
        pass.setText("");
        click(login, R.id.fragment_login_button);
        waitToast("请输入密码");

        pass.setText("wrong1");
        click(login, R.id.fragment_login_button);
        waitToast("密码错误");
        // A wrong password empties the password field, so the next case sets it again.
        assertEquals("", pass.getText().toString());

        // freshMobile gives a number with no account, for the unknown-user answer.
        type(login, R.id.fragment_name_edit, freshMobile());
        pass.setText("abc123");
        click(login, R.id.fragment_login_button);
        waitToast("用户名不存在");

        assertFalse(login.isFinishing());
        assertFalse(MyApp.getLogined());
    }

    @Test
    public void logOutClearsLoginAndMineAsksToLogInAgain() throws Exception {
        loginDemoUser();
        SharedPreferences sp = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("kpmarket", Context.MODE_PRIVATE);
        // Name and token are written here so the asserts after logout can show they were removed.
        sp.edit().putString("username", USER).putString("token", MyApp.getUserToken()).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        waitFor(() -> main.findViewById(R.id.mine_user).getVisibility() == View.VISIBLE);

        click(main, R.id.user_manager);
        MineManageActivity manage = next(main, MineManageActivity.class);
        // MainActivity goes to the background while the manage screen is in front, so restart and
        // resume below take the path of a real return to Mine.
        controller.pause().stop();
        click(manage, R.id.dis_login_user);
        assertTrue(manage.isFinishing());
        assertFalse(MyApp.getLogined());
        // After logout the token reads as the string "null", not a null reference.
        assertEquals("null", MyApp.getUserToken());
        assertNull(sp.getString("username", null));
        assertNull(sp.getString("token", null));

        controller.restart().resume();
        waitFor(() -> true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.mine_login_register).getVisibility());
        click(main, R.id.my_order_all);
        Intent i = started(main);
        assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void leavingTheLoginScreenBeforeItsAnswerKeepsTheLoginWithoutACrash() throws Exception {
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        type(c.get(), R.id.fragment_name_edit, USER);
        type(c.get(), R.id.fragment_pass_edit, "abc123");
        // With the queue stopped, the login request stays unanswered while the activity is
        // destroyed.
        MyVolley.getRequestQueue(RuntimeEnvironment.getApplication()).stop();  // a slow network
        try {
            click(c.get(), R.id.fragment_login_button);
            c.pause().stop().destroy();
        } finally {
            MyVolley.getRequestQueue(RuntimeEnvironment.getApplication()).start();
        }
        waitFor(MyApp::getLogined);
        waitFor(() -> true);
        // The login still completes and stores the token although its screen no longer exists.
        assertEquals(server.token(USER), MyApp.getUserToken());
    }
}
