/*
 * Covers the search screen's entry points, its result list and its history. search() builds a new
 * SearchActivity, sets the keyword and taps the search button. A search starts GoodsListActivity
 * with from_where 30003 and search_keyword. The tests open that intent and read the grid through
 * cellTexts, which builds each cell from the adapter. History is kept in the "Search_History"
 * shared preferences and read by each new SearchActivity, so the history test builds new screens
 * to see what was stored.
 */
package com.jalbeno.kpmarket;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbeno.kpmarket.activity.GoodsListActivity;
import com.jalbeno.kpmarket.activity.MainActivity;
import com.jalbeno.kpmarket.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static com.jalbeno.kpmarket.Steps.cellTexts;
import static com.jalbeno.kpmarket.Steps.forgetStarted;
import static com.jalbeno.kpmarket.Steps.open;
import static com.jalbeno.kpmarket.Steps.started;
import static com.jalbeno.kpmarket.Steps.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J07 search by keyword and J08 search history. */
public class SearchTest extends AppTest {

    /** Types a keyword into a fresh search screen and taps 搜索; returns the screen. */
    private static SearchActivity search(String keyword) {
        // A new activity on each call, so the history it shows is read again from storage.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText(keyword);
        search.findViewById(R.id.tv_search_search).performClick();
        return search;
    }

    @Test
    public void keywordFromTheHomeSearchBarShowsTheResults() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the starts from MainActivity's setup, so the next started(...) matches the search
        // bar's tap.
        forgetStarted();
        main.findViewById(R.id.rllayout_home_searchbar).performClick();
        // Builds the search screen from the exact intent the search bar started.
        SearchActivity search = open(SearchActivity.class, started(SearchActivity.class));
        ((EditText) search.findViewById(R.id.et_search)).setText("面霜");
        // The search button must be visible once a keyword is in the field.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search_search).getVisibility());
        search.findViewById(R.id.tv_search_search).performClick();
        // A valid search finishes the search screen as the results open.
        assertTrue(search.isFinishing());

        Intent results = started(GoodsListActivity.class);
        assertEquals(30003, results.getIntExtra("from_where", 0));
        assertEquals("面霜", results.getStringExtra("search_keyword"));
        GoodsListActivity list = open(GoodsListActivity.class, results);
        assertEquals("搜索结果", ((TextView) list.findViewById(R.id.tv_goodslist_title)).getText().toString());
        GridView grid = (GridView) list.findViewById(R.id.gv_goodslist);
        waitFor(() -> grid.getAdapter() != null);
        // Only one product matches this keyword, so the grid holds exactly one name.
        assertEquals(Collections.singletonList("玫瑰保湿面霜"), cellTexts(grid, 0, R.id.tv_goodslist_name));
        assertEquals(View.GONE, list.findViewById(R.id.rl_goodslist_nonedata).getVisibility());
    }

    @Test
    public void categoryTabHasTheSameSearchBar() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The category fragment's views appear only after the tab switch has run, so the method
        // waits until the search bar can be found.
        waitFor(() -> main.findViewById(R.id.rllayout_cate_searchbar) != null);
        forgetStarted();
        main.findViewById(R.id.rllayout_cate_searchbar).performClick();
        started(SearchActivity.class);
    }

    @Test
    public void blankKeywordIsRefusedAndNoMatchShowsTheEmptyNotice() throws Exception {
        forgetStarted();
        // A keyword of spaces only counts as blank.
        SearchActivity search = search("   ");
        assertEquals("搜索输入不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(search.isFinishing());
        // Nothing is started and no history is written for a refused keyword.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(search.getSharedPreferences("Search_History", Context.MODE_PRIVATE).getAll().isEmpty());

        // A hand-built intent shaped like the search screen's, with a keyword that matches no
        // product.
        Intent nothing = new Intent().putExtra("from_where", 30003).putExtra("search_keyword", "潜水艇");
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, nothing).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.gv_goodslist);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_goodslist_nonedata).getVisibility());
    }

    @Test
    public void historyIsListedNewestFirstWithoutRepeatsReusedAndCleared() {
        // Searching the same keyword again moves it to the front instead of adding a duplicate,
        // leaving the keywords in the order the next assertion expects.
        search("面霜");
        search("耳机");
        search("面霜");
        forgetStarted();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView history = (ListView) search.findViewById(R.id.lv_search);
        assertEquals(Arrays.asList("面霜", "耳机"), cellTexts(history, 0, R.id.iv_search_history));

        // Tapping position 1 searches its keyword again, which moves it to the front, as the next
        // screen's order shows.
        tapItem(history, 1);
        assertEquals("耳机", started(GoodsListActivity.class).getStringExtra("search_keyword"));
        assertTrue(search.isFinishing());

        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        history = (ListView) search.findViewById(R.id.lv_search);
        assertEquals(Arrays.asList("耳机", "面霜"), cellTexts(history, 0, R.id.iv_search_history));
        // Clearing empties the list, shows the no-history notice and hides the clear button.
        search.findViewById(R.id.btn_search_his_clear).performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search_nohis).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.btn_search_his_clear).getVisibility());

        // A new screen still shows the notice, so the clearing reached storage.
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search_nohis).getVisibility());
    }
}
