/*
 * Tests paying an unpaid order from its detail through WeChat and Alipay. unpaidOrder makes a
 * fresh user's order by posting cart/get and order/create directly and opens its detail.
 * payWithWeChat presses pay, waits for the started WeChat callback screen and checks that a weixin
 * payment row was recorded. WXAPIFactory.paid is static: one test sets it for a paid answer and
 * the @After method resets it. Outcomes are checked through toasts, the next screen and the
 * server's order state, which stays 10 unless the order was paid.
 */
package com.jalbeno.kpmarket;

import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalbeno.kpmarket.activity.OrderDetailActivity;
import com.jalbeno.kpmarket.activity.OrderGoodsActivity;
import com.jalbeno.kpmarket.activity.PayFinishActivity;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J13 pay with WeChat, J14 pay with Alipay: both stand-ins answer unpaid. */
public class PayTest extends ShopCase {

    @After
    public void unpaid() {
        // The static flag would otherwise carry a paid answer into the next test.
        WXAPIFactory.paid = false;
    }

    /** A new unpaid order of a fresh user (玫瑰保湿面霜 to 王五), open in the order detail as an order row opens it. */
    static OrderDetailActivity unpaidOrder() throws Exception {
        freshUser(101);
        addAddress("王五", "文一路 5 号");
        // Takes the first item of the first cart group in the cart/get answer; its id is what
        // order/create takes under "ids".
        JsonObject line = post("cart/get", "username", MyApp.getUserName(), "token", MyApp.getUserToken()).getAsJsonObject("data").getAsJsonArray("cart")
                .get(0).getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        post("order/create", "username", MyApp.getUserName(), "token", MyApp.getUserToken(), "ids", line.get("id").getAsString());
        // A fresh user has only this order, so index 0 is it.
        String sn = server.orderSns(MyApp.getUserName()).get(0);
        OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("sn_to_orderdetail", sn)).setup().get();
        waitFor(() -> "待付款".equals(OrderTest.text(order, R.id.tv_order_type)));
        return order;
    }

    static boolean paymentAsked(String sn, String channel) {
        for (JsonElement e : server.table("payments")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("orderSn").getAsString().equals(sn) && p.get("channel").getAsString().equals(channel)) return true;
        }
        return false;
    }

    /** Pays with WeChat (the default) and answers the WeChat callback screen the stand-in opens. */
    static WXPayEntryActivity payWithWeChat(OrderDetailActivity order) throws Exception {
        order.findViewById(R.id.tv_order_pay).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Intent[] wx = new Intent[1];
        // The callback screen is started on the application, which is polled until a start
        // appears; the one-slot array lets the lambda store it.
        waitFor(() -> (wx[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(WXPayEntryActivity.class.getName(), wx[0].getComponent().getClassName());
        // MyApp.orderSn is the sn the app holds for the payment in progress, and a weixin payment
        // row must exist for it.
        assertTrue(paymentAsked(MyApp.orderSn, "weixin"));
        return Robolectric.buildActivity(WXPayEntryActivity.class, wx[0]).setup().get();
    }

    @Test
    public void weChatUnpaidShowsFailureAndOpensOrders() throws Exception {
        OrderDetailActivity order = unpaidOrder();
        String sn = OrderTest.text(order, R.id.tv_order_sn);
        WXPayEntryActivity entry = payWithWeChat(order);
        waitFor(entry::isFinishing);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(OrderGoodsActivity.class.getName(), CartTest.started(entry));
        assertEquals(10, server.orderState(sn));
    }

    @Test
    public void weChatAnswerWithTheServerUnreachableTellsTheUserAndFinishes() throws Exception {
        WXPayEntryActivity entry = payWithWeChat(unpaidOrder());
        // The server goes down only after the callback screen is set up, so its follow-up request
        // fails and the toast reads 网络异常.
        server.setDown(true);
        waitFor(entry::isFinishing);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatPaidReachesPayFinishWithTheOrder() throws Exception {
        OrderDetailActivity order = unpaidOrder();
        String sn = OrderTest.text(order, R.id.tv_order_sn);
        // Both the WeChat answer and the server's order are marked paid, so the callback screen
        // moves on to PayFinishActivity.
        WXAPIFactory.paid = true;
        server.setOrderPaid(sn);
        WXPayEntryActivity entry = payWithWeChat(order);
        waitFor(entry::isFinishing);
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(PayFinishActivity.class.getName(), next.getComponent().getClassName());
        PayFinishActivity done = Robolectric.buildActivity(PayFinishActivity.class, next).setup().get();
        assertEquals(sn, OrderTest.text(done, R.id.pay_finish_ordersn));
        assertEquals("王五", OrderTest.text(done, R.id.pay_finish_name));
        assertEquals("浙江省杭州市西湖区文一路 5 号", OrderTest.text(done, R.id.pay_finish_address));
        // 59.0 is the total of the order's single 101 item; the Alipay test expects the same
        // amount as totalFee.
        assertEquals("￥59.0", OrderTest.text(done, R.id.pay_finish_price));
        assertTrue(OrderTest.text(done, R.id.pay_finish_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void alipayUnpaidReachesTheHandlerAsFailure() throws Exception {
        OrderDetailActivity order = unpaidOrder();
        String sn = OrderTest.text(order, R.id.tv_order_sn);
        order.findViewById(R.id.rl_order_alipay).performClick();
        // Tapping the Alipay row must check its box before pay is pressed.
        assertTrue(((CheckBox) order.findViewById(R.id.cb_order_alipay)).isChecked());
        order.findViewById(R.id.tv_order_pay).performClick();
        // The Alipay result reaches the handler as failure: a payment row is recorded on the ali
        // channel with totalFee 59.0, and the order stays at 10.
        waitToast("支付失败");
        assertTrue(paymentAsked(sn, "ali"));
        for (JsonElement e : server.table("payments")) {
            if (e.getAsJsonObject().get("orderSn").getAsString().equals(sn)) assertEquals("59.0", e.getAsJsonObject().get("totalFee").getAsString());
        }
        assertEquals(10, server.orderState(sn));
    }
}
