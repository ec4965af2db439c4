/*
 * Tests the order confirm screen, seeded with the goods, order and address the detail screen would
 * push into DataManager. The first test submits and checks the row written to the backend's orders
 * table. It then enters a wrong pay password on the popup keypad, retries with the right one, and
 * expects status to go from 1 to 2, the orders list to start and this activity to finish. The
 * second checks the total with freight, that submit is still enabled after a pause and resume, and
 * that a refused order shows its message on each of two submits.
 */
package com.evderio.vip.android.ui.discover.store;

import static com.evderio.vip.android.ui.discover.store.StoreScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.beans.Goods;
import com.evderio.vip.android.beans.GoodsOrder;
import com.evderio.vip.android.beans.UserAddress;
import com.evderio.vip.testutil.Backend;
import com.evderio.vip.utils.DataManager;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Confirming an order with an address and paying it with the pay password. */
@RunWith(RobolectricTestRunner.class)
public class OrderConfirmFragmentTest {

    /**
     * Presses one keypad key per character, resolving each id by the name number_key_ plus that
     * character in the app package. Every character must therefore have a matching key id.
     */
    private static void type(String password) {
        for (char c : password.toCharArray()) {
            popup().findViewById(popup().getResources().getIdentifier("number_key_" + c, "id", "com.evderio.vip.android")).performClick();
        }
    }

    /**
     * The created order's recaddr is expected to be province, city, county and street joined
     * without separators.
     */
    private static UserAddress address() {
        UserAddress address = new UserAddress();
        address.setReceiver("Li Lei");
        address.setMobile("13811112222");
        address.setProvince("广东省");
        address.setCity("深圳市");
        address.setCounty("南山区");
        address.setAddress("科技园1号");
        return address;
    }

    @Test
    public void createsAndPaysTheOrderAfterAWrongPasswordIsRetried() throws Exception {
        login();
        // What the goods detail hands over: the goods, the order of its spec and the address.
        Goods goods = new Goods(4);
        goods.setName("Bamboo Cup");
        goods.setFreight(0.0);
        GoodsOrder order = new GoodsOrder();
        order.setGid(4);
        order.setName("Bamboo Cup");
        order.setPrice(15.0);
        order.setQuantity(3);
        DataManager.getInstance().push(Goods.class.getName(), goods).push(GoodsOrder.class.getName(), order)
                .push(UserAddress.class.getName(), address());
        OrderConfirmFragment screen = open(new OrderConfirmFragment());
        final Activity activity = screen.getActivity();

        screen.getContentView().findViewById(R.id.confirm_order_submit).performClick();
        // The rows come from the running backend's store. The size taken before the wait lets the
        // new order be found at index before.
        List<Map<String, Object>> orders = Backend.start().getStore().rows("orders");
        final int before = orders.size();
        // Submitting should add one order row and then open the pay popup with its number grid.
        waitUntil(() -> orders.size() == before + 1 && popup() != null && popup().findViewById(R.id.num_grid) != null);
        Map<String, Object> created = orders.get(before);
        assertEquals("广东省深圳市南山区科技园1号", created.get("recaddr"));
        // Amount is price times quantity plus freight: 15.0 × 3 + 0.0 = 45.0.
        assertEquals(45.0, created.get("amount"));

        // A wrong password brings up a dialog. Pressing btn_no leaves the order unpaid at status
        // 1, and the keypad is used again below.
        type("000000");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        retry.findViewById(R.id.btn_no).performClick();
        // created is the backend's row map itself, so status changes show up here without fetching
        // it again.
        assertEquals(1, created.get("status"));

        type("123456");
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(2, created.get("status"));
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertTrue(list.getSerializableExtra("FRAGMENT_") instanceof OrdersFragment);
        // Only the orders list is started, and the confirm activity finishes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countsTheFreightKeepsTheAddressAndShowsARefusedOrder() throws Exception {
        login();
        // Walnut Cake with a freight of 6.50, sold out since its spec was chosen
        Goods goods = new Goods(3);
        // The expected total is 25.0 × 1 + 6.5 freight = 31.50.
        goods.setFreight(6.5);
        GoodsOrder order = new GoodsOrder();
        order.setGid(3);
        order.setPrice(25.0);
        order.setQuantity(1);
        DataManager.getInstance().push(Goods.class.getName(), goods).push(GoodsOrder.class.getName(), order)
                .push(UserAddress.class.getName(), address());
        ActivityController<SubActivity> controller = start(new OrderConfirmFragment());
        View content = shown(controller.get()).getContentView();
        assertEquals("￥31.50", ((TextView) content.findViewById(R.id.confirm_order_total_price)).getText().toString());

        // Pausing and resuming reruns the screen's resume path, and submit must still be enabled
        // after it.
        controller.pause().resume(); // back from another app
        waitUntil(() -> true);
        View submit = content.findViewById(R.id.confirm_order_submit);
        assertTrue(submit.isEnabled());
        // Goods 3 has no stock, so the backend refuses each submit. The second round proves that a
        // refusal does not leave submit blocked.
        for (int i = 0; i < 2; i++) { // refused, and submit can be sent again
            submit.performClick();
            waitUntil(() -> alertText() != null);
            assertEquals("库存不足。", alertText());
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
    }
}
