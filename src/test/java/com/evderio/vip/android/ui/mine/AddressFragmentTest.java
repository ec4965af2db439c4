/*
 * Adds an address through the add form and the multi-level region picker, then chooses it from the
 * address list. Each screen opened by a tap is followed with next, which builds the started
 * activity from its intent. The picker's first three picks each open a deeper level. The fourth
 * writes the joined area into the form and finishes the picker. After the save, the test checks
 * the stored row, reloads the list through onResume and taps the new row. That tap leaves the
 * chosen UserAddress in DataManager and finishes the list screen.
 */
package com.evderio.vip.android.ui.mine;

import static com.evderio.vip.android.ui.discover.store.StoreScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.UserAddress;
import com.evderio.vip.testutil.Backend;
import com.evderio.vip.utils.DataManager;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding an address through the region picker, then choosing it from the list. */
@RunWith(RobolectricTestRunner.class)
public class AddressFragmentTest {

    /** Taps the row named name in a picker level. */
    private static void pick(AddressChooseFragment level, String name) {
        // A picker level's content view is the ListView itself.
        ListView list = (ListView) level.getContentView();
        // Rows are built afresh from the adapter with no recycled view, and the first row whose
        // text equals name is tapped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.textView)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        // An unknown region fails the test with its name.
        throw new AssertionError("no region " + name);
    }

    @Test
    public void addsAnAddressWithTheRegionPickerAndChoosesIt() throws Exception {
        login();
        AddressFragment screen = open(new AddressFragment());
        final ListView list = (ListView) screen.getContentView();
        // The list must already hold at least one address, since the wait needs a non-empty
        // adapter.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // count is both the index the new row will take and the size the reloaded list must exceed
        // by one.
        final int count = list.getAdapter().getCount();

        // The right action bar item opens the add form in a new activity, which next picks up.
        screen.getMyActionBar().findViewById(R.id.actionbar_right_item).performClick();
        AddressAddFragment add = next(screen.getActivity());
        View form = add.getContentView();
        ((EditText) form.findViewById(R.id.address_add_name)).setText("李雷");
        ((EditText) form.findViewById(R.id.address_add_mobile)).setText("13811112222");
        ((EditText) form.findViewById(R.id.address_add_addr)).setText("科技园1号");
        // The area picker opens in a new activity, so the first level is also reached through
        // next.
        form.findViewById(R.id.choose_address).performClick();
        AddressChooseFragment level = next(add.getActivity());
        // Each of these picks starts a deeper level: province, then city, then district, and the
        // street level comes after the third.
        for (String region : new String[]{"广东省", "深圳市", "南山区"}) {
            pick(level, region);
            level = next(level.getActivity());
        }
        // Picking the street ends the picker, so no further level is followed.
        pick(level, "粤海街道");
        // The form's area shows all four picked names joined by single spaces.
        assertEquals("广东省 深圳市 南山区 粤海街道", ((TextView) form.findViewById(R.id.address_area)).getText().toString());
        final AddressChooseFragment last = level;
        waitUntil(() -> last.getActivity().isFinishing());

        // Save is pressed only after the picker has finished, so the form already holds the area.
        add.getMyActionBar().findViewById(R.id.actionbar_right_item).performClick();
        waitUntil(() -> add.getActivity().isFinishing());
        // The new row sits at index count, one past the rows listed before.
        Map<String, Object> added = Backend.start().getStore().where("addresses", "userid", 1).get(count);
        // The stored county is the third picked level, and the address joins the street level with
        // the typed text.
        assertEquals("南山区", added.get("county"));
        assertEquals("粤海街道科技园1号", added.get("address"));
        assertEquals("000000", added.get("postcode"));

        // onResume is called directly so the list fetches its rows again and shows the new
        // address.
        screen.onResume();
        waitUntil(() -> list.getAdapter().getCount() == count + 1);
        // Tapping the new row stores it in DataManager under the UserAddress class name and
        // finishes the list screen.
        list.getAdapter().getView(count, null, list).performClick();
        assertEquals("李雷", ((UserAddress) DataManager.getInstance().get(UserAddress.class.getName())).getReceiver());
        assertTrue(screen.getActivity().isFinishing());
    }
}
