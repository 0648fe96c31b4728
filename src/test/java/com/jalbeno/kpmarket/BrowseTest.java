/*
 * Tests the main screen's home, category and discover tabs and the list screens they open.
 * openHome builds MainActivity, waits for the home list's three section rows and forgets what
 * started during loading; the tests then tap banners, section cells, sort controls and list rows
 * and check the intents that started() returns, by target class and extras such as to_detail,
 * to_goodsList, from_where, to_store and url. Shown results are read as texts through views and
 * adapters, and failures are made by setting the server down before a screen loads.
 */
package com.jalbeno.kpmarket;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalbeno.kpmarket.activity.BrandListActivity;
import com.jalbeno.kpmarket.activity.BrandShopActivity;
import com.jalbeno.kpmarket.activity.DetailActivity;
import com.jalbeno.kpmarket.activity.GoodsListActivity;
import com.jalbeno.kpmarket.activity.MainActivity;
import com.jalbeno.kpmarket.activity.WebViewActivity;
import com.jalbeno.kpmarket.bean.CategoryBean;
import com.jalbeno.kpmarket.bean.ProductInfo;
import com.meetme.android.horizontallistview.HorizontalListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.jalbeno.kpmarket.Steps.cellTexts;
import static com.jalbeno.kpmarket.Steps.currentPage;
import static com.jalbeno.kpmarket.Steps.forgetStarted;
import static com.jalbeno.kpmarket.Steps.idleFor;
import static com.jalbeno.kpmarket.Steps.open;
import static com.jalbeno.kpmarket.Steps.started;
import static com.jalbeno.kpmarket.Steps.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J03-J06: the home, category and discover tabs and the product lists they open. */
public class BrowseTest extends AppTest {

    /**
     * Set by openHome and read by dots(), so any test that uses them calls openHome first.
     */
    private MainActivity main;
    private ListView content;

    private void openHome() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        content = (ListView) main.findViewById(R.id.lv_home_content);
        // One row per home section; until all three are there, the row indexes 0 to 2 used below
        // may not exist.
        waitFor(() -> content.getChildCount() == 3);
        forgetStarted();
    }

    /**
     * Detail screens are started here with a ProductInfo in the to_detail extra; this returns its
     * id.
     */
    private static int productId(Intent toDetail) {
        return ((ProductInfo) toDetail.getSerializableExtra("to_detail")).id;
    }

    @Test
    public void homeShowsItsSectionsAndOpensWhatIsTapped() throws Exception {
        openHome();
        String shown = texts(content);
        // Passing shown as the message prints every text on failure, showing which section is
        // missing.
        assertTrue(shown, shown.contains("精品甄选") && shown.contains("蓝牙耳机") && shown.contains("棉麻抱枕")
                && shown.contains("数码优选"));

        HorizontalListView selection = (HorizontalListView) content.getChildAt(0).findViewById(R.id.hlv_boutique);
        // The last cell of each horizontal section acts as its more link, starting the full list
        // instead of a product page.
        tapItem(selection, 0);
        assertEquals(108, productId(started(DetailActivity.class)));
        tapItem(selection, selection.getAdapter().getCount() - 1);
        Intent more = started(GoodsListActivity.class);
        assertEquals("精品甄选", more.getStringExtra("to_goodsList"));
        // Home sections pass 30001 as from_where, while the category tab passes 30002, as checked
        // further down.
        assertEquals(30001, more.getIntExtra("from_where", 0));

        HorizontalListView female = (HorizontalListView) content.getChildAt(1).findViewById(R.id.hlv_female);
        tapItem(female, 1);
        assertEquals(105, productId(started(DetailActivity.class)));
        tapItem(female, female.getAdapter().getCount() - 1);
        assertEquals("女性专场", started(GoodsListActivity.class).getStringExtra("to_goodsList"));

        HorizontalListView brands = (HorizontalListView) content.getChildAt(2).findViewById(R.id.hlv_brand);
        tapItem(brands, 1);
        // The brand row yields a store id in to_store rather than a product.
        assertEquals(2, started(BrandShopActivity.class).getIntExtra("to_store", 0));
        tapItem(brands, brands.getAdapter().getCount() - 1);
        started(BrandListActivity.class);
    }

    @Test
    public void bannersMoveOnEveryThreeSecondsAndOpenTheirProductPageOrShop() throws Exception {
        openHome();
        ViewPager banner = (ViewPager) main.findViewById(R.id.vp_banner);
        // One dot per banner page, three here.
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.ll_banner_dot_container)).getChildCount());
        currentPage(banner).findViewById(R.id.iv_banner_item).performClick();
        assertEquals(101, productId(started(DetailActivity.class)));

        int shown = banner.getCurrentItem();
        // Runs the looper past one three-second step but short of a second one, so the page index
        // must grow by exactly one.
        idleFor(3500);
        assertEquals(shown + 1, banner.getCurrentItem());
        currentPage(banner).findViewById(R.id.iv_banner_item).performClick();
        // The second banner links to a page on the server, so it opens a web screen with that URL
        // rather than a product.
        assertEquals(server.baseUrl() + "qa.html", started(WebViewActivity.class).getStringExtra("url"));

        ViewPager female = (ViewPager) content.getChildAt(1).findViewById(R.id.vp_female_banner);
        currentPage(female).findViewById(R.id.iv_banner_item).performClick();
        assertEquals(105, productId(started(DetailActivity.class)));
        // The brand row reuses the view id vp_female_banner, so the same id is looked up inside
        // row 2.
        ViewPager brand = (ViewPager) content.getChildAt(2).findViewById(R.id.vp_female_banner);
        currentPage(brand).findViewById(R.id.iv_banner_item).performClick();
        assertEquals(1, started(BrandShopActivity.class).getIntExtra("to_store", 0));
    }

    /** The dots of a section banner's row on screen, as the resource ids they show: 1 focused, 0 normal. */
    private String dots(int row) {
        // Each dot's drawable is mapped back to its resource id through its shadow; for example
        // 001 means the third of three dots is focused.
        LinearLayout container = (LinearLayout) content.getChildAt(row).findViewById(R.id.ll_female_container);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            int id = shadowOf(((ImageView) container.getChildAt(i)).getDrawable()).getCreatedFromResId();
            shown.append(id == R.drawable.banner_dot_focused ? 1 : 0);
        }
        return shown.toString();
    }

    @Test
    public void sectionBannerDotsFollowThePageOnScreen() throws Exception {
        openHome();
        ViewPager female = (ViewPager) content.getChildAt(1).findViewById(R.id.vp_female_banner);
        // Moving to page 1 and then 2 checks that the earlier dot is cleared again, not only that
        // the new one is set; the brand row has two pages, so its page 1 gives 01.
        female.setCurrentItem(1);
        female.setCurrentItem(2);
        ViewPager brand = (ViewPager) content.getChildAt(2).findViewById(R.id.vp_female_banner);
        brand.setCurrentItem(1);
        assertEquals("001", dots(1));
        assertEquals("01", dots(2));
    }

    @Test
    public void pullingTheHomePageDownLoadsItAgain() throws Exception {
        openHome();
        ListAdapter first = content.getAdapter();
        PullToRefreshScrollView page = (PullToRefreshScrollView) main.findViewById(R.id.ptrScrollView_home);
        long t = SystemClock.uptimeMillis();
        // A down, two moves covering 290 pixels and an up within 100 ms make the pull; y grows
        // downward, so the finger drags the page down from its top.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 100, 100, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 100, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        // A new adapter shows the list was loaded again rather than left as it was; three rows
        // show the reload has finished.
        waitFor(() -> content.getAdapter() != first && content.getChildCount() == 3);
        assertTrue(texts(content).contains("蓝牙耳机"));
    }

    @Test
    public void brandStreetListsTheBrandsAndOpensTheirShop() throws Exception {
        openHome();
        HorizontalListView brands = (HorizontalListView) content.getChildAt(2).findViewById(R.id.hlv_brand);
        tapItem(brands, brands.getAdapter().getCount() - 1);
        BrandListActivity list = open(BrandListActivity.class, started(BrandListActivity.class));
        ListView lv = (ListView) list.findViewById(R.id.lv_brand);
        waitFor(() -> lv.getAdapter() != null);
        // The brand names sit in android.R.id.text1 cells, listed in the server's order.
        assertEquals(Arrays.asList("优品美妆旗舰店", "棉麻生活馆", "轻食小厨", "数码优选"), cellTexts(lv, 0, android.R.id.text1));
        tapItem(lv, 2);
        // Position 2, the third brand, opens store 3, so the store id follows the list order here.
        assertEquals(3, started(BrandShopActivity.class).getIntExtra("to_store", 0));
    }

    private static List<String> names(GridView grid) {
        return cellTexts(grid, 0, R.id.tv_goodslist_name);
    }

    /** Taps a sort control of the list and waits for the list it loads. */
    private List<String> sortBy(GoodsListActivity list, int control) throws Exception {
        // The adapter is kept before the tap so the wait ends only once the sort's answer has
        // replaced it.
        GridView grid = (GridView) list.findViewById(R.id.gv_goodslist);
        ListAdapter before = grid.getAdapter();
        list.findViewById(control).performClick();
        waitFor(() -> grid.getAdapter() != before);
        return names(grid);
    }

    @Test
    public void categoryOpensItsProductsSortedByTimeOrPrice() throws Exception {
        openHome();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The category list may not exist right after the tab switch, so both its view and its
        // adapter are waited for.
        waitFor(() -> main.findViewById(R.id.lv_category) != null
                && ((ListView) main.findViewById(R.id.lv_category)).getAdapter() != null);
        ListView categories = (ListView) main.findViewById(R.id.lv_category);
        assertEquals(Arrays.asList("美妆", "服饰", "食品", "数码", "家居", "图书"), cellTexts(categories, 0, R.id.tv_cate_list));
        tapItem(categories, 0);
        Intent intent = started(GoodsListActivity.class);
        assertEquals(30002, intent.getIntExtra("from_where", 0));
        // The category tab passes a CategoryBean in to_goodsList, where home sections pass a
        // String title.
        assertEquals(1, ((CategoryBean) intent.getSerializableExtra("to_goodsList")).getId());

        GoodsListActivity list = open(GoodsListActivity.class, intent);
        assertEquals("美妆", ((TextView) list.findViewById(R.id.tv_goodslist_title)).getText().toString());
        GridView grid = (GridView) list.findViewById(R.id.gv_goodslist);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(Arrays.asList("柔光口红", "水润精华液", "玫瑰保湿面霜"), names(grid));
        // The second price tap gives the reverse of the first, and the time control brings back
        // the starting order, so the price control toggles direction.
        assertEquals(Arrays.asList("水润精华液", "柔光口红", "玫瑰保湿面霜"), sortBy(list, R.id.iv_goodslist_price_sort));
        assertEquals(Arrays.asList("玫瑰保湿面霜", "柔光口红", "水润精华液"), sortBy(list, R.id.iv_goodslist_price_sort));
        assertEquals(Arrays.asList("柔光口红", "水润精华液", "玫瑰保湿面霜"), sortBy(list, R.id.tv_goodslist_time_sort));

        // Forgets what the list screen started while loading, so started() finds the intent of the
        // tap below.
        forgetStarted();
        tapItem(grid, 1);
        assertEquals(102, productId(started(DetailActivity.class)));
    }

    @Test
    public void specialListsLoadTheirProductsSortedByTimeOrPrice() throws Exception {
        Intent selection = new Intent().putExtra("to_goodsList", "精品甄选").putExtra("from_where", 30001);
        // Built without the home screen: the title and from_where extras alone choose the products
        // loaded.
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, selection).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.gv_goodslist);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(Arrays.asList("蓝牙耳机", "全麦面包", "亚麻连衣裙", "纯棉T恤", "水润精华液", "玫瑰保湿面霜"), names(grid));
        // Six products in three orders: by time, by price one way, then by price the other way,
        // which is the first price order read backward.
        assertEquals(Arrays.asList("亚麻连衣裙", "蓝牙耳机", "水润精华液", "玫瑰保湿面霜", "纯棉T恤", "全麦面包"),
                sortBy(list, R.id.iv_goodslist_price_sort));
        assertEquals(Arrays.asList("全麦面包", "纯棉T恤", "玫瑰保湿面霜", "水润精华液", "蓝牙耳机", "亚麻连衣裙"),
                sortBy(list, R.id.iv_goodslist_price_sort));
        assertEquals(Arrays.asList("蓝牙耳机", "全麦面包", "亚麻连衣裙", "纯棉T恤", "水润精华液", "玫瑰保湿面霜"),
                sortBy(list, R.id.tv_goodslist_time_sort));

        // A second section title loads a different set through the same screen.
        Intent female = new Intent().putExtra("to_goodsList", "女性专场").putExtra("from_where", 30001);
        GoodsListActivity femaleList = Robolectric.buildActivity(GoodsListActivity.class, female).setup().get();
        GridView femaleGrid = (GridView) femaleList.findViewById(R.id.gv_goodslist);
        waitFor(() -> femaleGrid.getAdapter() != null);
        assertEquals(Arrays.asList("棉麻抱枕", "亚麻连衣裙", "柔光口红", "水润精华液", "玫瑰保湿面霜"), names(femaleGrid));
    }

    @Test
    public void discoverListsActivitiesAndOpensTheirPage() throws Exception {
        openHome();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // The list view counts four entries while three summaries are read from position 1, so
        // position 0 is not one of the activity rows.
        waitFor(() -> main.findViewById(R.id.find_listview) != null
                && ((PullToRefreshListView) main.findViewById(R.id.find_listview)).getRefreshableView().getCount() == 4);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.find_listview)).getRefreshableView();
        assertEquals(Arrays.asList("夏日清凉节，全场满199减30", "美妆新品首发，限时八折", "家居好物推荐"),
                cellTexts(list, 1, R.id.find_item_summary));

        // Position 2 is the second activity row, whose page URL is checked below.
        tapItem(list, 2);
        Intent page = started(WebViewActivity.class);
        assertEquals(server.baseUrl() + "zcsm/page.html", page.getStringExtra("url"));
        WebViewActivity web = open(WebViewActivity.class, page);
        assertEquals("发现详情", ((TextView) web.findViewById(R.id.title_center_text)).getText().toString());
        // The WebView must have been given the same URL the intent carried.
        assertEquals(server.baseUrl() + "zcsm/page.html",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // A row built through the adapter has its own details button, which opens a page without a
        // tap on the row itself.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.find_item_finddetails).performClick();
        assertEquals(server.baseUrl() + "qa.html", started(WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void specialListThatCannotLoadStopsSpinningAndSaysSo() throws Exception {
        server.setDown(true);
        Intent selection = new Intent().putExtra("to_goodsList", "精品甄选").putExtra("from_where", 30001);
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, selection).setup().get();
        waitToast("网络出现问题");
        // After the failed load the progress bar must no longer be visible.
        assertNotEquals(View.VISIBLE, list.findViewById(R.id.progressBar_store).getVisibility());
    }

    @Test
    public void categoryTellsOfANetworkError() throws Exception {
        server.setDown(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitToast("网络出现问题");  // the home tab's
        // Reset so the wait below needs a new toast from the category tab, not the one the home
        // tab already showed.
        ShadowToast.reset();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitToast("网络出现问题");
    }
}
