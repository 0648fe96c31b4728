/*
 * Tests a brand's shop page: its name, follower count and product grid, following and unfollowing,
 * the links to a product, search, cart and back, the login prompt when logged out, reaching the
 * shop from a product page, and loads or taps that fail. Follow state is read straight from the
 * server's follows table before each check, so the expected icon and toast hold whether or not the
 * demo user already follows the store. Each follow toggle is undone again, leaving the shared
 * server's table as it was for later tests.
 */
package com.jalbeno.kpmarket;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jalbeno.kpmarket.activity.BrandShopActivity;
import com.jalbeno.kpmarket.activity.CartActivity;
import com.jalbeno.kpmarket.activity.DetailActivity;
import com.jalbeno.kpmarket.activity.LoginActivity;
import com.jalbeno.kpmarket.activity.SearchActivity;
import com.jalbeno.kpmarket.bean.ProductInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.jalbeno.kpmarket.ProductTest.openDetail;
import static com.jalbeno.kpmarket.ProductTest.resId;
import static com.jalbeno.kpmarket.Steps.cellTexts;
import static com.jalbeno.kpmarket.Steps.forgetStarted;
import static com.jalbeno.kpmarket.Steps.open;
import static com.jalbeno.kpmarket.Steps.started;
import static com.jalbeno.kpmarket.Steps.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33: a brand's shop page. */
public class BrandShopTest extends AppTest {

    /**
     * Returns once the store name is filled, which shows the shop answer has been applied, then
     * calls forgetStarted so that later started() checks look only at what the test's own taps
     * start.
     */
    private static BrandShopActivity openShop(Intent intent) throws Exception {
        BrandShopActivity shop = Robolectric.buildActivity(BrandShopActivity.class, intent).setup().get();
        TextView name = (TextView) shop.findViewById(R.id.tv_store_name);
        waitFor(() -> name.getText().length() > 0);
        forgetStarted();
        return shop;
    }

    /**
     * Counts the table's rows for the store over all users, the number the page is expected to
     * show as its follower count.
     */
    private static int followers(int storeId) {
        int n = 0;
        for (JsonElement f : server.table("follows")) {
            n += f.getAsJsonObject().get("storeId").getAsInt() == storeId ? 1 : 0;
        }
        return n;
    }

    /**
     * User id 1 is taken as the demo user; true only when a row links that user to the store.
     */
    private static boolean follows(int storeId) {
        for (JsonElement f : server.table("follows")) {
            if (f.getAsJsonObject().get("userId").getAsInt() == 1 && f.getAsJsonObject().get("storeId").getAsInt() == storeId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void shopShowsItsProductsFollowsAndLeadsOn() throws Exception {
        loginDemoUser();
        // Read before the page opens, so the expectations below follow the table and not a fixed
        // value.
        boolean followed = follows(2);
        int count = followers(2);
        BrandShopActivity shop = openShop(new Intent().putExtra("to_store", 2));
        assertEquals("棉麻生活馆", ((TextView) shop.findViewById(R.id.tv_store_name)).getText().toString());
        assertEquals(String.valueOf(count), ((TextView) shop.findViewById(R.id.tv_store_collect2)).getText().toString());
        GridView grid = (GridView) shop.findViewById(R.id.gv_store);
        assertEquals(Arrays.asList("棉麻抱枕", "亚麻连衣裙", "纯棉T恤"), cellTexts(grid, 0, R.id.tv_goodslist_name));

        ImageView follow = (ImageView) shop.findViewById(R.id.btn_store_collect);
        // For example, with no row for user 1 and store 2, followed is false, so the normal icon
        // is expected and the click must toast 关注成功 and then add a row.
        assertEquals(followed ? R.drawable.icon_brandshop_concern_focus : R.drawable.icon_brandshop_concern_normal, resId(follow));
        follow.performClick();
        assertEquals(followed ? "取消关注" : "关注成功", ShadowToast.getTextOfLatestToast());
        // The toast shows at once but the table changes only when the request lands, hence the
        // wait; the second click turns it back.
        waitFor(() -> follows(2) != followed);
        follow.performClick();
        waitFor(() -> follows(2) == followed);

        tapItem(grid, 1);
        // The second cell, index 1, holds product 105 in this store's grid.
        assertEquals(105, ((ProductInfo) started(DetailActivity.class).getSerializableExtra("to_detail")).id);
        shop.findViewById(R.id.rl_store_search).performClick();
        started(SearchActivity.class);
        shop.findViewById(R.id.ibtn_store_cart).performClick();
        started(CartActivity.class);
        shop.findViewById(R.id.iv_back).performClick();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void loggedOutFollowAndCartAskForLogin() throws Exception {
        BrandShopActivity shop = openShop(new Intent().putExtra("to_store", 1));
        shop.findViewById(R.id.btn_store_collect).performClick();
        started(LoginActivity.class);
        shop.findViewById(R.id.ibtn_store_cart).performClick();
        started(LoginActivity.class);
        // At least one of the two login starts was for a result, with request code 20000.
        assertEquals(20000, shadowOf(shop).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void detailPageOpensTheShopOfItsProduct() throws Exception {
        // Product 104 belongs to store 2, which the started intent must carry as to_store.
        openDetail(104).findViewById(R.id.iv_detail_store).performClick();
        Intent toStore = started(BrandShopActivity.class);
        assertEquals(2, toStore.getIntExtra("to_store", 0));
        BrandShopActivity shop = openShop(toStore);
        assertEquals("棉麻生活馆", ((TextView) shop.findViewById(R.id.tv_store_name)).getText().toString());
    }

    @Test
    public void shopLoadAndFollowOrCollectThatFailSaySoAndShowNoSuccess() throws Exception {
        loginDemoUser();
        // With the server down, the shop load fails: the error toast shows and the progress bar
        // must not stay visible.
        server.setDown(true);
        BrandShopActivity down = Robolectric.buildActivity(BrandShopActivity.class, new Intent().putExtra("to_store", 1)).setup().get();
        waitToast("网络出现问题");
        assertNotEquals(View.VISIBLE, down.findViewById(R.id.progressBar_store).getVisibility());

        server.setDown(false);
        boolean followed = follows(2);
        // Both pages load while the server is up, so their starting icons come from real answers
        // before it goes down again.
        ImageView follow = (ImageView) openShop(new Intent().putExtra("to_store", 2)).findViewById(R.id.btn_store_collect);
        ImageView star = (ImageView) openDetail(102).findViewById(R.id.btn_detail_collect);
        int starIcon = resId(star);
        int followIcon = resId(follow);
        server.setDown(true);
        for (ImageView button : new ImageView[]{follow, star}) {
            // Reset before each click, so that waitToast waits for this click's toast and not the
            // one left by the previous button.
            ShadowToast.reset();
            button.performClick();
            waitToast("网络出现问题");
        }
        // A failed request must leave both icons and the follows table as they were.
        assertEquals(followIcon, resId(follow));
        assertEquals(starIcon, resId(star));
        assertEquals(followed, follows(2));
    }
}
