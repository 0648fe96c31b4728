/*
 * Drives the discount-detail screen in Robolectric through the app's own lists and checks it
 * against rows of the test server's tables. Each path ends in openDetails, which checks the intent
 * a row started, starts that activity and waits until it shows the order number. The demo user's
 * seeded discount message leads to DISCOUNT_ORDER. The coupon tests register a fresh user and make
 * their own orders, so the expected rows are exactly the ones the test created.
 */
package com.jalbeno.kpmarket;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbeno.kpmarket.activity.DiscountDetailsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J20: the discount detail of a completed order, from a discount message or from Mine's coupon list. */
public class DiscountTest extends MineFixture {
    /**
     * Order number the demo user's discount message must open; its total is also looked up by it
     * in the orders table.
     */
    static final String DISCOUNT_ORDER = "2016050210000010006";

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fails early when the intent targets another screen or carries another order, before starting
     * the activity it names.
     */
    static Activity openDetails(Intent intent, final String sn) throws Exception {
        assertEquals(DiscountDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(sn, intent.getStringExtra("order"));
        final Activity a = open(intent);
        // discount_vouchers holds the order number only once the details answer has arrived, so
        // the asserts that follow read loaded data.
        waitFor(() -> text(a, R.id.discount_vouchers).equals(sn));
        return a;
    }

    /**
     * Reads the three day views as one string, so one check like "006" covers all three digits.
     */
    static String days(Activity a) {
        return text(a, R.id.dis_det_day0) + text(a, R.id.dis_det_day1) + text(a, R.id.dis_det_day2);
    }

    /**
     * The coupon list lives in the fragment placed in discount_content; the PullToRefreshListView
     * wraps the plain ListView whose adapter the tests read.
     */
    static ListView coupons(FragmentActivity discount) {
        View v = discount.getSupportFragmentManager().findFragmentById(R.id.discount_content).getView();
        return ((PullToRefreshListView) v.findViewById(R.id.discount_listview)).getRefreshableView();
    }

    @Test
    public void aDiscountMessageOpensTheDiscountDetailOfItsOrder() throws Exception {
        loginDemoUser();
        final Activity messages = open(clickInMine(R.id.my_information));
        final ListView lv = (ListView) messages.findViewById(R.id.information_list);
        waitFor(() -> lv.getAdapter() != null);
        int row = -1;
        // The row < 0 condition stops the scan at the first row named as a discount message.
        for (int i = 0; i < lv.getAdapter().getCount() && row < 0; i++) {
            if (((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.information_name)).getText().equals("贴现消息")) {
                row = i;
            }
        }
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);

        Activity details = openDetails(shadowOf(messages).getNextStartedActivity(), DISCOUNT_ORDER);
        assertEquals("贴现详情", text(details, R.id.title_center_text));
        assertEquals("138****0000", text(details, R.id.discount_account));
        String total = "";
        // The expected price comes from the server's stored total rather than a literal.
        for (JsonElement o : server.table("orders")) {
            if (o.getAsJsonObject().get("orderSn").getAsString().equals(DISCOUNT_ORDER)) {
                total = o.getAsJsonObject().get("totalPrice").getAsString();
            }
        }
        assertEquals("￥" + total, text(details, R.id.discount_price));
        assertEquals("000", days(details));
        assertTrue(details.findViewById(R.id.apply_for_subsidy).isClickable());
    }

    @Test
    public void myCouponsListTheCompletedOrdersAndARowOpensItsDiscountDetail() throws Exception {
        loginFreshUser();
        // Only this order is moved to state 40; newOrder(10) leaves the second in its created
        // state, and only the first may be listed.
        String done = newOrder(40);
        newOrder(10);
        final FragmentActivity discount = open(clickInMine(R.id.my_consumer));
        assertEquals("我的优惠卷", text(discount, R.id.tv_title));
        final ListView lv = coupons(discount);
        waitFor(() -> lv.getAdapter() != null);
        ListAdapter ad = lv.getAdapter();
        List<String> rows = new ArrayList<>();
        // Position 0 is skipped: the first data row sits at position 1, the position the click
        // below uses.
        for (int i = 1; i < ad.getCount(); i++) {
            rows.add(((TextView) ad.getView(i, null, lv).findViewById(R.id.item_discount_num)).getText().toString());
        }
        assertEquals(Arrays.asList("订单号：" + done), rows);

        lv.performItemClick(ad.getView(1, null, lv), 1, 1);
        Activity details = openDetails(shadowOf(discount).getNextStartedActivity(), done);
        assertEquals("006", days(details));
        assertFalse(details.findViewById(R.id.apply_for_subsidy).isClickable());
    }

    @Test
    public void noCompletedOrdersShowTheEmptyText() throws Exception {
        loginFreshUser();
        newOrder(30);
        final FragmentActivity discount = open(clickInMine(R.id.my_consumer));
        // The empty-text view and the spinner are looked up two parents above the list.
        final View empty = ((View) coupons(discount).getParent().getParent()).findViewById(R.id.no_detail_order);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ((View) coupons(discount).getParent()).getVisibility());
    }

    /** Leaving the discount detail stops its countdown; coming back to it starts the countdown again. */
    @Test
    public void theCountdownRunsAgainWhenTheUserComesBack() throws Exception {
        loginFreshUser();
        String sn = newOrder(40);
        // Built straight from an intent, so the lifecycle of this one activity can be driven step
        // by step.
        ActivityController<DiscountDetailsActivity> c = Robolectric.buildActivity(DiscountDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DiscountDetailsActivity.class).putExtra("order", sn)).setup();
        waitFor(() -> text(c.get(), R.id.discount_vouchers).equals(sn));
        c.pause().stop().restart().start().resume();
        waitFor(() -> true);
        // The private field "timer" is read by reflection; scheduling on it checks that the timer
        // held after coming back is live.
        Timer countdown = ReflectionHelpers.getField(c.get(), "timer");
        countdown.schedule(new TimerTask() { // a cancelled timer refuses it
            @Override
            public void run() {
            }
        }, 0);
        assertEquals("006", days(c.get()));
        assertFalse(c.get().findViewById(R.id.apply_for_subsidy).isClickable());
    }

    @Test
    public void aNetworkErrorStopsTheSpinnerAndSaysSo() throws Exception {
        loginFreshUser();
        // The intent is taken while the server is up, so only the coupon screen's own load meets
        // the outage.
        Intent toCoupons = clickInMine(R.id.my_consumer);
        server.setDown(true);
        final FragmentActivity discount = open(toCoupons);
        final View spinner = ((View) coupons(discount).getParent().getParent()).findViewById(R.id.progressBar_store);
        waitFor(() -> spinner.getVisibility() != View.VISIBLE);
        assertEquals("网络出现问题", ShadowToast.getTextOfLatestToast());
    }
}
