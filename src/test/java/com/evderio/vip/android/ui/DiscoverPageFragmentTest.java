/*
 * Checks the discover tab's navigation in one signed-in pass. The news tile should load a fixed
 * portal URL into the next fragment's WebView. The shopping tile and the action bar menu's
 * purchase entry should each start an activity whose "FRAGMENT_" extra is the matching fragment.
 * The menu popup should be closed once its entry is chosen.
 */
package com.evderio.vip.android.ui;

import static com.evderio.vip.android.ui.discover.store.StoreScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.evderio.vip.android.R;
import com.evderio.vip.android.ui.account.PurchaseFragment;
import com.evderio.vip.android.ui.discover.store.GoodsListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The discover tab's tiles open their web page or the goods list, and its menu its screens. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverPageFragmentTest {

    @Test
    public void tilesAndMenuOpenTheirScreens() throws Exception {
        login();
        DiscoverPageFragment screen = open(new DiscoverPageFragment());
        Activity activity = screen.getActivity();

        screen.getContentView().findViewById(R.id.discover_news).performClick();
        // The web page fragment is taken from the activity by next, and its last loaded URL is
        // read from Robolectric's WebView shadow.
        MyAgentViewFragment page = next(activity);
        assertEquals("http://portal.example/index.php/home/index/pure_news", shadowOf((WebView) page.getContentView()).getLastLoadedUrl());

        screen.getContentView().findViewById(R.id.discover_shopping).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the later check sees
        // only what the menu click started.
        assertTrue(shadowOf(activity).getNextStartedActivity().getSerializableExtra("FRAGMENT_") instanceof GoodsListFragment);

        // The right action bar item opens the menu as a popup, and popup() gives its content view
        // for the click below.
        screen.getMyActionBar().findViewById(R.id.actionbar_right_item).performClick();
        popup().findViewById(R.id.menu_parchase_account).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getSerializableExtra("FRAGMENT_") instanceof PurchaseFragment);
        assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
    }
}
