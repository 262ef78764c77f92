package com.brilazo.stockpal;

import static com.brilazo.stockpal.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brilazo.stockpal.activity.SearchActivity;
import com.brilazo.stockpal.cache.DataCache;
import com.brilazo.stockpal.model.Stock;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** SearchActivity, its results, adding a stock and the search history. */
public class SearchTest extends ScreenTestBase {
    private static final String HISTORY = "StockHistoryList";

    @Before
    public void setUp() {
        // Clears the stored history so that no test sees entries left by another.
        DataCache.get(app()).remove(HISTORY);
    }

    /** Taps a view of the watch list page and starts the screen it asks for. */
    private static SearchActivity openSearch(MainActivity main, int viewId) {
        portfolio(main).getView().findViewById(viewId).performClick();
        return start(shadowOf(main).getNextStartedActivity());
    }

    private static SearchActivity start(Intent intent) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        settle();
        return search;
    }

    private static void type(SearchActivity search, String key) {
        ((EditText) search.findViewById(R.id.edittext_search)).setText(key);
    }

    /** Types the key and waits for the result list. */
    private static void find(SearchActivity search, String key) {
        type(search, key);
        // Results do not appear as soon as the key is typed, so the list is polled until it is
        // visible.
        waitUntil(() -> search.findViewById(R.id.recycleview_search).getVisibility() == View.VISIBLE);
    }

    /** Each row as "name code +" (add icon) or "name code ✓" (disabled check icon). */
    private static String rows(SearchActivity search, int listId) {
        settle();
        RecyclerView list = (RecyclerView) search.findViewById(listId);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition is null for rows that are not laid out, so the
            // lists checked must fit on screen.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            sb.append(i == 0 ? "" : ",").append(((TextView) row.findViewById(R.id.tv_stock_search_item)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.tv_code_search_item)).getText())
                    .append(row.findViewById(R.id.iv_search_item).isEnabled() ? " +" : " ✓");
        }
        return sb.toString();
    }

    private static void tapAdd(SearchActivity search, int listId, int position) {
        RecyclerView list = (RecyclerView) search.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_search_item).performClick();
    }

    /** The names in the stored search history, or null when there is none. */
    private static String historyNames() {
        // null means the history key is absent altogether, as after setUp or after clearing,
        // unlike an empty array.
        JSONArray history = DataCache.get(app()).getAsJSONArray(HISTORY);
        if (history == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < history.length(); i++) {
            // Only stockName is read, so two entries with the same name from different markets
            // show as "阿里巴巴,阿里巴巴".
            sb.append(i == 0 ? "" : ",").append(history.optJSONObject(i).optString("stockName"));
        }
        return sb.toString();
    }

    @Test
    public void searchButtonOpensSearchAndTypingListsMatchesMarkingStoredOnes() {
        addStock("sz", "000001", "平安银行");
        SearchActivity search = openSearch(startMain(), R.id.actionbar_btn);

        find(search, "银行");

        assertEquals("浦发银行 600000 +,工商银行 601398 +,平安银行 000001 ✓", rows(search, R.id.recycleview_search));
    }

    @Test
    public void noMatchAndOfflineShowTheirToasts() {
        SearchActivity search = openSearch(startMain(), R.id.iv_empty);

        type(search, "zzzz");
        // A key with no match shows a toast instead of the list; the test waits for the toast
        // because the reply arrives later.
        waitUntil(() -> "没有找到相关结果".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, search.findViewById(R.id.recycleview_search).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as disconnected. From then on, typing shows the offline toast
        // at once and the list stays hidden.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        settle();
        type(search, "pfyh");
        assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals(View.GONE, search.findViewById(R.id.recycleview_search).getVisibility());
    }

    @Test
    public void addingResultsStoresEachOnceAndLeavingReloadsTheWatchList() {
        MainActivity main = startMain();
        SearchActivity search = openSearch(main, R.id.iv_empty);
        find(search, "albb");

        tapAdd(search, R.id.recycleview_search, 0);
        // The first add disables its icon. Tapping it again stores nothing more, so the count
        // stays at 1.
        assertEquals("阿里巴巴 09988 ✓,阿里巴巴 BABA.N +", rows(search, R.id.recycleview_search));
        tapAdd(search, R.id.recycleview_search, 0);
        assertEquals(1, db().countAllStock());
        // Same name, other market: a stock of its own, in the database and in the history.
        tapAdd(search, R.id.recycleview_search, 1);
        assertEquals("阿里巴巴 09988 ✓,阿里巴巴 BABA.N ✓", rows(search, R.id.recycleview_search));
        assertEquals(2, db().countAllStock());
        assertEquals("阿里巴巴,阿里巴巴", historyNames());

        // The first back press does not finish the screen; the second does. The main screen's list
        // then holds both stocks, the second under type "us".
        search.onBackPressed();
        assertFalse(search.isFinishing());
        search.onBackPressed();
        assertTrue(search.isFinishing());
        settle();
        ListView list = (ListView) portfolio(main).getView().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("us", ((Stock) list.getAdapter().getItem(1)).type);
    }

    @Test
    public void historyIsKeptAcrossLaunchesItsAddIconStoresAndClearAsksFirst() {
        MainActivity main = startMain();
        SearchActivity search = openSearch(main, R.id.iv_empty);
        find(search, "wly");
        tapAdd(search, R.id.recycleview_search, 0);
        // Tapping the search box's icon hides the results and shows the history, where the added
        // stock is marked as stored.
        search.findViewById(R.id.edittext_image).performClick();
        assertEquals(View.GONE, search.findViewById(R.id.recycleview_search).getVisibility());
        assertEquals("五粮液 000858 ✓", rows(search, R.id.recycleview_search_history));
        search.findViewById(R.id.v_home).performClick();
        assertTrue(search.isFinishing());
        // The user then removes the stock from the watch list; the history keeps it.
        db().removeStock(db().getAllStockList().get(0));

        // A fresh launch with no key shows the history view. The removed stock is no longer
        // stored, so its add icon is enabled again.
        search = start(new Intent(main, SearchActivity.class));
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_history_view).getVisibility());
        assertEquals("五粮液 000858 +", rows(search, R.id.recycleview_search_history));
        // Adding from the history stores the stock and marks it, without adding a second history
        // entry.
        tapAdd(search, R.id.recycleview_search_history, 0);
        assertEquals("五粮液 000858 ✓", rows(search, R.id.recycleview_search_history));
        assertEquals("000858", db().getAllStockList().get(0).stockCode);
        assertEquals("五粮液", historyNames());

        // Clearing asks first: the history survives the tap and goes only after confirm, then
        // stays absent on the next launch.
        search.findViewById(R.id.delete_search_history).performClick();
        assertEquals("五粮液", historyNames());
        confirm();
        assertEquals(View.GONE, search.findViewById(R.id.search_history_view).getVisibility());
        assertNull(historyNames());
        search = start(new Intent(main, SearchActivity.class));
        assertEquals(View.GONE, search.findViewById(R.id.search_history_view).getVisibility());
    }
}
