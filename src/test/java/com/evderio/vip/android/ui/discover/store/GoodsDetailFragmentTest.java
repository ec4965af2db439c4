/*
 * Drives the goods detail screen against the test backend. Each test pushes a Goods holding only
 * an id into DataManager, opens GoodsDetailFragment and waits for the name before checking it. The
 * cases are the three ViewPager pages (summary, web description, reviews by rating), a scanned
 * goods that wins over the pushed one once, a sold-out goods, and the spec popup that disables
 * options without stock and hands an order and address to the confirm screen. It also covers a
 * recreated activity and the refusal during the data update. The screen field holds the fragment
 * the current test opened, and text() reads views through its activity.
 */
package com.evderio.vip.android.ui.discover.store;

import static com.evderio.vip.android.ui.discover.store.StoreScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.activity.QRCodeCaptureActivity;
import com.evderio.vip.android.beans.Goods;
import com.evderio.vip.android.beans.GoodsOrder;
import com.evderio.vip.android.beans.UserAddress;
import com.evderio.vip.testutil.Backend;
import com.evderio.vip.utils.DataManager;
import com.synetec.evderio.webservice.AbstractWebService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The goods detail's three pages and sold-out goods; choosing a spec by stock. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailFragmentTest {

    /**
     * Set by openGoods or directly by a test, and it must be set before text() is called because
     * text() reads through its activity.
     */
    private GoodsDetailFragment screen;

    @Before
    public void setUp() throws Exception {
        login();
    }

    private void openGoods(int id) throws Exception {
        // Only the id is handed over, so the name and other details come from the backend, which
        // is why the wait below is needed.
        DataManager.getInstance().push(Goods.class.getName(), new Goods(id));
        screen = open(new GoodsDetailFragment());
        // A non-empty name marks the end of the detail load. text() returns "" while the view is
        // absent, so the condition stays false instead of throwing.
        waitUntil(() -> text(R.id.goods_detail_g_name).length() > 0);
    }

    private String text(int id) {
        TextView view = screen.getActivity().findViewById(id);
        // The null check lets waitUntil poll before the layout holds this view.
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void showsGoodsDescriptionAndReviewsByRating() throws Exception {
        openGoods(1);
        assertEquals("Green Tea 250g", text(R.id.goods_detail_g_name));
        // The expected summary is 2 reviews, half of them good. That matches the single review
        // counted under the middle rating below.
        assertEquals("2条评价  50%好评", text(R.id.goods_detail_g_praise));

        ViewPager pager = screen.getContentView().findViewById(R.id.viewPager);
        // Page 1 gets its description through loadDataWithBaseURL, so the test waits until the
        // shadow records that call.
        pager.setCurrentItem(1);
        final WebView web = screen.getActivity().findViewById(R.id.webView);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Spring leaves"));

        pager.setCurrentItem(2);
        // Its child tagged "num" shows how many reviews fall under this rating filter, and 1 is
        // expected here.
        final View middle = screen.getActivity().findViewById(R.id.goods_parise_m);
        waitUntil(() -> "1".equals(((TextView) middle.findViewWithTag("num")).getText().toString()));
        // After the click the list should hold only that rating's review.
        middle.performClick();
        final ListView list = screen.getActivity().findViewById(R.id.history_listview);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Good but pricey.", ((TextView) row.findViewById(R.id.goods_praise_item_text)).getText().toString());
    }

    @Test
    public void aScannedGoodsIsShownOnce() throws Exception {
        // The scanned URI asks for gid=2, and it is shown although id 1 was pushed. The second
        // open shows id 1 again, so the scanned value is used only once.
        DataManager.getInstance().push(QRCodeCaptureActivity.class.getName(), Uri.parse("evderio://app/gi_detail?gid=2"));
        openGoods(1);
        assertEquals("Black Tea 100g", text(R.id.goods_detail_g_name));
        openGoods(1);
        assertEquals("Green Tea 250g", text(R.id.goods_detail_g_name));
    }

    @Test
    public void soldOutGoodsCannotBeBought() throws Exception {
        // Goods 3 is sold out in the backend data, so the purchase button is disabled and its
        // label shows the sold-out text.
        openGoods(3);
        assertFalse(screen.getContentView().findViewById(R.id.goods_detail_purchase).isEnabled());
        assertEquals("商品售罄", text(R.id.goods_detail_purchase_text));
    }

    @Test
    public void picksASpecByStockAndConfirmsTheOrder() throws Exception {
        openGoods(2);
        screen.getContentView().findViewById(R.id.goods_detail_purchase).performClick();
        // The spec chooser is a popup, so the test waits until it exists and holds its class list.
        waitUntil(() -> popup() != null && popup().findViewById(R.id.goods_prop_classes) != null);
        View spec = popup();
        // The option views are looked up by numeric id. As the inline notes say, 3 is the colour
        // Red, 5 size S and 6 size L.
        spec.findViewById(3).performClick(); // Red: its size L is out of stock
        // With Red chosen, the size with no stock for that combination is disabled while S stays
        // enabled.
        assertFalse(spec.findViewById(6).isEnabled());
        assertTrue(spec.findViewById(5).isEnabled());
        spec.findViewById(5).performClick(); // S
        // One plus step raises the quantity to the 2 asserted on the order, and the stock label
        // reflects the chosen Red/S spec.
        spec.findViewById(R.id.goods_prop_plus).performClick();
        assertEquals("库存3件", ((TextView) spec.findViewById(R.id.goods_prop_stock)).getText().toString());

        spec.findViewById(R.id.goods_prop_confirm).performClick();
        final Activity activity = screen.getActivity();
        // Once the next activity is queued, the order and address it hands over can be read from
        // DataManager.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        GoodsOrder order = (GoodsOrder) DataManager.getInstance().get(GoodsOrder.class.getName());
        // Prop id 3 is the chosen Red/S spec, and the prop string joins each class name with its
        // chosen option.
        assertEquals(3, (int) order.getPropid());
        assertEquals(2, (int) order.getQuantity());
        assertEquals("Color:Red, Size:S", order.getProp());
        assertEquals("Wang Fang", ((UserAddress) DataManager.getInstance().get(UserAddress.class.getName())).getReceiver());
        // The confirm fragment is taken from the queued intent, and its total is read from its own
        // content view.
        OrderConfirmFragment confirm = next(activity);
        assertEquals("￥90.00", ((TextView) confirm.getContentView().findViewById(R.id.confirm_order_total_price)).getText().toString());
    }

    @Test
    public void aTurnedScreenStillShowsTheGoodsAndItsSpecs() throws Exception {
        DataManager.getInstance().push(Goods.class.getName(), new Goods(2));
        // start returns the controller so the activity can be recreated, as on a turned screen.
        // shown picks out the fragment once it is displayed.
        ActivityController<SubActivity> controller = start(new GoodsDetailFragment());
        shown(controller.get());
        controller.recreate();
        // The recreated activity holds a new fragment, so screen is reassigned before text() and
        // the purchase click use it.
        screen = shown(controller.get());
        assertEquals("Black Tea 100g", text(R.id.goods_detail_g_name));
        screen.getContentView().findViewById(R.id.goods_detail_purchase).performClick();
        waitUntil(() -> popup() != null && popup().findViewById(R.id.goods_prop_classes) != null);
    }

    @Test
    public void showsNoDescriptionNorReviewsDuringTheDataUpdate() throws Exception {
        DataManager.getInstance().push(Goods.class.getName(), new Goods(1));
        // Clock 4 puts the backend in its update window, so both page loads are refused. The
        // finally sets the clock back to 12 so later tests get normal answers.
        Backend.clockAt(4);
        try {
            screen = open(new GoodsDetailFragment());
            ViewPager pager = screen.getContentView().findViewById(R.id.viewPager);
            pager.setCurrentItem(1);
            // An always-true condition only lets pending work run once before the next step.
            waitUntil(() -> true);
            pager.setCurrentItem(2);
            waitUntil(() -> true);
            // No description reached the WebView, and the alert shows the service's update prompt
            // instead.
            assertNull(shadowOf((WebView) screen.getActivity().findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
            assertEquals(AbstractWebService.UPDATE_DATE_PROMPT, alertText());
        } finally {
            Backend.clockAt(12);
        }
    }
}
