/*
 * Checks the order detail and tracking screens against orders in the test backend. openOrder
 * pushes a GoodsOrder holding only an id, as the orders list does, and the detail loads everything
 * else. The first test checks order 1's name, shop, latest tracking line and three-entry timeline.
 * It then shows that after order 3's detail, the list's 查看物流 button on order 1 still opens order
 * 1's own tracking. The other tests cover a shipped order with no shop and no tracking result yet,
 * and the refusal during the backend's update window.
 */
package com.evderio.vip.android.ui.discover.store;

import static com.evderio.vip.android.ui.discover.store.StoreScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.GoodsOrder;
import com.evderio.vip.testutil.Backend;
import com.evderio.vip.utils.DataManager;
import com.synetec.evderio.server.Store;
import com.synetec.evderio.webservice.AbstractWebService;

import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A shipped order's detail with its shop and latest tracking line, then its timeline. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailFragmentTest {

    private static String text(View root, int id) {
        // The id must name a TextView in root, otherwise the cast or getText throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the detail of the order with that id, as the orders list hands it over. */
    private static OrderDetailFragment openOrder(long id) {
        GoodsOrder order = new GoodsOrder();
        order.setId(id);
        DataManager.getInstance().push(GoodsOrder.class.getName(), order);
        return open(new OrderDetailFragment());
    }

    @Test
    public void showsTheOrderItsShopAndTracking() throws Exception {
        login();
        OrderDetailFragment screen = openOrder(1L);
        final View root = screen.getContentView();
        // The tracking line is non-empty only once the express lookup has answered, so the test
        // waits on it before checking the other fields.
        waitUntil(() -> text(root, R.id.order_detail_express_info).length() > 0);
        assertEquals("Green Tea 250g", text(root, R.id.order_detail_name));
        assertEquals("Evderio Store", text(root, R.id.order_detail_shopname));
        assertTrue(text(root, R.id.order_detail_express_info).startsWith("快件正在派送"));

        root.findViewById(R.id.order_detail_express).performClick();
        // The timeline opens as the next fragment, and three child rows are expected for order 1's
        // tracking number.
        OrderExpressFragment express = next(screen.getActivity());
        final View timeline = express.getContentView();
        waitUntil(() -> ((ViewGroup) timeline.findViewById(R.id.order_express_info_content)).getChildCount() == 3);
        assertEquals("YT1000000001", text(timeline, R.id.goods_order_express_id));
        assertEquals("圆通速递", text(timeline, R.id.goods_order_express_company));
        assertEquals("派件中", text(timeline, R.id.goods_order_express_status));

        // after order 3's detail, the list's 查看物流 on order 1 shows order 1's own tracking
        final View other = openOrder(3L).getContentView();
        // Order 3 is now the last order handed over, so the list's button must fetch order 1's
        // tracking on its own.
        waitUntil(() -> text(other, R.id.order_detail_express_info).length() > 0);
        OrdersFragment orders = open(new OrdersFragment());
        ListView list = orders.getContentView().findViewById(R.id.history_listview);
        // The list has header views, so rows are read from the wrapped adapter, whose items are
        // maps with an "id" entry.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        final int[] row = {-1};
        waitUntil(() -> {
            // Polls until order 1's row has loaded. The one-slot array lets the lambda record its
            // index.
            for (int i = 0; i < rows.getCount(); i++) if (((Number) ((Map<?, ?>) rows.getItem(i)).get("id")).longValue() == 1) row[0] = i;
            return row[0] >= 0;
        });
        // The first button in the row's button bar is expected to be the tracking one.
        View logistics = ((ViewGroup) rows.getView(row[0], null, list).findViewById(R.id.order_item_btns)).getChildAt(0);
        assertEquals("查看物流", ((TextView) logistics).getText().toString());
        logistics.performClick();
        final View own = ((OrderExpressFragment) next(orders.getActivity())).getContentView();
        waitUntil(() -> ((ViewGroup) own.findViewById(R.id.order_express_info_content)).getChildCount() == 3);
        assertEquals("YT1000000001", text(own, R.id.goods_order_express_id));
        assertEquals("圆通速递", text(own, R.id.goods_order_express_company));
    }

    @Test
    public void showsAShippedOrderOfNoShopThatHasNoTrackingResultYet() throws Exception {
        login();
        // Inserts a shipped order (status 3) with a tracking number and no shop. Its amount is
        // 88.0 + 10.0 freight = 98.0.
        Map<String, Object> row = Backend.start().getStore().insert("orders", Store.map("userid", 1, "gid", 1, "name", "Green Tea 250g",
                "price", 88.0, "quantity", 1, "freight", 10.0, "amount", 98.0, "status", 3, "tracknum", "ZT3000000009",
                "createTime", new Date(), "paytime", new Date()));
        View root = openOrder(((Number) row.get("id")).longValue()).getContentView();
        assertEquals("Green Tea 250g", text(root, R.id.order_detail_name));
        // With no result yet for that tracking number, the detail shows its placeholder line.
        assertEquals("物流单暂无结果", text(root, R.id.order_detail_express_info));
    }

    @Test
    public void showsTheRefusalOfTheOrderDuringTheDataUpdate() throws Exception {
        login();
        // Clock 4 makes the backend refuse both screens. The finally sets it back to 12 for the
        // other tests.
        Backend.clockAt(4);
        try {
            openOrder(1L);
            assertEquals(AbstractWebService.UPDATE_DATE_PROMPT, alertText());
            // The express screen is opened with no new order pushed and shows the same update
            // prompt.
            open(new OrderExpressFragment());
            assertEquals(AbstractWebService.UPDATE_DATE_PROMPT, alertText());
        } finally {
            Backend.clockAt(12);
        }
    }
}
