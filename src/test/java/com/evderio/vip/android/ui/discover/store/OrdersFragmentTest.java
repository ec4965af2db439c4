package com.evderio.vip.android.ui.discover.store;

import static com.evderio.vip.android.ui.discover.store.StoreScreens.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.testutil.Backend;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** C5: my orders by status, with confirm receipt and cancel. */
@RunWith(RobolectricTestRunner.class)
public class OrdersFragmentTest {

    private OrdersFragment screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        login();
        screen = open(new OrdersFragment());
        list = screen.getContentView().findViewById(R.id.history_listview);
    }

    private ListAdapter rows() {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The row of the order named name, shown under the tab of its status. */
    private View showRow(int tab, final String name, final String status) throws Exception {
        screen.getContentView().findViewById(tab).performClick();
        waitUntil(() -> find(name, status) != null);
        return find(name, status);
    }

    private View find(String name, String status) {
        for (int i = 0; i < rows().getCount(); i++) {
            View row = rows().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.order_item_name)).getText().toString())
                    && status.equals(((TextView) row.findViewById(R.id.order_item_status)).getText().toString())) return row;
        }
        return null;
    }

    private static View button(View row, String title) {
        ViewGroup buttons = row.findViewById(R.id.order_item_btns);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (title.equals(((TextView) buttons.getChildAt(i)).getText().toString())) return buttons.getChildAt(i);
        }
        throw new AssertionError("no button " + title);
    }

    private static Map<String, Object> order(int id) {
        return Backend.start().getStore().find("orders", id);
    }

    @Test
    public void findsAPaidOrderUnderItsStatusAndConfirmsReceipt() throws Exception {
        View row = showRow(R.id.order_status_waiting_deliveryy, "Green Tea 250g", "待发货");
        button(row, "确认收货").performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_yes).performClick();
        waitUntil(() -> Integer.valueOf(4).equals(order(4).get("status")));
    }

    @Test
    public void cancelsAnUnpaidOrder() throws Exception {
        View row = showRow(R.id.order_status_pending_payment, "Bamboo Cup", "待付款");
        button(row, "取消订单").performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_yes).performClick();
        waitUntil(() -> Integer.valueOf(-1).equals(order(2).get("status")));
    }
}
