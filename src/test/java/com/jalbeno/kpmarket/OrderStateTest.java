/*
 * Tests of the order detail screen in each state, of cancelling and confirming receipt from the
 * detail and from the list, and of express tracking, all on orders the test creates with newOrder
 * and a state code. text and shown read a view's text or visibility by id. detail opens an order
 * the way its row does, through "sn_to_orderdetail", and returns once the sn is displayed. row
 * finds a list row by sn. Waits usually check both the server's state and the text on screen, so
 * an action counts only once the server and the display agree.
 */
package com.jalbeno.kpmarket;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbeno.kpmarket.activity.ExpressageActivity;
import com.jalbeno.kpmarket.activity.LoginActivity;
import com.jalbeno.kpmarket.activity.OrderDetailActivity;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.fragment.OrderGoodsWaitFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16 order detail by state, cancel and confirm receipt; J17 express tracking. Orders are the test's own. */
public class OrderStateTest extends MineFixture {

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE, which tests compare directly.
     */
    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Opens an order's detail as its row does, once its state is shown. */
    static Activity detail(String sn) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("sn_to_orderdetail", sn);
        final Activity a = open(intent);
        // The sn text is filled only when the detail answer arrives; waiting for it means later
        // reads see the loaded order, not the layout's defaults.
        waitFor(() -> text(a, R.id.tv_order_sn).length() > 0);
        return a;
    }

    /** The row of an order in a list of OrderCancelAdapter rows. */
    static View row(ListView lv, String sn) {
        ListAdapter ad = lv.getAdapter();
        // Skips position 0 as OrderListTest.rows does; unlike there, a null adapter throws here,
        // so callers wait for the adapter first.
        for (int i = 1; i < ad.getCount(); i++) {
            View row = ad.getView(i, null, lv);
            // endsWith matches even though the number text keeps its "订单号：" prefix.
            if (((TextView) row.findViewById(R.id.order_item_num)).getText().toString().endsWith(sn)) {
                return row;
            }
        }
        // null when no row has the sn, which the list confirm test uses to see the row gone.
        return null;
    }

    @Test
    public void anUnpaidOrderOpenedFromItsRowCanBeCancelled() throws Exception {
        loginFreshUser();
        String sn = newOrder(10);
        final FragmentActivity orders = open(clickInMine(R.id.my_payment));
        final ListView lv = OrderListTest.tab(orders, com.jalbeno.kpmarket.fragment.OrderPayMentFragment.class);
        // No rows call runs here, so the adapter is waited for before row reads it.
        waitFor(() -> lv.getAdapter() != null);
        // The listener gets position 1 whichever view is passed; with this user's single order,
        // position 1 is that order's row.
        lv.performItemClick(row(lv, sn), 1, 1);
        final Activity detail = open(shadowOf(orders).getNextStartedActivity());
        // Waits until the started detail shows this sn, proving the row opened the right order.
        waitFor(() -> text(detail, R.id.tv_order_sn).equals(sn));
        assertEquals("待付款", text(detail, R.id.tv_order_type));
        assertEquals(View.VISIBLE, shown(detail, R.id.rl_order_pay));

        detail.findViewById(R.id.tv_order_cancel).performClick();
        clickInDialog("您确定要取消订单吗", "确定取消");
        // Cancelling needs the confirmation dialog; the server must then hold state 0 and the
        // screen must show 已取消.
        waitFor(() -> server.orderState(sn) == 0 && text(detail, R.id.tv_order_type).equals("已取消"));
        // A cancelled order shows 订单结束 instead of a remaining time and hides its pay area.
        assertEquals("订单结束", text(detail, R.id.tv_order_remain_time));
        assertEquals(View.GONE, shown(detail, R.id.ll_order_pay));
    }

    @Test
    public void aShippedOrdersReceiptIsConfirmedFromItsDetail() throws Exception {
        loginFreshUser();
        String sn = newOrder(30);
        final Activity detail = detail(sn);
        assertEquals("待收货", text(detail, R.id.tv_order_type));
        assertEquals(View.VISIBLE, shown(detail, R.id.tv_order_confirm_receive));

        detail.findViewById(R.id.tv_order_confirm_receive).performClick();
        clickInDialog("请确认收到货再点击确认收货", "确定");
        // Confirming moves the order to 40; the confirm button then hides and refund shows.
        waitFor(() -> server.orderState(sn) == 40 && text(detail, R.id.tv_order_type).equals("已完成"));
        assertEquals(View.GONE, shown(detail, R.id.tv_order_confirm_receive));
        assertEquals(View.VISIBLE, shown(detail, R.id.tv_order_refund));
    }

    @Test
    public void aShippedOrdersReceiptIsConfirmedFromTheList() throws Exception {
        loginFreshUser();
        String sn = newOrder(30);
        FragmentActivity orders = open(clickInMine(R.id.my_goods));
        // rows waits for the tab's answer, so the row is known to carry the 确认收货 button before it
        // is tapped.
        List<String> before = OrderListTest.rows(orders, OrderGoodsWaitFragment.class);
        assertTrue(before.contains(sn + " 待收货 确认收货"));
        final ListView lv = OrderListTest.tab(orders, OrderGoodsWaitFragment.class);
        row(lv, sn).findViewById(R.id.order_item_button).performClick();
        // The list's dialog message is longer than the detail's, so each flow matches its own
        // text.
        clickInDialog("请确认收到货再点击确认收货！确认收货后无法更改", "确定");
        waitFor(() -> server.orderState(sn) == 40);
        // The row disappears only after the list reloads from the server.
        waitFor(() -> row(lv, sn) == null);
        // Subtracting 1 from getCount discounts position 0, so the list must have shrunk by
        // exactly one order.
        assertEquals(before.size() - 1, lv.getAdapter().getCount() - 1);
    }

    @Test
    public void anExpiredLoginWhileConfirmingFromTheListGoesToLogIn() throws Exception {
        loginFreshUser();
        String sn = newOrder(30);
        FragmentActivity orders = open(clickInMine(R.id.my_goods));
        OrderListTest.rows(orders, OrderGoodsWaitFragment.class);
        ListView lv = OrderListTest.tab(orders, OrderGoodsWaitFragment.class);
        // The token expires after the list has loaded, so only the confirm request is rejected.
        MyApp.setUserToken("expired");
        row(lv, sn).findViewById(R.id.order_item_button).performClick();
        clickInDialog("请确认收到货再点击确认收货！确认收货后无法更改", "确定");
        waitFor(() -> !MyApp.getLogined());
        // The rejected confirm must start LoginActivity, finish the order screen and leave the
        // server's state at 30.
        assertEquals(LoginActivity.class.getName(), nextStarted(orders));
        assertTrue(orders.isFinishing());
        assertEquals(30, server.orderState(sn));
    }

    @Test
    public void eachStateShowsItsOwnLayout() throws Exception {
        loginFreshUser();
        Activity waiting = detail(newOrder(20));
        assertEquals("待发货", text(waiting, R.id.tv_order_type));
        // A 待发货 order shows no bottom bar.
        assertEquals(View.GONE, shown(waiting, R.id.rl_order_bottom));

        Activity done = detail(newOrder(40));
        assertEquals("已完成", text(done, R.id.tv_order_type));
        assertEquals(View.GONE, shown(done, R.id.rl_order_pay));
        assertEquals(View.VISIBLE, shown(done, R.id.tv_order_refund));
        assertEquals(View.GONE, shown(done, R.id.tv_order_confirm_receive));

        Activity cancelled = detail(newOrder(0));
        assertEquals("已取消", text(cancelled, R.id.tv_order_type));
        assertEquals("订单结束", text(cancelled, R.id.tv_order_remain_time));
        assertEquals(View.GONE, shown(cancelled, R.id.ll_order_pay));
    }

    @Test
    public void expressTrackingOfAShippedOrderListsItsTraces() throws Exception {
        loginFreshUser();
        String sn = newOrder(30);
        Activity detail = detail(sn);
        // The first group of the expandable list is the order's store.
        ExpandableListView groups = (ExpandableListView) detail.findViewById(R.id.exlv_order);
        View store = groups.getChildAt(0);
        assertEquals("优品美妆旗舰店", ((TextView) store.findViewById(R.id.tv_commit_shop)).getText().toString());
        TextView link = (TextView) store.findViewById(R.id.tv_commit_express);
        // isShown plus a non-zero width checks that the link is laid out and visible, not just
        // present in the tree.
        assertTrue(link.isShown() && link.getWidth() > 0);
        assertEquals("查看物流", link.getText().toString());
        link.performClick();
        Intent toExpress = shadowOf(detail).getNextStartedActivity();
        assertEquals(ExpressageActivity.class.getName(), toExpress.getComponent().getClassName());
        // The tracking screen gets the express company code under "expressCode" and the waybill
        // number under "expressSn".
        assertEquals("shunfeng", toExpress.getStringExtra("expressCode"));

        final Activity express = open(toExpress);
        assertEquals("物流详情", text(express, R.id.title_center_text));
        final ListView lv = (ListView) express.findViewById(R.id.lv_expressage);
        // Traces load asynchronously; the adapter is set once they arrive.
        waitFor(() -> lv.getAdapter() != null);
        List<String> traces = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            traces.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.expressage_info)).getText().toString());
        }
        // Exactly one trace is expected, and its text must match.
        assertEquals(Arrays.asList("商家已发货，快件已被顺丰揽收"), traces);
        assertFalse(toExpress.getStringExtra("expressSn").isEmpty());
    }
}
