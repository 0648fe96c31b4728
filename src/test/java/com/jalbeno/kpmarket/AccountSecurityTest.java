/*
 * Tests the account security screens as a logged-in user taps through them: changing the bound
 * mobile by SMS code or by pay password, changing the login password, and setting or changing the
 * pay password. Each test registers its own user on the test server and sets up MyApp's session.
 * It walks the screens with next(), so each started activity is built from the intent it was
 * started with. It then checks toasts, started screens and the server's answers.
 */
package com.jalbeno.kpmarket;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;

import com.jalbeno.kpmarket.activity.AccountSecurityActivity;
import com.jalbeno.kpmarket.activity.AuthenticationActivity;
import com.jalbeno.kpmarket.activity.ForgetPassActivity;
import com.jalbeno.kpmarket.activity.LoginActivity;
import com.jalbeno.kpmarket.activity.MainActivity;
import com.jalbeno.kpmarket.activity.MineManageActivity;
import com.jalbeno.kpmarket.activity.NewMobileActivity;
import com.jalbeno.kpmarket.activity.PassRegisterActivity;
import com.jalbeno.kpmarket.activity.UpMobileActivity;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.utils.CustomProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J25 change the bound mobile, J26 change the login password, J27 set or change the pay password. */
public class AccountSecurityTest extends AccountSteps {
    /**
     * These titles let fill() find the login password dialog and the pay password dialog among
     * those shown.
     */
    private static final String LOGIN = "修改登录密码";
    private static final String PAY = "修改支付密码";

    /** Mine → 个人信息 → 账户安全, as the logged-in user goes there. */
    private AccountSecurityActivity security() throws Exception {
        // main(4) opens the Mine tab, where the user manager entry is shown.
        MainActivity main = main(4);
        click(main, R.id.user_manager);
        MineManageActivity manage = next(main, MineManageActivity.class);
        click(manage, R.id.account_security);
        return next(manage, AccountSecurityActivity.class);
    }

    /** Fills the last password dialog with that title and presses 确定. */
    private static void fill(String title, String old, String pass, String again) throws Exception {
        // dialog() returns the last shown dialog with this title, so repeated clicks fill the
        // newest one. Callers pass null for old when the dialog's old-password field is not to be
        // filled.
        AlertDialog d = (AlertDialog) dialog(title);
        if (old != null) ((EditText) d.findViewById(R.id.old_password)).setText(old);
        ((EditText) d.findViewById(R.id.new_password)).setText(pass);
        ((EditText) d.findViewById(R.id.new_password_again)).setText(again);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static int checkPay(String user, String pay) throws Exception {
        // This asks the server directly, with the user's current server token. The tests treat a
        // code of 0 as a match.
        return code(post("user/checkPayPassword", "username", user, "token", server.token(user), "payPassword", pay));
    }

    /** The SMS step of ForgetPassActivity: the code it had sent, typed and submitted. */
    private static void smsStep(ForgetPassActivity a, String mobile) throws Exception {
        // The code is read from the log only once it has been written there, since sending happens
        // in the background.
        waitFor(() -> smsCode(mobile) != null);
        type(a, R.id.forget_password_edit_up, smsCode(mobile));
        click(a, R.id.register_phone_next_up);
    }

    /** ForgetPassActivity logs the server's refusal of a number another user has. */
    private static boolean refusedTaken() {
        // Every log line under the tag is scanned, so a refusal logged earlier in the same test
        // also counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) if ("该手机号已被注册".equals(item.msg)) return true;
        return false;
    }

    /** J23 then J25 in one run: the register form's SMS handler is gone with its screen and answers no later code. */
    @Test
    public void registerThenChangeMobileBySmsThenLogInWithNewNumber() throws Exception {
        String user = freshMobile();
        PassRegisterActivity pass = RegisterTest.verifyMobile(RegisterTest.registerForm(), user);
        type(pass, R.id.register_pass_edit, "pw1234");
        type(pass, R.id.register_pass_again_edit, "pw1234");
        click(pass, R.id.pass_complete);
        waitFor(pass::isFinishing);
        // Finished register screens are destroyed, as the system would do, before any later SMS
        // step.
        destroyFinished();
        assertEquals(user, MyApp.getUserName());

        AccountSecurityActivity sec = security();
        click(sec, R.id.user_mobile_updata);
        UpMobileActivity up = next(sec, UpMobileActivity.class);
        click(up, R.id.updata_user_mobile_one);
        ForgetPassActivity check = next(up, ForgetPassActivity.class);
        // The first SMS check goes to the number currently bound to the account.
        smsStep(check, user);
        NewMobileActivity newMobile = next(check, NewMobileActivity.class);
        // The check screen has finished and is destroyed before the new number gets its code, so
        // only the confirm screen can handle that code.
        destroyFinished();
        String mobile = freshMobile();
        type(newMobile, R.id.new_phone_edit, mobile);
        click(newMobile, R.id.new_phone_next);
        ForgetPassActivity confirm = next(newMobile, ForgetPassActivity.class);
        smsStep(confirm, mobile);
        next(confirm, LoginActivity.class);
        // The earlier check screen must start nothing when the second code arrives.
        assertNull(started(check));
        assertTrue(confirm.isFinishing() && newMobile.isFinishing() && up.isFinishing());
        // After the change the app goes to LoginActivity, and the server no longer holds a token
        // under the old number.
        assertNull(server.token(user));

        MainActivity mine = main(4);
        click(mine, R.id.my_collect);
        // Opening a Mine entry that needs login leads to LoginActivity. Logging in with the new
        // number and the unchanged password proves the account moved.
        LoginActivity login = next(mine, LoginActivity.class);
        type(login, R.id.fragment_name_edit, mobile);
        type(login, R.id.fragment_pass_edit, "pw1234");
        click(login, R.id.fragment_login_button);
        waitFor(login::isFinishing);
        assertEquals(mobile, MyApp.getUserName());
    }

    @Test
    public void changeMobileByPayPassword() throws Exception {
        String user = freshUser("abc123");
        // A pay password is set directly on the server first, so that the pay-password route has
        // something to check.
        post("user/setPayPassword", "username", user, "token", server.token(user), "nPayPassword", "246810");
        loginAs(user, 1);
        AccountSecurityActivity sec = security();
        click(sec, R.id.user_mobile_updata);
        UpMobileActivity up = next(sec, UpMobileActivity.class);
        // The second option verifies the user by pay password instead of by SMS.
        click(up, R.id.updata_user_mobile_two);
        AuthenticationActivity auth = next(up, AuthenticationActivity.class);
        type(auth, R.id.sdk2_pwd_edit_simple, "246810");
        click(auth, R.id.authen_next_button);
        NewMobileActivity newMobile = next(auth, NewMobileActivity.class);
        String mobile = freshMobile();
        type(newMobile, R.id.new_phone_edit, mobile);
        click(newMobile, R.id.new_phone_next);
        ForgetPassActivity confirm = next(newMobile, ForgetPassActivity.class);
        smsStep(confirm, mobile);
        next(confirm, LoginActivity.class);
        assertNull(server.token(user));
        // The login password is unchanged and now works with the new number.
        assertEquals(0, code(post("login", "username", mobile, "password", "abc123")));
    }

    @Test
    public void changeMobileRefusesWrongPayPasswordBadOrTakenNumberAndWrongCode() throws Exception {
        String user = freshUser("abc123");
        post("user/setPayPassword", "username", user, "token", server.token(user), "nPayPassword", "246810");
        loginAs(user, 1);
        AccountSecurityActivity sec = security();
        click(sec, R.id.user_mobile_updata);
        UpMobileActivity up = next(sec, UpMobileActivity.class);
        click(up, R.id.updata_user_mobile_two);
        AuthenticationActivity auth = next(up, AuthenticationActivity.class);
        // A four-digit entry is refused on the device, with the six-digit toast.
        type(auth, R.id.sdk2_pwd_edit_simple, "2468");
        click(auth, R.id.authen_next_button);
        waitToast("请输入六位支付密码");
        type(auth, R.id.sdk2_pwd_edit_simple, "99");
        click(auth, R.id.authen_next_button);
        waitToast("支付密码错误");
        // Six delete key presses clear the entry before the right password is typed.
        for (int i = 0; i < 6; i++) auth.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        type(auth, R.id.sdk2_pwd_edit_simple, "24681");
        type(auth, R.id.sdk2_pwd_edit_simple, "09"); // pasted: only the sixth digit fits
        click(auth, R.id.authen_next_button);
        NewMobileActivity newMobile = next(auth, NewMobileActivity.class);

        // A ten-digit number fails the format check, and no screen is started.
        type(newMobile, R.id.new_phone_edit, "2380000000");
        click(newMobile, R.id.new_phone_next);
        waitToast("请输入正确手机号");
        assertNull(started(newMobile));

        // This number is expected to be refused as already taken. The refusal can come only after
        // a correct SMS code.
        type(newMobile, R.id.new_phone_edit, "13900000000");
        click(newMobile, R.id.new_phone_next);
        ForgetPassActivity confirm = next(newMobile, ForgetPassActivity.class);
        waitFor(() -> smsCode("13900000000") != null);
        // The wrong code is built from the real one, so it can never match by chance: 0001 if the
        // sent code is 0000, otherwise 0000.
        type(confirm, R.id.forget_password_edit_up, smsCode("13900000000").equals("0000") ? "0001" : "0000");
        click(confirm, R.id.register_phone_next_up);
        // The sleep and the idle pass give any server answer time to arrive, so the check that
        // follows shows a wrong code never reaches the taken-number check.
        Thread.sleep(500);
        waitFor(() -> true);
        assertFalse(refusedTaken());
        smsStep(confirm, "13900000000");
        // After the right code the server refuses the number. Nothing is started, and the user,
        // name and password stay as they were.
        waitFor(AccountSecurityTest::refusedTaken);
        assertNull(started(confirm));
        assertEquals(user, MyApp.getUserName());
        assertEquals(0, code(post("login", "username", user, "password", "abc123")));
    }

    @Test
    public void changeLoginPasswordThenServerTakesNewRefusesOld() throws Exception {
        String user = freshUser("abc123");
        loginAs(user, 0);
        AccountSecurityActivity sec = security();
        click(sec, R.id.newpassword);
        // The old password is correct and both new entries match.
        fill(LOGIN, "abc123", "new456", "new456");
        waitToast("密码修改成功");
        // After the change the old password must get 10010 and the new one 0.
        assertEquals(10010, code(post("login", "username", user, "password", "abc123")));
        assertEquals(0, code(post("login", "username", user, "password", "new456")));
    }

    @Test
    public void changeLoginPasswordRefusesEmptyMismatchWrongOldAndExpiredToken() throws Exception {
        String user = freshUser("abc123");
        loginAs(user, 0);
        AccountSecurityActivity sec = security();
        click(sec, R.id.newpassword);
        // The dialog is opened again before each case, and fill() takes the newest one.
        fill(LOGIN, "", "new456", "new456");
        waitToast("请输入密码");
        click(sec, R.id.newpassword);
        fill(LOGIN, "abc123", "new456", "new457");
        waitToast("两次密码不一致");
        click(sec, R.id.newpassword);
        fill(LOGIN, "abc124", "new456", "new456");
        waitToast("密码修改失败");
        // After the three refused attempts, the original password still logs in.
        assertEquals(0, code(post("login", "username", user, "password", "abc123")));

        // With a token the server rejects, the request ends in the expiry toast. The progress
        // dialog must be hidden, the session cleared and LoginActivity started.
        MyApp.setUserToken("expired");
        click(sec, R.id.newpassword);
        fill(LOGIN, "abc123", "new456", "new456");
        waitToast("账户已过期，请重新登录");
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(MyApp.getLogined());
        assertEquals(LoginActivity.class.getName(), started(sec).getComponent().getClassName());
    }

    @Test
    public void setThenChangePayPasswordInAccountSecurity() throws Exception {
        String user = freshUser("abc123");
        loginAs(user, 0);
        AccountSecurityActivity sec = security();
        click(sec, R.id.newpaypassword);
        // The user has no pay password yet, so the old field is left empty. Mismatched entries are
        // refused first.
        fill(PAY, "", "135790", "135791");
        waitToast("两次支付密码不一致");
        click(sec, R.id.newpaypassword);
        fill(PAY, "", "135790", "135790");
        waitToast("密码修改成功");
        assertEquals(0, checkPay(user, "135790"));

        click(sec, R.id.newpaypassword);
        fill(PAY, "135790", "112233", "112233");
        // The wait repeats until the server accepts the new pay password, and then the old one
        // must get 10008.
        waitFor(() -> checkPay(user, "112233") == 0);
        assertEquals(10008, checkPay(user, "135790"));
    }

    /** The update dialog of a new version would hold the reminder back for this run, so the server announces none. */
    @Test
    public void reminderOnMineSetsPayPassword() throws Exception {
        String user = freshUser("abc123");
        loginAs(user, 0);
        // The flag is set to 0 for this test. resetPayFlags puts it back after each test.
        MyApp.setUserSetPaypass(0);
        // The version announced by the server is lowered only until MainActivity has read it. The
        // finally block puts it back even if the wait fails, so later tests see the usual version.
        server.setAppVersion("1.0", "common");
        try {
            MainActivity main = main(4);
            // phoneVersion is read by reflection as the sign that the version check has finished.
            waitFor(() -> ReflectionHelpers.getField(main, "phoneVersion") != null);
        } finally {
            server.setAppVersion("1.1.0", "common");
        }
        AlertDialog reminder = (AlertDialog) dialog("您还没有设置支付密码");
        reminder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        // Five digits are refused with the mismatch toast even though both entries match. Six
        // matching digits then succeed.
        fill("支付密码", null, "13579", "13579");
        waitToast("两次支付密码不一致");
        fill("支付密码", null, "135790", "135790");
        waitToast("支付密码设置成功");
        // The app records the pay password locally, and the server accepts only the new value.
        assertEquals(1, MyApp.getUserHasPayPass());
        assertEquals(0, checkPay(user, "135790"));
        assertEquals(10008, checkPay(user, "000000"));
    }
}
