/*
 * Drives the orders screen through its status tabs and its row buttons. Each check clicks a tab,
 * polls the rows until one with the wanted name and status text appears, and presses a titled
 * button in that row. A confirm dialog follows, and the test answers it with yes or no. The result
 * is then read from the orders table of the backend store. setUp logs in and opens the screen once
 * per test, filling the screen and list fields that every helper relies on.
 */
package com.evderio.vip.android.ui.discover.store;

import static com.evderio.vip.android.ui.discover.store.StoreScreens.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.testutil.Backend;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.utils.Message;
import com.synetec.evderio.server.Store;
import com.synetec.evderio.webservice.store.Goods;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** My orders by status, with confirm receipt and cancel. */
@RunWith(RobolectricTestRunner.class)
public class OrdersFragmentTest {

    /**
     * Set in setUp; every helper reads the list through this screen.
     */
    private OrdersFragment screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        login();
        screen = open(new OrdersFragment());
        list = screen.getContentView().findViewById(R.id.history_listview);
    }

    /**
     * The list carries header or footer views, so its adapter is a HeaderViewListAdapter;
     * unwrapping it leaves only the order rows, and the indexes line up with getCount.
     */
    private ListAdapter rows() {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The row of the order named name, shown under the tab of its status. */
    private View showRow(int tab, final String name, final String status) throws Exception {
        // Switching tabs reloads the rows, so the click comes before the wait and the row is only
        // looked up once the wait succeeds.
        screen.getContentView().findViewById(tab).performClick();
        waitUntil(() -> find(name, status) != null);
        return find(name, status);
    }

    private View find(String name, String status) {
        for (int i = 0; i < rows().getCount(); i++) {
            // Passing no convertView makes the adapter build a fresh row view for each index,
            // which is then inspected and clicked directly.
            View row = rows().getView(i, null, list);
            // A row matches only when both the name and the status text are equal, so the same
            // goods under another status is skipped.
            if (name.equals(((TextView) row.findViewById(R.id.order_item_name)).getText().toString())
                    && status.equals(((TextView) row.findViewById(R.id.order_item_status)).getText().toString())) return row;
        }
        // null tells waitUntil to keep polling.
        return null;
    }

    private static View button(View row, String title) {
        ViewGroup buttons = row.findViewById(R.id.order_item_btns);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            if (title.equals(((TextView) buttons.getChildAt(i)).getText().toString())) return buttons.getChildAt(i);
        }
        // Throwing makes a missing button fail the test with its title in the message.
        throw new AssertionError("no button " + title);
    }

    private static Map<String, Object> order(int id) {
        return Backend.start().getStore().find("orders", id);
    }

    @Test
    public void findsAPaidOrderUnderItsStatusAndConfirmsReceipt() throws Exception {
        // A paid order with status 2 is inserted for user 1, so it shows under the
        // waiting-delivery tab as 待发货.
        Backend.start().getStore().insert("orders", Store.map("userid", 1, "gid", 2, "name", "Black Tea 100g", "quantity", 1, "amount", 45.0, "status", 2));
        button(showRow(R.id.order_status_waiting_deliveryy, "Black Tea 100g", "待发货"), "确认收货").performClick();
        // Answering no closes the dialog without changing the inserted order.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_no).performClick();
        // The rows are still those of the waiting-delivery tab, so this finds the second order of
        // the same status.
        View row = find("Green Tea 250g", "待发货");
        button(row, "确认收货").performClick();
        // The confirm dialog quotes the goods name in its brackets, here that of the Green Tea
        // row.
        assertEquals("请确认是否已经收到货物【Green Tea 250g】？", alertText());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_yes).performClick();
        // Confirming receipt is expected to move order 4 to status 4.
        waitUntil(() -> Integer.valueOf(4).equals(order(4).get("status")));
    }

    @Test
    public void cancelsAnUnpaidOrder() throws Exception {
        // The unpaid Bamboo Cup row appears under the pending-payment tab with status text 待付款.
        View row = showRow(R.id.order_status_pending_payment, "Bamboo Cup", "待付款");
        button(row, "取消订单").performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_yes).performClick();
        // A yes to the cancel dialog sets order 2 to status -1.
        waitUntil(() -> Integer.valueOf(-1).equals(order(2).get("status")));
    }

    @Test
    public void aRefusedCancelLeavesTheTabsListing() throws Exception {
        // The web service goods API is called directly, outside the screen, to create and later
        // cancel an order behind the screen's back.
        Goods goods = Backend.factory().createWebServiceGoods();
        String made = goods.generateGoodsOrder("YOUR_APP_KEY", 1, 4, null, "{\"quantity\":1,\"recaddr\":\"Beijing\"}");
        // The service answers with a Message JSON whose data is itself parsed again as a map, only
        // to read the new order id.
        Map<?, ?> order = JSONUtils.toBean(JSONUtils.toBean(made, Message.class).getData().toString(), Map.class);
        View row = showRow(R.id.order_status_pending_payment, "Bamboo Cup", "待付款");
        // The cancel goes through before the screen's own cancel, so the screen's later request is
        // the one refused.
        goods.goodsOrderCancel("YOUR_APP_KEY", ((Number) order.get("id")).longValue()); // on another device
        button(row, "取消订单").performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_yes).performClick();
        // A predicate that is always true only drains the pending requests, letting the refused
        // answer arrive.
        waitUntil(() -> true); // refused
        // The all tab must still list a cancelled Bamboo Cup row after the refusal.
        showRow(R.id.order_status_all, "Bamboo Cup", "已取消");
    }
}
