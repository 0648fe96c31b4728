/*
 * Robolectric tests that open the order screen from Mine's entries and compare each state tab's
 * rows with the orders the test server holds for the logged-in user. tab finds a tab's ListView by
 * fragment class. rows waits for that tab's answer and renders each row as "sn state button" text,
 * and held builds the same strings from the server so the two compare as plain lists. Further
 * tests cover an expired token, a reload after the tab's only order leaves its state, and
 * destroying the screen while its request is held back.
 */
package com.jalbeno.kpmarket;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbeno.kpmarket.activity.LoginActivity;
import com.jalbeno.kpmarket.activity.OrderDetailActivity;
import com.jalbeno.kpmarket.activity.OrderGoodsActivity;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.fragment.OrderAllFragment;
import com.jalbeno.kpmarket.fragment.OrderCancelPayFragment;
import com.jalbeno.kpmarket.fragment.OrderGoodsWaitFragment;
import com.jalbeno.kpmarket.fragment.OrderPayMentFragment;
import com.jalbeno.kpmarket.utils.volley.MyVolley;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: the order lists by state that Mine's items open. */
public class OrderListTest extends MineFixture {

    /** The list of the order tab of the given class in an OrderGoodsActivity. */
    static ListView tab(FragmentActivity orders, Class<? extends Fragment> cls) {
        // Scans every fragment the support manager holds and takes the first instance of cls, so a
        // subclass of cls would also match.
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                // The tab's list sits inside a PullToRefreshListView; getRefreshableView returns
                // the inner ListView, which holds the adapter and takes item clicks.
                return ((PullToRefreshListView) f.getView().findViewById(R.id.discount_listview)).getRefreshableView();
            }
        }
        // A missing tab fails the test at once instead of returning null.
        throw new AssertionError("no tab " + cls.getSimpleName());
    }

    /** The order rows a tab shows, as "sn state button", once its answer has come. */
    static List<String> rows(final FragmentActivity orders, final Class<? extends Fragment> cls) throws Exception {
        // The empty-state view is found two levels above the inner list, in the tab's own layout.
        final View empty = ((View) tab(orders, cls).getParent().getParent()).findViewById(R.id.no_detail_order);
        // A tab answers either by setting an adapter or by showing its empty view; waiting for
        // either lets an empty tab give an empty list instead of a timeout.
        waitFor(() -> tab(orders, cls).getAdapter() != null || empty.getVisibility() == View.VISIBLE);
        List<String> l = new ArrayList<>();
        ListView lv = tab(orders, cls);
        ListAdapter ad = lv.getAdapter();
        // Position 0 is skipped, so rows start at position 1; a null adapter leaves the loop unrun
        // and the result empty.
        for (int i = 1; ad != null && i < ad.getCount(); i++) {
            View row = ad.getView(i, null, lv);
            TextView button = (TextView) row.findViewById(R.id.order_item_button);
            // For example, a row showing "订单号：123", state "待收货" and a visible button "确认收货"
            // becomes "123 待收货 确认收货"; with the button hidden it is just "123 待收货".
            l.add(((TextView) row.findViewById(R.id.order_item_num)).getText().toString().replace("订单号：", "") + " "
                    + ((TextView) row.findViewById(R.id.order_item_state)).getText()
                    + (button.getVisibility() == View.VISIBLE ? " " + button.getText() : ""));
        }
        return l;
    }

    /** The server's orders of the logged-in user whose state is one of the given, newest first, as the rows show them. */
    static List<String> held(Integer... states) {
        List<String> l = new ArrayList<>();
        // codes and names are parallel lists, so a state code at index i shows as the name at
        // index i; for example, 20 is at index 2 and gives "待发货".
        List<Integer> codes = Arrays.asList(0, 10, 20, 30, 40);
        List<String> names = Arrays.asList("已取消", "待付款", "待发货", "待收货", "已完成");
        // Keeps the server's sn order, so comparing with rows also checks the order of the list.
        for (String sn : server.orderSns(MyApp.getUserName())) {
            int state = server.orderState(sn);
            if (Arrays.asList(states).contains(state)) {
                // Only state 30 gets a button text, matching rows where just 待收货 orders show 确认收货;
                // a state not in codes makes indexOf return -1 and names.get throw.
                l.add(sn + " " + names.get(codes.indexOf(state)) + (state == 30 ? " 确认收货" : ""));
            }
        }
        return l;
    }

    @Test
    public void mineItemsOpenTheOrdersOfTheirStateAndARowOpensItsDetail() throws Exception {
        // One order is made for each state code; only the unpaid sn is kept, since the other
        // checks go through held.
        loginFreshUser();
        String unpaid = newOrder(10);
        newOrder(20);
        newOrder(30);
        newOrder(0);
        newOrder(40);

        FragmentActivity orders = open(clickInMine(R.id.my_payment));
        assertEquals(Arrays.asList(unpaid + " 待付款"), rows(orders, OrderPayMentFragment.class));
        assertEquals(held(10), rows(orders, OrderPayMentFragment.class));
        ListView lv = tab(orders, OrderPayMentFragment.class);
        // Position 1 is the first order row after the skipped position 0; clicking it must start
        // the detail with that order's sn under "sn_to_orderdetail".
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Intent detail = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(unpaid, detail.getStringExtra("sn_to_orderdetail"));

        // The goods tab holds both the 20 and the 30 order, so one of its rows carries the 确认收货
        // button.
        assertEquals(held(20, 30), rows(open(clickInMine(R.id.my_goods)), OrderGoodsWaitFragment.class));
        assertEquals(held(0), rows(open(clickInMine(R.id.my_canceled)), OrderCancelPayFragment.class));
        List<String> all = rows(open(clickInMine(R.id.my_order_all)), OrderAllFragment.class);
        assertEquals(held(0, 10, 20, 30, 40), all);
        // Guards against held also being empty or short: all five orders must appear.
        assertEquals(5, all.size());
    }

    @Test
    public void anExpiredLoginSendsTheUserToLogIn() throws Exception {
        loginFreshUser();
        // The intent is built while the token is still valid; the token is replaced afterwards so
        // the screen's first request goes out with one the server rejects.
        Intent toOrders = clickInMine(R.id.my_payment);
        MyApp.setUserToken("expired");
        final FragmentActivity orders = open(toOrders);
        // The rejected answer must log the user out, show the expiry toast, start LoginActivity
        // and leave the tab without an adapter.
        waitFor(() -> !MyApp.getLogined());
        assertEquals("账户已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(tab(orders, OrderPayMentFragment.class).getAdapter() == null);
    }

    @Test
    public void aRefreshThatFindsNoOrdersLeavesNoOldRowsBehind() throws Exception {
        loginFreshUser();
        String unpaid = newOrder(10);
        // Built directly instead of through open so the same activity can be paused and resumed
        // below.
        ActivityController<OrderGoodsActivity> c =
                Robolectric.buildActivity(OrderGoodsActivity.class, clickInMine(R.id.my_payment)).setup();
        assertEquals(Arrays.asList(unpaid + " 待付款"), rows(c.get(), OrderPayMentFragment.class));
        // Cancelling the only unpaid order on the server and then pausing and resuming makes the
        // tab reload and come back empty.
        server.setOrderState(unpaid, 0);
        c.pause().resume();
        final View empty = ((View) tab(c.get(), OrderPayMentFragment.class).getParent().getParent()).findViewById(R.id.no_detail_order);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        Steps.idleFor(100);  // the next frame lays the list out
        String shown = texts(tab(c.get(), OrderPayMentFragment.class));
        // The whole list text is the failure message, so a stale row shows what was left behind.
        assertFalse(shown, shown.contains(unpaid));
    }

    @Test
    public void leavingTheOrdersBeforeAnExpiredLoginIsAnsweredDoesNotCrash() throws Exception {
        loginFreshUser();
        Intent toOrders = clickInMine(R.id.my_goods);
        MyApp.setUserToken("expired");
        // Stopping Volley's queue holds the request back so the activity is destroyed before any
        // answer; the finally block restarts the queue, the held request is answered after
        // destroy, and later tests still have a working queue.
        MyVolley.getRequestQueue(RuntimeEnvironment.getApplication()).stop();  // a slow network
        try {
            Robolectric.buildActivity(OrderGoodsActivity.class, toOrders).setup().pause().stop().destroy();
        } finally {
            MyVolley.getRequestQueue(RuntimeEnvironment.getApplication()).start();
        }
        // The late expired answer must still log out and toast without crashing; settle gives the
        // remaining posted work time to run.
        waitFor(() -> !MyApp.getLogined());
        settle(500);
        assertEquals("账户已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }
}
