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
import com.evderio.vip.utils.DataManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C6 and C7: a shipped order's detail with its shop and latest tracking line, then its timeline. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailFragmentTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOrderItsShopAndTracking() throws Exception {
        login();
        GoodsOrder shipped = new GoodsOrder();
        shipped.setId(1L);
        DataManager.getInstance().push(GoodsOrder.class.getName(), shipped);
        OrderDetailFragment screen = open(new OrderDetailFragment());
        final View root = screen.getContentView();
        waitUntil(() -> text(root, R.id.order_detail_express_info).length() > 0);
        assertEquals("Green Tea 250g", text(root, R.id.order_detail_name));
        assertEquals("Evderio Store", text(root, R.id.order_detail_shopname));
        assertTrue(text(root, R.id.order_detail_express_info).startsWith("快件正在派送"));

        root.findViewById(R.id.order_detail_express).performClick();
        OrderExpressFragment express = next(screen.getActivity());
        final View timeline = express.getContentView();
        waitUntil(() -> ((ViewGroup) timeline.findViewById(R.id.order_express_info_content)).getChildCount() == 3);
        assertEquals("YT1000000001", text(timeline, R.id.goods_order_express_id));
        assertEquals("圆通速递", text(timeline, R.id.goods_order_express_company));
        assertEquals("派件中", text(timeline, R.id.goods_order_express_status));

        // after order 3's detail, the list's 查看物流 on order 1 shows order 1's own tracking
        GoodsOrder received = new GoodsOrder();
        received.setId(3L);
        DataManager.getInstance().push(GoodsOrder.class.getName(), received);
        final View other = open(new OrderDetailFragment()).getContentView();
        waitUntil(() -> text(other, R.id.order_detail_express_info).length() > 0);
        OrdersFragment orders = open(new OrdersFragment());
        ListView list = orders.getContentView().findViewById(R.id.history_listview);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        final int[] row = {-1};
        waitUntil(() -> {
            for (int i = 0; i < rows.getCount(); i++) if (((Number) ((Map<?, ?>) rows.getItem(i)).get("id")).longValue() == 1) row[0] = i;
            return row[0] >= 0;
        });
        View logistics = ((ViewGroup) rows.getView(row[0], null, list).findViewById(R.id.order_item_btns)).getChildAt(0);
        assertEquals("查看物流", ((TextView) logistics).getText().toString());
        logistics.performClick();
        final View own = ((OrderExpressFragment) next(orders.getActivity())).getContentView();
        waitUntil(() -> ((ViewGroup) own.findViewById(R.id.order_express_info_content)).getChildCount() == 3);
        assertEquals("YT1000000001", text(own, R.id.goods_order_express_id));
        assertEquals("圆通速递", text(own, R.id.goods_order_express_company));
    }
}
