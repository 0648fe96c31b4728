/*
 * Checks the favourites screen and the followed-shops screen, both opened from the mine page,
 * against the server's own lists fetched with the logged-in user's token. Items are added through
 * the detail page, the brand shop or direct calls. The tests compare each screen's rows or
 * empty-state text with held after deleting, clearing or a failed clear. Clearing goes through the
 * title's right image and a confirm dialog, but with nothing to clear it only shows a toast.
 */
package com.jalbeno.kpmarket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbeno.kpmarket.activity.BrandShopActivity;
import com.jalbeno.kpmarket.activity.CollectActivity;
import com.jalbeno.kpmarket.activity.DetailActivity;
import com.jalbeno.kpmarket.activity.LoginActivity;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ProductInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** J31 favourite products and J32 followed shops, each of a fresh user of the test's own. */
public class CollectTest extends MineFixture {

    /**
     * The ListView inside the pull-to-refresh wrapper; both screens use the same view id.
     */
    static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.product_collect_list)).getRefreshableView();
    }

    /** The texts of one view id in each row of the list, top down. */
    static List<String> rows(Activity a, int id) {
        List<String> l = new ArrayList<>();
        ListAdapter ad = list(a).getAdapter();
        // A hidden list, or one without an adapter, counts as having no rows, so the empty state
        // reads as an empty list.
        if (ad != null && list(a).getVisibility() == View.VISIBLE) {
            // Starts at 1 to skip adapter position 0, which holds the pull-to-refresh list's
            // header rather than a row; each row is built fresh with no view to reuse.
            for (int i = 1; i < ad.getCount(); i++) {
                l.add(((TextView) ad.getView(i, null, list(a)).findViewById(id)).getText().toString());
            }
        }
        return l;
    }

    /**
     * The empty-state message, or null while that layout is hidden.
     */
    static String emptyText(Activity a) {
        return a.findViewById(R.id.activity_collect_no_rel).getVisibility() == View.VISIBLE
                ? ((TextView) a.findViewById(R.id.activity_collect_no_text)).getText().toString() : null;
    }

    static Activity openFromMine(int id) throws Exception {
        final Activity a = open(clickInMine(id));
        // Done once the answer shows, either as a filled adapter or as the empty state.
        waitFor(() -> list(a).getAdapter() != null || emptyText(a) != null);
        return a;
    }

    /** The server's list for the logged-in user: the ids under one key of the answer. */
    static List<String> held(String path, String listKey, String idKey) throws Exception {
        List<String> l = new ArrayList<>();
        // Reads data, then the array under listKey, taking each entry's idKey as a string, so ids
        // compare as "102" rather than 102.
        for (JsonElement e : userCall(path).getAsJsonObject("data").getAsJsonArray(listKey)) {
            l.add(e.getAsJsonObject().get(idKey).getAsString());
        }
        return l;
    }

    /**
     * Product favourites are keyed by "id", followed shops by "storeId".
     */
    static List<String> favourites() throws Exception {
        return held("product/productCollection", "productCollectionList", "id");
    }

    static List<String> follows() throws Exception {
        return held("store/storeCollection", "storeCollectionList", "storeId");
    }

    static void collectOnDetailPage(int productId) throws Exception {
        ProductInfo p = new ProductInfo();
        p.id = productId;
        final Activity detail = Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("to_detail", p)).setup().get();
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_detail_title)).getText().length() > 0);
        // Collects with the page's own button and waits until the server lists the product.
        detail.findViewById(R.id.btn_detail_collect).performClick();
        String id = String.valueOf(productId);
        waitFor(() -> favourites().contains(id));
    }

    /**
     * Favouriting 102 and then 103 lists 103's name first. Deleting the second row removes 102 and
     * leaves only "103" on the server. Clearing then shows the empty state.
     */
    @Test
    public void collectedProductsAreListedAndCanBeDeletedAndCleared() throws Exception {
        loginFreshUser();
        collectOnDetailPage(102);
        collectOnDetailPage(103);
        Activity collect = openFromMine(R.id.my_collect);
        assertEquals(Arrays.asList("柔光口红", "水润精华液"), rows(collect, R.id.item_product_name));

        // Adapter position 2 is the second row, because position 0 is the header.
        list(collect).getAdapter().getView(2, null, list(collect)).findViewById(R.id.action).performClick();
        waitFor(() -> favourites().equals(Collections.singletonList("103")));
        assertEquals(Collections.singletonList("柔光口红"), rows(collect, R.id.item_product_name));

        collect.findViewById(R.id.title_right_img).performClick();
        clickInDialog("确定要清空关注吗？", "确定");
        waitFor(() -> emptyText(collect) != null);
        assertEquals("您还没有收藏过商品", emptyText(collect));
        assertEquals(Collections.emptyList(), favourites());
    }

    /**
     * With no favourites, the clear button only shows a toast. An intent taken while logged in is
     * then opened after the token is replaced, so the screen logs out and starts LoginActivity.
     */
    @Test
    public void noFavouritesShowTheEmptyTextAndAnExpiredLoginGoesToLogin() throws Exception {
        loginFreshUser();
        Activity collect = openFromMine(R.id.my_collect);
        assertEquals("您还没有收藏过商品", emptyText(collect));
        collect.findViewById(R.id.title_right_img).performClick();
        assertEquals("没有收藏", ShadowToast.getTextOfLatestToast());

        Intent toCollect = clickInMine(R.id.my_collect);
        MyApp.setUserToken("expired");
        Activity expired = open(toCollect);
        waitFor(() -> !MyApp.getLogined());
        assertEquals("账户已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted(expired));
    }

    /**
     * Following store 2 from its shop page lists its name under the brand-follow title; clearing
     * empties both the screen and the server's follows.
     */
    @Test
    public void followedShopsAreListedAndCanBeCleared() throws Exception {
        loginFreshUser();
        final Activity shop = Robolectric.buildActivity(BrandShopActivity.class, new Intent().putExtra("to_store", 2)).setup().get();
        waitFor(() -> ((TextView) shop.findViewById(R.id.tv_store_name)).getText().length() > 0);
        shop.findViewById(R.id.btn_store_collect).performClick();
        waitFor(() -> follows().equals(Collections.singletonList("2")));

        Activity attention = openFromMine(R.id.my_attention);
        assertEquals("品牌关注", ((TextView) attention.findViewById(R.id.title_center_text)).getText().toString());
        assertEquals(Collections.singletonList("棉麻生活馆"), rows(attention, R.id.item_store_name));

        attention.findViewById(R.id.title_right_img).performClick();
        clickInDialog("确定要清空关注吗？", "确定");
        waitFor(() -> emptyText(attention) != null);
        assertEquals("您还没有关注过任何店铺", emptyText(attention));
        assertEquals(Collections.emptyList(), follows());
    }

    @Test
    public void noFollowedShopsShowTheEmptyTextAndCannotBeCleared() throws Exception {
        loginFreshUser();
        Activity attention = openFromMine(R.id.my_attention);
        assertEquals("您还没有关注过任何店铺", emptyText(attention));
        attention.findViewById(R.id.title_right_img).performClick();
        assertEquals("没有关注", ShadowToast.getTextOfLatestToast());
    }

    /**
     * With the server down and no login step, the load ends with the network toast and the spinner
     * no longer visible.
     */
    @Test
    public void favouritesThatCannotLoadStopSpinningAndSaySo() throws Exception {
        server.setDown(true);
        Activity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
        waitToast("网络出现问题");
        assertNotEquals(View.VISIBLE, collect.findViewById(R.id.progressBar_store).getVisibility());
    }

    /**
     * Both lists are filled by direct server calls, one store and one product. Each screen's clear
     * is sent with the server down and must leave the shown rows as they were.
     */
    @Test
    public void clearingThatFailsKeepsTheFollowedShopsAndFavourites() throws Exception {
        loginFreshUser();
        userCall("store/addCollection/2");
        userCall("product/addCollection/102");
        int[][] screens = {{R.id.my_attention, R.id.item_store_name}, {R.id.my_collect, R.id.item_product_name}};
        for (int[] screen : screens) {
            // Set back up on each pass, since the pass before it left the server down.
            server.setDown(false);
            Activity a = openFromMine(screen[0]);
            List<String> shown = rows(a, screen[1]);
            assertEquals(1, shown.size());
            server.setDown(true);
            a.findViewById(R.id.title_right_img).performClick();
            clickInDialog("确定要清空关注吗？", "确定");
            // The spinner leaving marks the failed answer, after which the rows are compared.
            waitFor(() -> a.findViewById(R.id.progressBar_store).getVisibility() != View.VISIBLE);
            assertEquals(shown, rows(a, screen[1]));
        }
    }
}
