/*
 * Tests the product detail screen under Robolectric, once with the demo user logged in and once
 * logged out. openDetail starts DetailActivity with a ProductInfo that carries only the id under
 * "to_detail". It waits for the title to fill, then drains the recorded activity starts, so
 * started(...) later sees only what the test's own clicks caused. The expected cart badge and
 * favorite star are read from the server's tables before acting, so the test does not depend on a
 * fixed prior state. The star is clicked twice so the favorite row ends as it began.
 */
package com.jalbeno.kpmarket;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jalbeno.kpmarket.activity.DetailActivity;
import com.jalbeno.kpmarket.activity.LoginActivity;
import com.jalbeno.kpmarket.bean.ProductInfo;
import com.jalbeno.kpmarket.utils.sqlite.MySqliteUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.jalbeno.kpmarket.Steps.forgetStarted;
import static com.jalbeno.kpmarket.Steps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J09: the product detail page. */
public class ProductTest extends AppTest {

    /** Opens the detail page as a product tile does (a ProductInfo holding the id) and waits for it. */
    static DetailActivity openDetail(int productId) throws Exception {
        // Only the id is set; the title assertion later shows the rest of the product arrives from
        // the loaded details.
        ProductInfo tile = new ProductInfo();
        tile.id = productId;
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent().putExtra("to_detail", tile)).setup().get();
        TextView title = (TextView) detail.findViewById(R.id.tv_detail_title);
        // The title stays empty until the product data arrives, so a non-empty title marks the
        // page as loaded.
        waitFor(() -> title.getText().length() > 0);
        // Drops the starts recorded during setup, so a later started(...) matches only starts
        // triggered by the test.
        forgetStarted();
        return detail;
    }

    /**
     * Gives the drawable resource id an ImageView shows now, through the Robolectric shadow of its
     * drawable, so icons can be compared with R.drawable ids.
     */
    static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Scans the server's favorites table for a row with userId 1 and the given productId; an empty
     * table gives false.
     */
    private static boolean isFavorite(int productId) {
        for (JsonElement f : server.table("favorites")) {
            if (f.getAsJsonObject().get("userId").getAsInt() == 1 && f.getAsJsonObject().get("productId").getAsInt() == productId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void detailShowsTheProductAndForAUserTheStarBadgeAndFootprint() throws Exception {
        loginDemoUser();
        // Read before the page opens, so the expected star icon and toast follow whatever the
        // server holds now.
        boolean favorite = isFavorite(102);
        DetailActivity detail = openDetail(102);
        assertEquals("水润精华液", ((TextView) detail.findViewById(R.id.tv_detail_title)).getText().toString());
        assertEquals("￥129.00", ((TextView) detail.findViewById(R.id.tv_detail_price)).getText().toString());
        assertEquals("129.00元", ((TextView) detail.findViewById(R.id.tv_detail_price2)).getText().toString());
        // The description body is loaded into the WebView from the server's base URL plus
        // product/102/body.html.
        assertEquals(server.baseUrl() + "product/102/body.html",
                shadowOf((WebView) detail.findViewById(R.id.wv_detail)).getLastLoadedUrl());

        ViewPager images = (ViewPager) detail.findViewById(R.id.vp_detail);
        LinearLayout dots = (LinearLayout) detail.findViewById(R.id.ll_container);
        // Product 102 has two images, so the pager and the row of indicator dots both hold two.
        assertEquals(2, images.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        // Moving to page 1 must move the focused dot from the first child to the second.
        images.setCurrentItem(1);
        assertEquals(R.drawable.banner_dot_normal, resId((ImageView) dots.getChildAt(0)));
        assertEquals(R.drawable.banner_dot_focused, resId((ImageView) dots.getChildAt(1)));

        TextView badge = (TextView) detail.findViewById(R.id.tv_detail_cart_point);
        // If the cart has no lines, the badge is not required to appear, and the wait passes at
        // once.
        int lines = server.cart(USER).size();
        waitFor(() -> lines == 0 || badge.getVisibility() == View.VISIBLE);
        if (lines > 0) {
            assertEquals(String.valueOf(lines), badge.getText().toString());
        }

        ImageView star = (ImageView) detail.findViewById(R.id.btn_detail_collect);
        assertEquals(favorite ? R.drawable.icon_detail_collect_true : R.drawable.icon_detail_collect_false, resId(star));
        // The toast and the new icon both depend on the state read earlier; the wait ends once the
        // server's favorite row has flipped.
        star.performClick();
        assertEquals(favorite ? "取消收藏" : "收藏成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> isFavorite(102) != favorite);
        assertEquals(favorite ? R.drawable.icon_detail_collect_false : R.drawable.icon_detail_collect_true, resId(star));
        // The second click restores the original favorite state, so reruns start from the same
        // server data.
        star.performClick();
        waitFor(() -> isFavorite(102) == favorite);

        // A logged-in visit leaves a footprint in the local SQLite store, and the first row
        // returned must be this product.
        List<ProductInfo> footprints = new MySqliteUtil(detail).selete();
        assertEquals("水润精华液", footprints.get(0).productName);
        assertEquals(102, footprints.get(0).id);
    }

    @Test
    public void loggedOutVisitKeepsNoFootprintShowsNoBadgeAndSendsTheStarToLogin() throws Exception {
        // No login step here, unlike the first test, so the page runs for a logged-out visitor.
        DetailActivity detail = openDetail(101);
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.tv_detail_cart_point).getVisibility());
        // No "myfooting" database may exist, which shows the logged-out visit kept no footprint.
        assertFalse(Arrays.asList(RuntimeEnvironment.getApplication().databaseList()).contains("myfooting"));
        detail.findViewById(R.id.btn_detail_collect).performClick();
        // For a logged-out visitor the star opens LoginActivity instead of changing a favorite.
        started(LoginActivity.class);
        detail.findViewById(R.id.iv_back).performClick();
        assertTrue(detail.isFinishing());
    }
}
