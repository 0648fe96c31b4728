/*
 * Tests the balance screen opened from the mine page. With no extra it shows the withdraw labels,
 * an amount hint and a list of three payout methods; with the flag extra set to 1 the same screen
 * shows the top-up labels instead. Each test logs the demo user in first, then reads the labels by
 * view id and the method names through the list's adapter.
 */
package com.jalbeno.kpmarket;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbeno.kpmarket.activity.DepoistRechargeActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J39: the balance screen, withdraw by default and top-up with another flag. */
public class BalanceTest extends MineFixture {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds each row through the adapter with no view to reuse, so every method is read whether
     * or not its row is laid out; the name text of each row gives one entry, in adapter order.
     */
    static List<String> methods(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.balance_depoist_listview);
        ListAdapter ad = lv.getAdapter();
        List<String> l = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) {
            l.add(((TextView) ad.getView(i, null, lv).findViewById(R.id.tv_name)).getText().toString());
        }
        return l;
    }

    @Test
    public void myBalanceOpensTheWithdrawScreenWithItsMethods() throws Exception {
        loginDemoUser();
        Activity balance = open(clickInMine(R.id.my_balance));
        assertEquals(DepoistRechargeActivity.class, balance.getClass());
        assertEquals("余额", text(balance, R.id.title_center_text));
        assertEquals("提现金额", text(balance, R.id.depoist_name));
        assertEquals("提现方式", text(balance, R.id.depoist_pre_paid));
        assertEquals("提    现", text(balance, R.id.fragment_with_button));
        assertTrue(((TextView) balance.findViewById(R.id.balance_name_edit)).getHint().toString().startsWith("请输入提现金额"));
        assertEquals(Arrays.asList("银行卡", "支付宝", "微信"), methods(balance));
    }

    @Test
    public void anotherFlagShowsTheTopUpTexts() throws Exception {
        loginDemoUser();
        // Only the flag extra differs from the first test's intent, so the changed labels come
        // from that value alone.
        Activity balance = open(clickInMine(R.id.my_balance).putExtra("flag", 1));
        assertEquals("充值金额", text(balance, R.id.depoist_name));
        assertEquals("充值方式", text(balance, R.id.depoist_pre_paid));
        assertEquals("充值", text(balance, R.id.fragment_with_button));
    }
}
