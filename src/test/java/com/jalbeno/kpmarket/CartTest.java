/*
 * Drives the shop's add-to-cart controls and its two cart screens through Robolectric, and checks
 * both the screens and the server's stored cart, a map of product id to amount. The two screens
 * are the standalone CartActivity and the fourth tab of MainActivity. The static helpers open a
 * screen, wait until the cart's spinner is gone, find a row by its text, then tick it, change its
 * amount or type into it. Each test reads the shown price total and the server cart after its
 * steps. Several tests run one private scenario on each cart screen, calling freshUser before each
 * run so every run starts from its own cart.
 */
package com.jalbeno.kpmarket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.jalbeno.kpmarket.activity.BrandShopActivity;
import com.jalbeno.kpmarket.activity.CartActivity;
import com.jalbeno.kpmarket.activity.CommitOrderActivity;
import com.jalbeno.kpmarket.activity.DetailActivity;
import com.jalbeno.kpmarket.activity.GoodsListActivity;
import com.jalbeno.kpmarket.activity.LoginActivity;
import com.jalbeno.kpmarket.activity.MainActivity;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ProductInfo;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10 add to cart, J11 the cart (CartActivity and the cart tab). */
public class CartTest extends ShopCase {

    /**
     * Opens the detail page of a product known only by its id. It returns the controller once the
     * title is filled in, so callers can also pause, stop and restart the page.
     */
    static ActivityController<DetailActivity> detail(int productId) throws Exception {
        ProductInfo p = new ProductInfo();
        p.id = productId;
        // The page reads its product from the "to_detail" extra; setup takes it through create,
        // start and resume.
        ActivityController<DetailActivity> c = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("to_detail", p)).setup();
        // A non-empty title shows that the detail request has been answered.
        waitFor(() -> ((TextView) c.get().findViewById(R.id.tv_detail_title)).length() > 0);
        return c;
    }

    /**
     * Returns the class name of the next activity a started, or null if none; the shadow hands out
     * each started intent once, so a second call sees the one after it.
     */
    static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The cart as CartActivity, opened with the detail page's cart button. */
    static CartActivity openCart(DetailActivity from) throws Exception {
        // The click only records an intent, so the cart is built from that intent by hand; the
        // assertion also checks that the detail page asked for CartActivity.
        from.findViewById(R.id.iv_cart).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), next.getComponent().getClassName());
        CartActivity cart = Robolectric.buildActivity(CartActivity.class, next).setup().get();
        // Returns only after the first load has finished.
        cartList(cart.getWindow().getDecorView());
        return cart;
    }

    /** The cart's list once the server's answer shows in it. */
    static ExpandableListView cartList(View root) throws Exception {
        // The pull-to-refresh wrapper holds the real ExpandableListView that the adapter fills.
        ExpandableListView lv = ((PullToRefreshExpandableListView) root.findViewById(R.id.exlv_cart)).getRefreshableView();
        // The spinner going away marks the load's answer, whether it succeeded or failed.
        waitFor(() -> root.findViewById(R.id.progressBar_cart).getVisibility() == View.GONE);
        return lv;
    }

    /** The row (store or item) showing the text, after the list has laid itself out again. */
    static View row(ExpandableListView lv, String text) throws Exception {
        // A one-element array, so the lambda, which may only capture effectively final locals, can
        // hand the match back.
        final View[] found = new View[1];
        waitFor(() -> {
            // Rows are read again on each try because the list rebuilds them after every change. A
            // match needs the text followed by a newline in texts' output, and the last matching
            // row wins.
            for (View r : rows(lv)) if (texts(r).contains(text + "\n")) found[0] = r;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Ticks or unticks the row with that text. Store rows have no item checkbox, so when the row
     * lacks one its shop checkbox is clicked instead.
     */
    static void check(ExpandableListView lv, String text) throws Exception {
        View r = row(lv, text);
        CheckBox cb = r.findViewById(R.id.cb_cart_goods_check);
        (cb != null ? cb : (CheckBox) r.findViewById(R.id.cb_cart_shop_check)).performClick();
    }

    /** Types an amount into an item's field and leaves it with a touch on the item, as a user does. */
    static void typeAmount(ExpandableListView lv, String text, String amount) throws Exception {
        View item = row(lv, text);
        EditText field = item.findViewById(R.id.et_cart_num_edit);
        // Focus comes first, so the later touch on the row takes the focus away and the typed
        // amount is handled as a finished edit.
        field.requestFocus();
        field.setText(amount);
        // A single ACTION_DOWN at (1, 1) on the row's layout plays the user's tap outside the
        // field.
        item.findViewById(R.id.rl_cart_item).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /**
     * The total as shown, such as ￥59.00.
     */
    static String total(View root) {
        return ((TextView) root.findViewById(R.id.tv_cart_price)).getText().toString();
    }

    static View cartTab(MainActivity main) {
        // Index 3 is the tab widget's fourth child, the cart's tab button, which also holds the
        // badge read by the tab tests.
        return ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3);
    }

    /** The cart tab, opened with its tab button as a logged-in user does. */
    static View openCartTab(MainActivity main) throws Exception {
        cartTab(main).performClick();
        // The tab's layout is only added once the tab is selected, so its list can't be looked up
        // earlier.
        waitFor(() -> main.findViewById(R.id.exlv_cart) != null);
        View root = main.getWindow().getDecorView();
        cartList(root);
        return root;
    }

    /**
     * One press stores product 101 with amount 1 and shows 1 in the badge. A second press raises
     * the stored amount to 2 instead of adding another entry.
     */
    @Test
    public void detailAddButtonAddsOneAndCountsBadge() throws Exception {
        String user = freshUser();
        DetailActivity d = detail(101).get();
        d.findViewById(R.id.tv_detail_addcart).performClick();
        waitFor(() -> "1".equals(((TextView) d.findViewById(R.id.tv_detail_cart_point)).getText().toString()));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonMap(101, 1), server.cart(user));
        d.findViewById(R.id.tv_detail_addcart).performClick();
        waitFor(() -> server.cart(user).get(101) == 2);
    }

    @Test
    public void listCheckBoxesAddAndRemove() throws Exception {
        String user = freshUser();
        // from_where 30001 with a title extra opens the goods list used here; the brand shop below
        // is store 2.
        Intent list = new Intent().putExtra("from_where", 30001).putExtra("to_goodsList", "精品甄选");
        tickFirstAndUntick(Robolectric.buildActivity(GoodsListActivity.class, list).setup().get(), R.id.gv_goodslist, user);
        tickFirstAndUntick(Robolectric.buildActivity(BrandShopActivity.class, new Intent().putExtra("to_store", 2)).setup().get(), R.id.gv_store, user);
    }

    /**
     * Ticks the little-cart box of the grid's first product, then waits until the server cart
     * holds one entry and the badge shows 1. Unticking it must empty the cart and hide the badge.
     */
    private void tickFirstAndUntick(Activity a, int grid, String user) throws Exception {
        AbsListView gv = a.findViewById(grid);
        waitFor(() -> gv != null && gv.getChildCount() > 0);
        TextView badge = a.findViewById(R.id.tv_goodslist_cart_point);
        CheckBox cb = gv.getChildAt(0).findViewById(R.id.cb_little_cart);
        cb.performClick();
        waitFor(() -> server.cart(user).size() == 1 && "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        cb.performClick();
        waitFor(() -> server.cart(user).isEmpty() && badge.getVisibility() == View.INVISIBLE);
    }

    /**
     * With nobody logged in, each way of adding opens LoginActivity instead, and the list checkbox
     * stays unticked.
     */
    @Test
    public void loggedOutAddingOpensLogin() throws Exception {
        DetailActivity d = detail(101).get();
        d.findViewById(R.id.tv_detail_addcart).performClick();
        // No freshUser call, so no user is logged in here.
        assertEquals(LoginActivity.class.getName(), started(d));
        Intent list = new Intent().putExtra("from_where", 30001).putExtra("to_goodsList", "精品甄选");
        for (Activity a : new Activity[]{Robolectric.buildActivity(GoodsListActivity.class, list).setup().get(),
                Robolectric.buildActivity(BrandShopActivity.class, new Intent().putExtra("to_store", 2)).setup().get()}) {
            AbsListView g = a.findViewById(a instanceof GoodsListActivity ? R.id.gv_goodslist : R.id.gv_store);
            waitFor(() -> g.getChildCount() > 0);
            CheckBox cb = g.getChildAt(0).findViewById(R.id.cb_little_cart);
            cb.performClick();
            assertEquals(LoginActivity.class.getName(), started(a));
            assertFalse(cb.isChecked());
        }
    }

    /**
     * Prices traced with 101 at 59, 104 at 49 and 102 at 129. Ticking 101 gives 59, ticking 104's
     * store 108, select-all adds 102 for 237, one more 104 makes 286 and one less 237. Typing 3
     * for 102 gives 59 + 49 + 3 × 129 = 495, and select-all again unticks everything to 0.
     */
    @Test
    public void cartActivityChecksTotalsAmountsAndDeletes() throws Exception {
        String user = freshUser(101, 104, 102);
        ActivityController<DetailActivity> dc = detail(101);
        CartActivity cart = openCart(dc.get());
        View root = cart.getWindow().getDecorView();
        ExpandableListView lv = cartList(root);
        String all = texts(lv);
        // Rows come as a store heading followed by its items: the first store's heading before
        // 102's row, and 101's row before the second store's heading.
        assertTrue(all, all.indexOf("优品美妆旗舰店") < all.indexOf("水润精华液") && all.indexOf("玫瑰保湿面霜") < all.indexOf("棉麻生活馆"));
        check(lv, "玫瑰保湿面霜");
        assertEquals("￥59.00", total(root));
        // Ticking the store row ticks its item 104, adding 49.
        check(lv, "棉麻生活馆");
        assertEquals("￥108.00", total(root));
        ((CheckBox) root.findViewById(R.id.cb_cart_all_check)).performClick();
        assertEquals("￥237.00", total(root));
        row(lv, "纯棉T恤").findViewById(R.id.btn_cart_add).performClick();
        // The total changes at once from the screen's own numbers, while the server's new amount
        // is awaited separately.
        assertEquals("￥286.00", total(root));
        waitFor(() -> server.cart(user).get(104) == 2);
        row(lv, "纯棉T恤").findViewById(R.id.btn_cart_reduce).performClick();
        assertEquals("￥237.00", total(root));
        waitFor(() -> server.cart(user).get(104) == 1);
        typeAmount(lv, "水润精华液", "3");
        waitFor(() -> server.cart(user).get(102) == 3);
        assertEquals("￥495.00", total(root));
        ((CheckBox) root.findViewById(R.id.cb_cart_all_check)).performClick();
        assertEquals("￥0.00", total(root));

        // 101 and 104 are ticked for the delete, so the server should keep only 102.
        check(lv, "玫瑰保湿面霜");
        check(lv, "纯棉T恤");
        // The detail page is paused and stopped as if the cart covered it, so resuming it later
        // must reload its badge.
        dc.pause().stop();
        root.findViewById(R.id.iv_cart_delete).performClick();
        waitFor(() -> server.cart(user).keySet().equals(Collections.singleton(102)));
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && !texts(lv).contains("纯棉T恤") && texts(lv).contains("水润精华液"));
        // Back on the detail page, the badge shows 1 for the single entry left.
        dc.restart().start().resume();
        waitFor(() -> "1".equals(((TextView) dc.get().findViewById(R.id.tv_detail_cart_point)).getText().toString()));
    }

    /**
     * freshUser(101, 104) gives two entries, so the tab badge starts at 2. Ticking 104 costs 49
     * and typing 2 doubles that to 98. Deleting it leaves only 101 on the server and 1 in the
     * badge.
     */
    @Test
    public void cartTabTotalsATypedAmountDeletesAndRefreshesMainBadge() throws Exception {
        String user = freshUser(101, 104);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = openCartTab(main);
        TextView badge = cartTab(main).findViewById(R.id.tv_cart_point);
        waitFor(() -> "2".equals(badge.getText().toString()));
        ExpandableListView lv = cartList(root);
        check(lv, "纯棉T恤");
        assertEquals("￥49.00", total(root));
        typeAmount(lv, "纯棉T恤", "2");
        waitFor(() -> server.cart(user).get(104) == 2);
        assertEquals("￥98.00", total(root));
        root.findViewById(R.id.iv_cart_delete).performClick();
        waitFor(() -> server.cart(user).keySet().equals(Collections.singleton(101)) && "1".equals(badge.getText().toString()));
        waitFor(() -> !texts(lv).contains("纯棉T恤") && texts(lv).contains("玫瑰保湿面霜"));
    }

    /**
     * Both carts log the user out when the server refuses the token, and show the cart again once
     * a new login exists.
     */
    @Test
    public void expiredTokenClearsTheLoginInBothCarts() throws Exception {
        String user = freshUser(101);
        ActivityController<DetailActivity> dc = detail(101);
        // Logging the same user in again straight on the server is expected to make the server
        // refuse the token the app holds.
        post("login", "username", user, "password", "abc123");
        CartActivity cart = openCart(dc.get());
        waitFor(() -> ShadowToast.shownToastCount() == 2); // the answers to onCreate's and onResume's loads
        assertEquals("登录信息过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(MyApp.getLogined());
        assertTrue(cart.findViewById(R.id.btn_cart_nologin).isShown()); // the login button shows, until logged in again
        // The token is also gone from the app's stored preferences.
        assertNull(cart.getSharedPreferences("kpmarket", Context.MODE_PRIVATE).getString("token", null));
        // A new user with 101 is logged in; pausing and resuming the cart by hand reloads it with
        // that login.
        freshUser(101);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(cart);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(cart);
        waitFor(() -> texts(cartList(cart.getWindow().getDecorView())).contains("玫瑰保湿面霜"));
        assertFalse(cart.findViewById(R.id.btn_cart_nologin).isShown());

        freshUser(101);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        openCartTab(mc.get());
        // In the tab, an unknown token value is set straight into MyApp. The toast reset leaves
        // only the reload's toast to be found.
        MyApp.setUserToken("stale");
        ShadowToast.reset();
        mc.pause().resume();
        waitToast("登录信息过期，请重新登录");
        assertFalse(MyApp.getLogined());
    }

    /**
     * Paying with nothing ticked only shows a toast. Ticking and unticking the same item leaves
     * nothing ticked again, so the second press gives the same toast and starts no activity.
     */
    @Test
    public void settlingNeedsACheckedItem() throws Exception {
        freshUser(101);
        CartActivity cart = openCart(detail(101).get());
        ExpandableListView lv = cartList(cart.getWindow().getDecorView());
        cart.findViewById(R.id.rl_cart_pay).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        check(lv, "玫瑰保湿面霜");
        check(lv, "玫瑰保湿面霜");
        ShadowToast.reset();
        cart.findViewById(R.id.rl_cart_pay).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        assertNull(started(cart));
    }

    /**
     * Deleting 101 leaves 102 in its store and 104 in the other. Ticking 102 and settling must
     * then give one store group at ￥129.00, on each cart screen.
     */
    @Test
    public void checkingAfterADeleteSettlesOnlyTheCheckedStore() throws Exception {
        freshUser(101, 102, 104);
        CartActivity cart = openCart(detail(101).get());
        settleAfterDelete(cart.getWindow().getDecorView(), cart);
        freshUser(101, 102, 104);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settleAfterDelete(openCartTab(main), main);
    }

    private void settleAfterDelete(View root, Activity a) throws Exception {
        ExpandableListView lv = cartList(root);
        check(lv, "玫瑰保湿面霜");
        root.findViewById(R.id.iv_cart_delete).performClick();
        // cartList inside the wait also needs the spinner to be gone, so the delete's reload has
        // finished before the next tick.
        waitFor(() -> !texts(cartList(root)).contains("玫瑰保湿面霜") && texts(lv).contains("水润精华液"));
        check(lv, "水润精华液");
        root.findViewById(R.id.rl_cart_pay).performClick();
        // The pay button starts CommitOrderActivity, which is built from that intent by hand.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CommitOrderActivity.class.getName(), next.getComponent().getClassName());
        CommitOrderActivity commit = Robolectric.buildActivity(CommitOrderActivity.class, next).setup().get();
        ExpandableListView order = commit.findViewById(R.id.exlv_order);
        // One group means only the ticked store went to the order.
        assertEquals(1, order.getExpandableListAdapter().getGroupCount());
        assertEquals("￥129.00", ((TextView) commit.findViewById(R.id.tv_commit_price)).getText().toString());
    }

    /** An amount field left empty keeps its number type; a typed 0 is kept and sent as the 1 it shows. */
    @Test
    public void emptyOrZeroAmountStaysANumberAndOne() throws Exception {
        // Runs first on a CartActivity built without an intent and then on the tab, each with its
        // own user.
        String user = freshUser(101, 101);
        emptyOrZeroAmount(Robolectric.buildActivity(CartActivity.class).setup().get().getWindow().getDecorView(), user);
        user = freshUser(101, 101);
        emptyOrZeroAmount(openCartTab(Robolectric.buildActivity(MainActivity.class).setup().get()), user);
    }

    private void emptyOrZeroAmount(View root, String user) throws Exception {
        ExpandableListView lv = cartList(root);
        settle(500); // the second of the start's two loads answers too
        check(lv, "玫瑰保湿面霜");
        typeAmount(lv, "玫瑰保湿面霜", "");
        EditText field = row(lv, "玫瑰保湿面霜").findViewById(R.id.et_cart_num_edit);
        // Only the class bits are compared, so flags added to the number type don't matter.
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType() & InputType.TYPE_MASK_CLASS);
        typeAmount(lv, "玫瑰保湿面霜", "0");
        // The typed 0 is expected to be stored and shown as 1 and priced at 59.
        waitFor(() -> Integer.valueOf(1).equals(server.cart(user).get(101)));
        assertEquals("1", field.getText().toString());
        assertEquals("￥59.00", total(root));
    }

    /**
     * Unticking an item, a store or select-all after leaving and coming back, while the reload
     * fails and the rows still show their ticks, doesn't crash.
     */
    @Test
    public void uncheckingAnItemAStoreOrAllAfterAPauseWithAFailedReload() throws Exception {
        // With 101 and 104, ticking all gives 59 + 49 = 108.
        freshUser(101, 104);
        ActivityController<CartActivity> cc = Robolectric.buildActivity(CartActivity.class).setup();
        uncheckAfterPause(cc.get().getWindow().getDecorView(), cc);
        freshUser(101, 104);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        uncheckAfterPause(openCartTab(mc.get()), mc);
    }

    private void uncheckAfterPause(View root, ActivityController<?> c) throws Exception {
        CheckBox all = root.findViewById(R.id.cb_cart_all_check);
        ExpandableListView lv = cartList(root);
        settle(500); // the second of the start's two loads answers too
        all.performClick();
        assertEquals("￥108.00", total(root));
        CheckBox item = row(lv, "玫瑰保湿面霜").findViewById(R.id.cb_cart_goods_check);
        CheckBox store = row(lv, "棉麻生活馆").findViewById(R.id.cb_cart_shop_check);
        // With the server down, the pause and resume start a reload that will fail, while the rows
        // keep their ticks.
        server.setDown(true);
        c.pause().resume();
        item.performClick(); // before the reload's answer lands
        store.performClick();
        // Both unticks count at once: 108 − 59 − 49 = 0.
        assertEquals("￥0.00", total(root));
        // Lets the failed reload answer before select-all is clicked.
        Steps.idleFor(300);
        all.performClick();
        assertEquals("￥0.00", total(root));
        // The server is back up for the run on the other screen.
        server.setDown(false);
    }

    /** The cart's delete and the cart screen's load: a request failing on the network stops the spinner and says so. */
    @Test
    public void networkFailuresStopTheSpinnerAndSaySo() throws Exception {
        // With the server down and nobody logged in, the first load must end with the spinner
        // hidden and the network toast.
        server.setDown(true);
        View down = Robolectric.buildActivity(CartActivity.class).setup().get().getWindow().getDecorView();
        waitFor(() -> down.findViewById(R.id.progressBar_cart).getVisibility() == View.GONE && "网络出现问题".equals(ShadowToast.getTextOfLatestToast()));
        server.setDown(false);
        freshUser(101);
        failDelete(Robolectric.buildActivity(CartActivity.class).setup().get().getWindow().getDecorView());
        freshUser(101);
        failDelete(openCartTab(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    /**
     * Ticks 101 and deletes while the server is down; the reset means the toast found comes from
     * the delete.
     */
    private void failDelete(View root) throws Exception {
        ExpandableListView lv = cartList(root);
        settle(500);
        check(lv, "玫瑰保湿面霜");
        server.setDown(true);
        ShadowToast.reset();
        root.findViewById(R.id.iv_cart_delete).performClick();
        waitFor(() -> root.findViewById(R.id.progressBar_cart).getVisibility() == View.GONE && "网络出现问题".equals(ShadowToast.getTextOfLatestToast()));
        server.setDown(false);
    }

    /** The tab's delete answered after its activity is gone doesn't crash. */
    @Test
    public void deleteAnsweredAfterTheTabIsGone() throws Exception {
        // The main activity is destroyed right after the delete is sent. The success toast still
        // showing proves the answer was handled after the screen was gone.
        freshUser(101, 104);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        View root = openCartTab(mc.get());
        ExpandableListView lv = cartList(root);
        settle(500);
        check(lv, "纯棉T恤");
        ShadowToast.reset();
        root.findViewById(R.id.iv_cart_delete).performClick();
        mc.pause().stop().destroy();
        waitToast("删除成功");
    }
}
