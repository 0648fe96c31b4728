/*
 * Drives registration with an SMS code and the forgotten-password check through the real screens,
 * against the test server. registerForm goes from the main screen to LoginActivity and switches it
 * to the register form. verifyMobile enters a mobile, requests a code, reads it back with smsCode
 * and submits it, reaching PassRegisterActivity. Each test takes a new mobile from freshMobile, so
 * its registration cannot clash with an existing user. Results are checked in MyApp's static login
 * state and in the server's users and smsCodes tables.
 */
package com.jalbeno.kpmarket;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalbeno.kpmarket.activity.ForgetPwdActivity;
import com.jalbeno.kpmarket.activity.LoginActivity;
import com.jalbeno.kpmarket.activity.MainActivity;
import com.jalbeno.kpmarket.activity.PassRegisterActivity;
import com.jalbeno.kpmarket.activity.WelcomePageActivity;
import com.jalbeno.kpmarket.application.MyApp;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J23 register with an SMS code, J24 reset a forgotten password (ForgetPwdActivity). */
public class RegisterTest extends AccountSteps {

    /** Opens the register form the way a logged-out user does: Mine item, then the 注册 radio. */
    static LoginActivity registerForm() throws Exception {
        MainActivity main = main(4);
        click(main, R.id.my_footprint);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.mine_register_radio);
        // The register fields exist only after the radio switch, so the method waits until
        // register_phone_edit can be found.
        waitFor(() -> login.findViewById(R.id.register_phone_edit) != null);
        return login;
    }

    /** Register form up to PassRegisterActivity: mobile check, SMS code from the log, agreement, code check. */
    static PassRegisterActivity verifyMobile(LoginActivity login, String mobile) throws Exception {
        type(login, R.id.register_phone_edit, mobile);
        click(login, R.id.forget_password_reg);
        // The code arrives asynchronously, so the wait ends once smsCode(mobile) has one to type.
        waitFor(() -> smsCode(mobile) != null);
        type(login, R.id.forget_password_edit, smsCode(mobile));
        click(login, R.id.register_phone_next);
        return next(login, PassRegisterActivity.class);
    }

    @Test
    public void registerWithSmsCodeLogsInAndLaterLoginWorks() throws Exception {
        String mobile = freshMobile();
        LoginActivity login = registerForm();
        PassRegisterActivity pass = verifyMobile(login, mobile);
        // Passing the code check finishes the login screen as the password screen opens.
        assertTrue(login.isFinishing());

        type(pass, R.id.register_pass_edit, "pw1234");
        type(pass, R.id.register_pass_again_edit, "pw1234");
        click(pass, R.id.pass_complete);
        waitFor(pass::isFinishing);
        // Completing registration logs the app in: MyApp holds the mobile as user name and the
        // server's token for it.
        assertEquals(mobile, MyApp.getUserName());
        assertEquals(server.token(mobile), MyApp.getUserToken());
        assertTrue(server.table("users").toString().contains("\"" + mobile + "\""));

        // Clearing the user name drops the in-memory login, so the new LoginActivity performs a
        // real login with the new password.
        MyApp.setUserName(null);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.fragment_name_edit, mobile);
        type(again, R.id.fragment_pass_edit, "pw1234");
        click(again, R.id.fragment_login_button);
        waitFor(again::isFinishing);
        assertEquals(mobile, MyApp.getUserName());
    }

    @Test
    public void registerRefusesTakenMobileWrongCodeNoAgreementAndBadPasswords() throws Exception {
        LoginActivity login = registerForm();
        // USER is already registered, so the code request is refused before any SMS is sent.
        type(login, R.id.register_phone_edit, USER);
        click(login, R.id.forget_password_reg);
        waitToast("用户名已存在");

        String mobile = freshMobile();
        type(login, R.id.register_phone_edit, mobile);
        click(login, R.id.forget_password_reg);
        waitFor(() -> smsCode(mobile) != null);
        // Picks a code sure to differ from the real one: "0000", or "0001" when the real code
        // happens to be "0000".
        type(login, R.id.forget_password_edit, smsCode(mobile).equals("0000") ? "0001" : "0000");
        click(login, R.id.register_phone_next);
        waitToast("验证码错误！");
        assertFalse(login.isFinishing());

        ((CheckBox) login.findViewById(R.id.agree_register_service_contract)).setChecked(false);
        // With the agreement unchecked, the next button stops being clickable; it is checked again
        // before going on.
        assertFalse(login.findViewById(R.id.register_phone_next).isClickable());
        ((CheckBox) login.findViewById(R.id.agree_register_service_contract)).setChecked(true);

        // Requests a fresh code for the same mobile and submits it, so this pass reaches the
        // password screen.
        PassRegisterActivity pass = verifyMobile(login, mobile);
        // "pw12" is refused by the format check, while "pw1234" passes it later.
        type(pass, R.id.register_pass_edit, "pw12");
        type(pass, R.id.register_pass_again_edit, "pw12");
        click(pass, R.id.pass_complete);
        waitToast("密码格式不正确，请重新输入");
        type(pass, R.id.register_pass_edit, "pw1234");
        type(pass, R.id.register_pass_again_edit, "pw1235");
        click(pass, R.id.pass_complete);
        waitToast("两次密码输入不一致");
        // With the server down, the toast reports a network problem, the spinner is hidden again,
        // the screen stays open and the app is not logged in.
        server.setDown(true);
        type(pass, R.id.register_pass_again_edit, "pw1234");
        click(pass, R.id.pass_complete);
        waitToast("网络出现问题");
        assertFalse(pass.findViewById(R.id.progressBar_store).isShown());
        assertFalse(pass.isFinishing());
        assertFalse(MyApp.getLogined());
    }

    /** The nickname the registration stores is the one a restart restores, not a former user's. */
    @Test
    public void restartAfterRegisterRestoresTheNewUsersNickname() throws Exception {
        // Stores a guide flag and another user's nickname, so the test can show that registration
        // overwrites that nickname.
        SharedPreferences sp = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("kpmarket", Context.MODE_PRIVATE);
        sp.edit().putBoolean("flag", true).putString("nickname", "小明").commit();
        String mobile = freshMobile();
        PassRegisterActivity pass = verifyMobile(registerForm(), mobile);
        type(pass, R.id.register_pass_edit, "pw1234");
        type(pass, R.id.register_pass_again_edit, "pw1234");
        click(pass, R.id.pass_complete);
        waitFor(pass::isFinishing);

        // Clearing MyApp's in-memory user acts as an app restart; WelcomePageActivity must then
        // restore the user from storage.
        MyApp.setUserName(null);
        MyApp.setUserNikeName(null);
        WelcomePageActivity welcome = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        assertEquals(mobile, MyApp.getUserName());
        // The restored nickname is empty rather than the one stored before the registration.
        assertEquals("", MyApp.getUserNikeName());
        MainActivity main = next(welcome, MainActivity.class);
        ((android.support.v4.app.FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        waitFor(() -> main.findViewById(R.id.mine_user).getVisibility() == View.VISIBLE);
        TextView nick = (TextView) main.findViewById(R.id.user_nikename);
        // With an empty nickname, the Mine tab masks the mobile: the first three digits, four
        // asterisks, then from index 7 on, e.g. 13500011234 shows as 135****1234.
        assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), nick.getText().toString());
    }

    @Test
    public void forgetPwdChecksMobileSendsAndVerifiesCodeWithCountdown() throws Exception {
        String user = freshUser("abc123");
        ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        TextView getCode = (TextView) a.findViewById(R.id.get_code);

        // "12" fails the mobile format check, so nothing reaches the server.
        type(a, R.id.edit_mobile, "12");
        click(a, R.id.get_code);
        waitToast("手机号格式错误");
        // A fresh mobile has a valid format but is not registered.
        type(a, R.id.edit_mobile, freshMobile());
        click(a, R.id.get_code);
        waitToast("该手机号未注册");

        type(a, R.id.edit_mobile, user);
        click(a, R.id.get_code);
        // After a code is sent, the button shows a countdown and cannot be clicked.
        waitFor(() -> getCode.getText().toString().endsWith("秒后重新获取验证码"));
        assertFalse(getCode.isClickable());
        String code = server.lastSmsCode(user);
        assertNotNull(code);

        // Same trick as in registration, here with six digits: the typed code always differs from
        // the real one.
        type(a, R.id.edit_code, code.equals("000000") ? "000001" : "000000");
        click(a, R.id.next);
        waitToast("验证码错误");
        type(a, R.id.edit_code, code);
        click(a, R.id.next);
        waitToast("验证成功");
        // A successful check marks the code as used in the server's smsCodes table.
        assertTrue(server.table("smsCodes").toString().contains("\"code\":\"" + code + "\",\"used\":true"));
    }
}
