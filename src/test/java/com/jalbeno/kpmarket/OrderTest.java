/*
 * Tests placing an order from the cart. settleWholeCart checks every cart line and presses settle
 * to reach the confirm screen, and submit presses commit and opens the created order's detail. The
 * tests check the receiver, address and total on the confirm screen, then the single new order on
 * the server, the emptied cart and the detail screen. Two further cases cover a user with no
 * address, sent to the new-address screen, and choosing a second address, whose result is handed
 * back to the confirm screen.
 */
package com.jalbeno.kpmarket;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbeno.kpmarket.activity.AddressManageActivity;
import com.jalbeno.kpmarket.activity.CartActivity;
import com.jalbeno.kpmarket.activity.CommitOrderActivity;
import com.jalbeno.kpmarket.activity.NewlyIncreasedActivity;
import com.jalbeno.kpmarket.activity.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12 placing an order: cart 结算, the confirm screen, the created order. */
public class OrderTest extends ShopCase {

    /** Checks the whole cart and settles it; answers the confirm screen. */
    static CommitOrderActivity settleWholeCart() throws Exception {
        CartActivity cart = CartTest.openCart(CartTest.detail(101).get());
        ((CheckBox) cart.findViewById(R.id.cb_cart_all_check)).performClick();
        // Settling after the check-all must start CommitOrderActivity; that intent is then set up
        // so the confirm screen runs its own load.
        cart.findViewById(R.id.rl_cart_pay).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(CommitOrderActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CommitOrderActivity.class, next).setup().get();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Submits the confirm screen; answers the order detail once the created order shows. */
    static OrderDetailActivity submit(CommitOrderActivity commit) throws Exception {
        commit.findViewById(R.id.rl_commit_order).performClick();
        Intent next = shadowOf(commit).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // The confirm screen must finish itself once it starts the detail.
        assertTrue(commit.isFinishing());
        OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        // The detail fills its sn only after the order loads.
        waitFor(() -> text(order, R.id.tv_order_sn).length() > 0);
        return order;
    }

    @Test
    public void settlingTheCartCreatesTheOrder() throws Exception {
        String user = freshUser(101, 104, 104);
        addAddress("王五", "文一路 5 号");
        CommitOrderActivity commit = settleWholeCart();
        // The receiver arrives after the screen starts, so the name is waited for before the other
        // fields are read.
        waitFor(() -> text(commit, R.id.tv_order_receiver_name).equals("王五"));
        assertEquals("浙江省杭州市西湖区文一路 5 号", text(commit, R.id.tv_order_receiver_address));
        assertEquals("￥157.00", text(commit, R.id.tv_commit_price));
        String shown = allRows(commit.findViewById(R.id.exlv_order));
        assertTrue(shown, shown.contains("玫瑰保湿面霜") && shown.contains("纯棉T恤") && shown.contains("X 2"));

        OrderDetailActivity order = submit(commit);
        List<String> sns = server.orderSns(user);
        // Submitting must create exactly one order, in state 10 (待付款), and empty the user's server
        // cart.
        assertEquals(1, sns.size());
        assertEquals(sns.get(0), text(order, R.id.tv_order_sn));
        assertEquals(10, server.orderState(sns.get(0)));
        assertTrue(server.cart(user).isEmpty());
        assertEquals("待付款", text(order, R.id.tv_order_type));
        assertEquals("￥157.00", text(order, R.id.tv_order_price));
        assertEquals("王五", text(order, R.id.tv_order_receiver_name));
        // The pattern accepts 23时50分00秒 through 23时59分59秒, so the countdown of a just-created
        // order may have run for up to ten minutes.
        assertTrue(text(order, R.id.tv_order_remain_time), text(order, R.id.tv_order_remain_time).matches("23时5\\d分\\d\\d秒"));
        String items = allRows(order.findViewById(R.id.exlv_order));
        assertTrue(items, items.contains("玫瑰保湿面霜") && items.contains("棉麻生活馆"));
    }

    @Test
    public void withoutAnAddressTheNewAddressScreenOpens() throws Exception {
        String user = freshUser(101);
        CommitOrderActivity commit = settleWholeCart();
        // With no address the confirm screen finishes itself, starts NewlyIncreasedActivity and
        // creates no order.
        waitFor(commit::isFinishing);
        assertEquals(NewlyIncreasedActivity.class.getName(), CartTest.started(commit));
        assertTrue(server.orderSns(user).isEmpty());
    }

    @Test
    public void anotherChosenAddressGoesIntoTheOrder() throws Exception {
        String user = freshUser(104);
        addAddress("王五", "文一路 5 号");
        addAddress("赵六", "天目山路 6 号");
        CommitOrderActivity commit = settleWholeCart();
        // The first address added is the one shown at first.
        waitFor(() -> text(commit, R.id.tv_order_receiver_name).equals("王五"));
        commit.findViewById(R.id.rl_commitorder_address).performClick();
        Intent pick = shadowOf(commit).getNextStartedActivity();
        // The picker intent must carry 66 under "edit_address".
        assertEquals(66, pick.getIntExtra("edit_address", 0));
        AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class, pick).setup().get();
        ListView lv = manage.findViewById(R.id.bank_card_list);
        // Both addresses must be listed before the second row is read.
        waitFor(() -> lv.getChildCount() == 2);
        View second = lv.getChildAt(1);
        assertEquals("赵六", ((TextView) second.findViewById(R.id.item_addr_name)).getText().toString());
        lv.performItemClick(second, 1, 1);
        assertTrue(manage.isFinishing());
        // The manager's result code and intent are handed to the confirm screen by hand with
        // receiveResult, since the two activities are built separately.
        shadowOf(commit).receiveResult(pick, shadowOf(manage).getResultCode(), shadowOf(manage).getResultIntent());
        assertEquals("赵六", text(commit, R.id.tv_order_receiver_name));

        OrderDetailActivity order = submit(commit);
        assertEquals("赵六", text(order, R.id.tv_order_receiver_name));
        // The raw orders table row for the new sn must contain 赵六, so the chosen address went to
        // the server, not only to the screen.
        for (com.google.gson.JsonElement o : server.table("orders")) {
            if (o.toString().contains(server.orderSns(user).get(0))) assertTrue(o.toString(), o.toString().contains("赵六"));
        }
        assertTrue(text(order, R.id.tv_order_receiver_address).endsWith("天目山路 6 号"));
    }
}
