/*
 * Exercises the goods list with its type tabs, search and row clicks. Before the tabs arrive the
 * list holds all four goods, and a tab click filters by type. A search term narrows the results
 * and still applies after a later tab change. Clicking a row pushes that goods into DataManager
 * and starts the detail screen. names() turns the adapter into one string, so each expected state
 * is a single pollable condition.
 */
package com.evderio.vip.android.ui.discover.store;

import static com.evderio.vip.android.ui.discover.store.StoreScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.Goods;
import com.evderio.vip.utils.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Goods by type tabs and by search, and a row opening its detail. */
@RunWith(RobolectricTestRunner.class)
public class GoodsListFragmentTest {

    /**
     * Builds "name;" for each row from a fresh adapter view, trimmed with strip, so an empty list
     * gives "" and one row gives "Walnut Cake;".
     */
    private static String names(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            sb.append(((TextView) row.findViewById(R.id.goods_item_name)).getText().toString().strip()).append(';');
        }
        return sb.toString();
    }

    @Test
    public void browsesByTypeSearchesAndOpensAGoods() throws Exception {
        login();
        GoodsListFragment screen = open(new GoodsListFragment());
        final ListView list = screen.getContentView().findViewById(R.id.history_listview);
        final LinearLayout tabs = screen.getContentView().findViewById(R.id.goods_header_items);
        // Until the tabs arrive the list holds every type.
        waitUntil(() -> tabs.getChildCount() == 3 && list.getAdapter().getCount() == 4);

        tabs.getChildAt(1).performClick();
        // The second tab holds only Walnut Cake.
        waitUntil(() -> names(list).equals("Walnut Cake;"));

        ((TextView) screen.getMyActionBar().findViewById(R.id.history_search_input)).setText("cup");
        screen.getMyActionBar().findViewById(R.id.actionbar_right_item).performClick();
        // "cup" matches nothing in the current tab, so the list empties. The third tab with the
        // same term then finds Bamboo Cup.
        waitUntil(() -> names(list).equals(""));
        tabs.getChildAt(2).performClick();
        waitUntil(() -> names(list).equals("Bamboo Cup;"));

        list.getAdapter().getView(0, null, list).performClick();
        // Clicking Bamboo Cup's row pushes goods 4 for the detail screen to read, and the started
        // intent carries a GoodsDetailFragment.
        assertEquals(4, (int) ((Goods) DataManager.getInstance().get(Goods.class.getName())).getId());
        assertEquals(GoodsDetailFragment.class, shadowOf(screen.getActivity()).getNextStartedActivity().getSerializableExtra("FRAGMENT_").getClass());
    }
}
