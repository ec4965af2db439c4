/*
 * Runs HistoryFragment inside SubActivity through the Rows subclass. Rows answers each page
 * request from five fixed rows, filtered by the search input, and records the page number it was
 * asked for. Each test opens the screen and uses settle to let replies arrive and the list lay
 * out. It then compares the names in the list's adapter with the pages recorded in pagesAsked. The
 * recorded pages and the refusal switch are static fields, so the test can read and set them
 * without holding the fragment the activity shows. reset clears both before every test.
 */
package com.evderio.vip.android.ui.mine.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.adapter.MyBaseAdapter;
import com.evderio.vip.android.adapter.viewholder.ViewHolder;
import com.evderio.vip.android.beans.DataGrid;
import com.evderio.vip.testutil.Backend;
import com.evderio.vip.utils.Message;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    /**
     * Page numbers in the order onRequest received them, so a test can see both how many requests
     * were made and whether a search restarted from page one.
     */
    static final List<Integer> pagesAsked = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * When non-null, every request is answered with an error Message carrying this text instead of
     * rows.
     */
    static String refusal;

    /** Pages of two over the rows "row1".."row5" that hold the search text, as a backend answers. */
    public static class Rows extends HistoryFragment {
        @Override
        public int getPageSize() {
            return 2;
        }

        /**
         * Builds the reply for the current page by filtering, then slicing, then adding totals.
         * With an empty search all five rows match, and page 3 gives from = min(4, 5) = 4, so the
         * slice is row5 alone and totalPage is (5 + 1) / 2 = 3.
         */
        @Override
        protected String onRequest() {
            pagesAsked.add(page);
            if (refusal != null) {
                return new Message(-1, refusal).toJson();
            }
            List<Map<String, Object>> all = new ArrayList<>();
            for (int i = 1; i <= 5; i++) {
                // An empty search text is contained in every name, so it keeps all five rows.
                if (("row" + i).contains(mSearchView.getText())) {
                    all.add(Collections.<String, Object>singletonMap("name", "row" + i));
                }
            }
            // Clamping to the list size turns a page past the end into an empty slice rather than
            // an out-of-range subList.
            int from = Math.min((page - 1) * getPageSize(), all.size());
            DataGrid dg = new DataGrid();
            dg.setRows(all.subList(from, Math.min(from + getPageSize(), all.size())));
            dg.setTotal(all.size());
            // Ceiling division: 5 rows give 3 pages, 1 row gives 1 page and 0 rows give 0.
            dg.setTotalPage((all.size() + getPageSize() - 1) / getPageSize());
            return new Message(dg).toJson();
        }

        /**
         * A bare TextView per row is enough for the list to lay out; rows() reads the names from
         * the adapter's data, not from these views.
         */
        @Override
        protected MyBaseAdapter getAdapter() {
            return new MyBaseAdapter(getContext()) {
                @Override
                protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
                    return new ViewHolder(new TextView(mContext)) {
                    };
                }

                @Override
                protected void bindViewHolder(ViewHolder holder, Map<String, Object> data) {
                    ((TextView) holder.getRootView()).setText(String.valueOf(data.get("name")));
                }
            };
        }

        /**
         * Left empty so that a click on a row starts nothing during these tests.
         */
        @Override
        public void handleOnItemClick(View parent, Object o) {
        }
    }

    @Before
    public void reset() {
        pagesAsked.clear();
        refusal = null;
    }

    private static SubActivity open() {
        // SubActivity shows the fragment passed under the "FRAGMENT_" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .putExtra("FRAGMENT_", new Rows());
        // setup() runs the activity through create, start and resume, which makes the fragment ask
        // for page 1.
        return Robolectric.buildActivity(SubActivity.class, intent).setup().get();
    }

    /**
     * Lets every request answer and the list lay out (which asks for the next page) until done
     * holds, then lets the list lay out again so that a request too many would show.
     */
    private static void settle(BooleanSupplier done) {
        Backend.await(done);
        // Runs the main looper's pending work for 400 ms, including any layout that would ask for
        // one more page; the second await then lets such a request finish, so the page assertions
        // would see it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Backend.await(done);
    }

    private static List<String> rows(SubActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.history_listview);
        // The list wraps its adapter in a HeaderViewListAdapter, so the rows are reached through
        // the wrapped MyBaseAdapter.
        MyBaseAdapter adapter = (MyBaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(String.valueOf(adapter.getItem(i).get("name")));
        }
        return names;
    }

    @Test
    public void pagesAppendUntilTheLastAndASearchStartsAgainFromPageOne() {
        final SubActivity activity = open();
        // Five rows take three pages of two: 2 + 2 + 1.
        settle(() -> rows(activity).size() == 5);
        assertEquals(Arrays.asList("row1", "row2", "row3", "row4", "row5"), rows(activity));
        // No page 4 is asked, because the list stops once it has reached totalPage 3.
        assertEquals(Arrays.asList(1, 2, 3), pagesAsked);

        ((EditText) activity.findViewById(R.id.history_search_input)).setText("4");
        activity.findViewById(R.id.history_search_button).performClick();
        settle(() -> rows(activity).size() == 1);
        assertEquals(Arrays.asList("row4"), rows(activity));
        // The search starts again at page 1, and with a single match totalPage is 1, so no page 2
        // follows.
        assertEquals(Arrays.asList(1, 2, 3, 1), pagesAsked);
    }

    @Test
    public void aRefusedPageShowsTheReasonAndAsksNoMore() {
        // Set before open so that the very first request is refused.
        refusal = "未授权的调用";
        SubActivity activity = open();
        settle(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals(Collections.emptyList(), rows(activity));
        // After the refusal no further page is requested.
        assertEquals(Arrays.asList(1), pagesAsked);
        TextView message = (TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("未授权的调用", message.getText().toString());
    }
}
