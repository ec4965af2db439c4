/*
 * Checks that the praise screen refuses a too-short text and then posts a full evaluation of a
 * received order. A received order is pushed into DataManager under the GoodsOrder class name
 * before the screen opens. The first submit shows only a toast. The second submit sends the text,
 * the rating choice and three star rows. The test then polls the backend store until order 3
 * reaches status 5 and a praise row for goods 2 holds the chosen values. Finally it waits for the
 * screen's activity to finish.
 */
package com.evderio.vip.android.ui.discover.store;

import static com.evderio.vip.android.ui.discover.store.StoreScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.GoodsOrder;
import com.evderio.vip.testutil.Backend;
import com.evderio.vip.utils.DataManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Evaluating a received order. */
@RunWith(RobolectricTestRunner.class)
public class OrderPraiseFragmentTest {

    @Test
    public void evaluatesAReceivedOrder() throws Exception {
        // Logging in first gives the screen a user for its requests.
        login();
        GoodsOrder received = new GoodsOrder();
        received.setId(3L);
        received.setGid(2);
        received.setProp("Red S");
        // The push happens before open, so the order is already in DataManager when the fragment
        // is created.
        DataManager.getInstance().push(GoodsOrder.class.getName(), received);
        // open drives the activity through setup and drains pending requests before handing back
        // the fragment.
        OrderPraiseFragment screen = open(new OrderPraiseFragment());
        ViewGroup root = (ViewGroup) screen.getContentView();

        ((EditText) root.findViewById(R.id.goods_order_praise_edittext)).setText("还行");
        // The text is only two characters, so the submit is expected to stop at the length toast.
        root.findViewById(R.id.button).performClick();
        assertEquals("字数不足5个字", ShadowToast.getTextOfLatestToast());

        ((EditText) root.findViewById(R.id.goods_order_praise_edittext)).setText("茶叶很香，包装也好。");
        // The middle rating is checked below as positive == 2.
        root.findViewById(R.id.goods_order_praise_middle).performClick();
        ((ViewGroup) root.findViewById(R.id.goods_order_desc_star)).getChildAt(5).performClick();
        ((ViewGroup) root.findViewById(R.id.goods_order_express_star)).getChildAt(4).performClick();
        ((ViewGroup) root.findViewById(R.id.goods_order_service_star)).getChildAt(3).performClick();
        root.findViewById(R.id.button).performClick();

        final Map<String, Object> order = Backend.start().getStore().find("orders", 3);
        // The lambda reads status from the map on each poll, and the wait ends only once it equals
        // 5.
        waitUntil(() -> Integer.valueOf(5).equals(order.get("status")));
        // Goods 2 may have more praises than this one, so the last row of the result is taken as
        // the one just written.
        List<Map<String, Object>> praises = Backend.start().getStore().where("praises", "gid", 2);
        Map<String, Object> praise = praises.get(praises.size() - 1);
        assertEquals("茶叶很香，包装也好。", praise.get("text"));
        assertEquals(2, praise.get("positive"));
        assertEquals(5, praise.get("description"));
        assertEquals(4, praise.get("express"));
        assertEquals(3, praise.get("attitude"));
        // The screen's activity finishes after the save succeeds; waiting for that also proves no
        // error kept it open.
        waitUntil(() -> screen.getActivity().isFinishing());
    }
}
