/*
 * Saves two addresses through the add form and checks what the backend stores for each. The save
 * helper fills the form, presses the action bar save and waits until user 1 has exactly one more
 * address. It returns that new row. The first save uses a four-level area and a typed postcode.
 * The second uses a three-level area and an empty postcode.
 */
package com.evderio.vip.android.ui.mine;

import static com.evderio.vip.android.ui.discover.store.StoreScreens.*;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.testutil.Backend;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The address form keeps a typed postcode, and each saved address has only its own street. */
@RunWith(RobolectricTestRunner.class)
public class AddressAddFragmentTest {

    private static Map<String, Object> save(String area, String street, String postcode) throws Exception {
        // Counting user 1's rows before the save gives both the number the wait looks for and the
        // index of the new row.
        final List<Map<String, Object>> addresses = Backend.start().getStore().where("addresses", "userid", 1);
        AddressAddFragment screen = open(new AddressAddFragment());
        View form = screen.getContentView();
        ((EditText) form.findViewById(R.id.address_add_name)).setText("韩梅");
        ((EditText) form.findViewById(R.id.address_add_mobile)).setText("13900001111");
        ((TextView) form.findViewById(R.id.address_area)).setText(area);
        ((EditText) form.findViewById(R.id.address_add_addr)).setText(street);
        ((EditText) form.findViewById(R.id.address_add_postcode)).setText(postcode);
        // The right item of the action bar is the save action of the form.
        screen.getMyActionBar().findViewById(R.id.actionbar_right_item).performClick();
        // The wait ends when the row count reaches the old count plus one; if the save never
        // lands, it never ends.
        waitUntil(() -> Backend.start().getStore().where("addresses", "userid", 1).size() == addresses.size() + 1);
        // The new row is taken at the old size, assuming it is appended: with two earlier rows it
        // is read at index 2.
        return Backend.start().getStore().where("addresses", "userid", 1).get(addresses.size());
    }

    @Test
    public void savesTheTypedPostcodeAndOnlyItsOwnStreet() throws Exception {
        login();
        Map<String, Object> first = save("广东省 深圳市 南山区 粤海街道", "科技园2号", "518000");
        assertEquals("518000", first.get("postcode"));
        // The stored address joins the area's fourth part with the street, giving 粤海街道科技园2号.
        assertEquals("粤海街道科技园2号", first.get("address"));
        Map<String, Object> second = save("北京市 北京市 朝阳区", "建国路8号", "");
        // An empty postcode is stored as 000000.
        assertEquals("000000", second.get("postcode"));
        // With only three area parts, no street part is joined, so only the typed street is
        // stored.
        assertEquals("建国路8号", second.get("address"));
    }
}
