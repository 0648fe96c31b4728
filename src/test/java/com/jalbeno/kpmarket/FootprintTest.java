/*
 * Checks the footprint history screen: products viewed while logged in are listed newest first,
 * can be removed singly or all at once, and are kept per user. view() opens a product's detail
 * page with a ProductInfo carrying only an id, which is how a view gets recorded. openHistory()
 * goes in through the Mine tab and waits for either the list or the empty page. names() reads the
 * rows back as product names.
 */
package com.jalbeno.kpmarket;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalbeno.kpmarket.activity.DetailActivity;
import com.jalbeno.kpmarket.activity.HistoryActivity;
import com.jalbeno.kpmarket.application.MyApp;
import com.jalbeno.kpmarket.bean.ProductInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** J34: footprints, the products a logged-in user viewed. */
public class FootprintTest extends MineFixture {

    /** Views a product's detail page as a tile would open it, until its answer is shown. */
    static void view(int productId) throws Exception {
        ProductInfo p = new ProductInfo();
        // Only the id is set; the title shown later, which the wait checks, comes from the page's
        // own load.
        p.id = productId;
        Intent intent = new Intent().putExtra("to_detail", p);
        final Activity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) detail.findViewById(R.id.tv_detail_title)).getText().length() > 0);
    }

    static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.product_collect_list)).getRefreshableView();
    }

    /** The product names the history list shows, top down. */
    static List<String> names(Activity a) {
        List<String> l = new ArrayList<>();
        ListAdapter ad = list(a).getAdapter();
        // With no footprints the list is hidden or has no adapter, and the result is then empty.
        if (ad != null && list(a).getVisibility() == View.VISIBLE) {
            // Position 0 is skipped; product rows start at 1.
            for (int i = 1; i < ad.getCount(); i++) {
                View row = ad.getView(i, null, list(a));
                l.add(((TextView) row.findViewById(R.id.item_product_name)).getText().toString());
            }
        }
        return l;
    }

    static HistoryActivity openHistory() throws Exception {
        final HistoryActivity h = open(clickInMine(R.id.my_footprint));
        // Either outcome ends the wait: an adapter means footprints came back, the visible no_rel
        // layout means none did.
        waitFor(() -> list(h).getAdapter() != null || h.findViewById(R.id.activity_collect_no_rel).getVisibility() == View.VISIBLE);
        return h;
    }

    @Test
    public void viewedProductsAreListedNewestFirstAndCanBeDeletedAndCleared() throws Exception {
        loginDemoUser();
        view(101);
        // Keeps the two views apart in time, so the newest-first order of 102 before 101 is fixed.
        Thread.sleep(5);
        view(102);
        HistoryActivity history = openHistory();
        assertEquals("足迹", ((TextView) history.findViewById(R.id.title_center_text)).getText().toString());
        assertEquals(Arrays.asList("水润精华液", "玫瑰保湿面霜"), names(history));

        // Position 2 is the older row, product 101; its action button deletes only that footprint,
        // and the reopened history shows the deletion was stored.
        list(history).getAdapter().getView(2, null, list(history)).findViewById(R.id.action).performClick();
        assertEquals(Arrays.asList("水润精华液"), names(history));
        assertEquals(Arrays.asList("水润精华液"), names(openHistory()));

        history.findViewById(R.id.title_right_img).performClick();
        clickInDialog("确定要清空历史记录吗？", "确定");
        assertEquals(View.VISIBLE, history.findViewById(R.id.activity_collect_no_rel).getVisibility());
        assertEquals("您还没有浏览过任何商品", ((TextView) openHistory().findViewById(R.id.activity_collect_no_text)).getText().toString());
    }

    @Test
    public void clearingKeepsTheFootprintsOfOtherUsers() throws Exception {
        // Switches users by setting name and a server-issued token directly, without the login
        // screen.
        MyApp.setUserName("13900000000");
        MyApp.setUserToken(server.token("13900000000"));
        view(103);
        loginDemoUser();
        view(101);
        HistoryActivity history = openHistory();
        assertEquals(Arrays.asList("玫瑰保湿面霜"), names(history));
        history.findViewById(R.id.title_right_img).performClick();
        clickInDialog("确定要清空历史记录吗？", "确定");

        MyApp.setUserName("13900000000");
        MyApp.setUserToken(server.token("13900000000"));
        assertEquals(Arrays.asList("柔光口红"), names(openHistory()));
    }

    @Test
    public void viewsWhileLoggedOutAreNotRecordedAndAnEmptyHistoryCannotBeCleared() throws Exception {
        // This view happens before any login in the test, and the history opened afterwards is
        // still empty.
        view(104);
        loginDemoUser();
        HistoryActivity history = openHistory();
        assertEquals("您还没有浏览过任何商品", ((TextView) history.findViewById(R.id.activity_collect_no_text)).getText().toString());
        history.findViewById(R.id.title_right_img).performClick();
        assertEquals("没有浏览记录", ShadowToast.getTextOfLatestToast());
    }
}
