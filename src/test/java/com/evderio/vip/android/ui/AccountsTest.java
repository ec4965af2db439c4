/*
 * Drives the accounts tab and the screens it opens against Backend: details, purchase, linking,
 * gold transfer, exchange, and award and daily bonus history. Tests edit Store rows before a
 * screen loads, then read them back after a tap to see what the server recorded. Each screen is a
 * SubActivity opened from an intent carrying a fragment. settle lets pending request threads
 * answer, and next follows the intent a screen started. Store rows and wallets persist across
 * tests in the JVM, so each test sets the fields it relies on and some restore what they change.
 */
package com.evderio.vip.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evderio.vip.android.BaseFragment;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.beans.Account;
import com.evderio.vip.android.beans.Bonus;
import com.evderio.vip.android.db.UserService;
import com.evderio.vip.android.ui.account.AssociatedFragment;
import com.evderio.vip.android.ui.account.DefaultDetailFragment;
import com.evderio.vip.android.ui.account.ExtraDetailFragment;
import com.evderio.vip.android.ui.account.HistoryRewardFragment;
import com.evderio.vip.android.ui.account.PurchaseFragment;
import com.evderio.vip.android.ui.history.DailyBonusHistoryFragment;
import com.evderio.vip.android.ui.mine.wallet.ExchangeFragment;
import com.evderio.vip.android.ui.mine.wallet.TransferGoldFragment;
import com.evderio.vip.testutil.Backend;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.FileUtils;
import com.synetec.evderio.server.Store;
import com.synetec.evderio.webservice.Gateway;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.jalvovel.android.orm.Condition;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The accounts tab and the screens it opens, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Goes through Backend.start so the Store is reachable even from a test that runs first.
     */
    static Store store() {
        return Backend.start().getStore();
    }

    /**
     * Wraps the fragment in a SubActivity intent under the FRAGMENT_ extra, the same way screens
     * open one another.
     */
    static SubActivity open(BaseFragment fragment) {
        return open(new Intent(RuntimeEnvironment.getApplication(), SubActivity.class).putExtra("FRAGMENT_", fragment));
    }

    /** Opens the screen and lets its first requests answer. */
    static SubActivity open(Intent intent) {
        SubActivity activity = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        settle(() -> true);
        return activity;
    }

    /** The screen that activity asked to open next, opened. */
    static SubActivity next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails at once if the started intent carries a different fragment than expected.
        assertTrue(screen.isInstance(intent.getSerializableExtra("FRAGMENT_")));
        return open(intent);
    }

    /** Lets every request thread answer until done holds. */
    static void settle(BooleanSupplier done) {
        Backend.await(done);
    }

    static int rows(ListView list) {
        // The tab's lists carry header views, so rows are counted on the wrapped adapter to leave
        // the headers out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static double sum(List<Map<String, Object>> rows, String key) {
        return rows.stream().mapToDouble(r -> Store.num(r.get(key))).sum();
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static View popup() {
        // Popup menus and the pay keyboard are both popup windows, and only the latest one is
        // returned, so each call sees whichever was shown last.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void type(String payPassword) {
        for (char c : payPassword.toCharArray()) {
            // Each digit is pressed by looking up the view id named number_key_ plus that digit,
            // e.g. number_key_1 for '1'.
            click(popup(), popup().getResources().getIdentifier("number_key_" + c, "id", "com.evderio.vip.android"));
        }
    }

    static double wallet(long userid, String coin) {
        return Store.num(store().wallet(userid).get(coin));
    }

    static Map<String, Object> set(String table, long id, Object... keyValues) {
        // Edits the Store's own row map in place and returns it, so later reads of the map see
        // what the backend writes.
        Map<String, Object> row = store().find(table, id);
        row.putAll(Store.map(keyValues));
        return row;
    }

    /** Taps the list row of account id, as a user does, so the tab opens its detail. */
    static void tapRow(ListView list, long id) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        // Starts past the header views. Each row view is built fresh and matched by the account id
        // held in its account_id tag.
        for (int i = adapter.getHeadersCount(); i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (Long.valueOf(id).equals(row.findViewById(R.id.account_id).getTag())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row for account " + id);
    }

    static int cachedYjRows() {
        try {
            // Counts locally cached Account rows with userid 1 and type 0, which the caching test
            // matches against alice's yjAccounts count.
            return UserService.getInstance(RuntimeEnvironment.getApplication())
                    .select(new Condition(Account.class).eq("userid", 1L).eq("type", 0)).size();
        } catch (Exception e) {
            // Wrapped as unchecked so it can be called from inside a settle lambda.
            throw new IllegalStateException(e);
        }
    }

    static SubActivity accountsTab() {
        SubActivity tab = open(new AccountPageFragment());
        ListView list = tab.findViewById(R.id.fragment_account_listview1);
        // The first list fills only once its request answers, so waiting for a row ensures the tab
        // has data.
        settle(() -> rows(list) > 0);
        return tab;
    }

    @Test
    public void yjAccountsShowSummaryAndFilterByState() {
        Backend.login("alice", "alice123");
        List<Map<String, Object>> mine = store().where("yjAccounts", "userid", 1L);
        // Other tests may activate alice's accounts: keep one stopped so the filter has rows to show.
        mine.get(mine.size() - 1).put("state", 1);
        SubActivity tab = accountsTab();
        ListView list = tab.findViewById(R.id.fragment_account_listview1);
        assertEquals(mine.size(), rows(list));
        // The header shows the sum of bonus over alice's rows to two decimals, e.g. 12.5 + 3 gives
        // "15.50".
        assertEquals(String.format("%.2f", sum(mine, "bonus")), text(tab, R.id.account_header_right_item));

        click(tab, R.id.segment_control_item_1);
        // Picking stop in the state popup reloads the list filtered to state 1, so the expected
        // count is the rows now at state 1.
        click(popup(), R.id.account_status_stop);
        long stopped = mine.stream().filter(a -> Store.num(a.get("state")) == 1).count();
        // The filtered reload arrives later, so the count is awaited rather than read at once.
        settle(() -> rows(list) == stopped);
        assertEquals(stopped, rows(list));
    }

    @Test
    public void cachedRowsShowBeforeTheNetworkAnswers() throws Exception {
        Backend.login("alice", "alice123");
        accountsTab();
        int yj = store().where("yjAccounts", "userid", 1L).size();
        // Rows cached by earlier tests may show first; the network's rows are cached as they come.
        settle(() -> cachedYjRows() == yj);
        assertEquals(yj, cachedYjRows());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .putExtra("FRAGMENT_", new AccountPageFragment());
        // Built with create and start only, with no resume and no settle, so the rows it shows
        // come from the cache rather than a reply.
        SubActivity offline = Robolectric.buildActivity(SubActivity.class, intent).create().start().get();
        assertEquals(yj, rows(offline.findViewById(R.id.fragment_account_listview1)));
    }

    @Test
    public void rowsShowTheBonusToTheCent() {
        Backend.login("alice", "alice123");
        Map<String, Object> account = store().find("yjAccounts", 1L);
        // 200000.01 checks that the row prints exact cents. The old value is put back in finally
        // for other tests.
        Object bonus = account.put("bonus", 200000.01);
        try {
            ListView list = accountsTab().findViewById(R.id.fragment_account_listview1);
            HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
            View row = adapter.getView(adapter.getHeadersCount(), null, list);
            // The first row past the headers is account 1, whose bonus was just set.
            assertEquals(1L, row.findViewById(R.id.account_id).getTag());
            assertEquals("200000.01", ((TextView) row.findViewById(R.id.account_bonus)).getText().toString());
        } finally {
            account.put("bonus", bonus);
        }
    }

    @Test
    public void extraAccountsShowSummary() {
        Backend.login("alice", "alice123");
        List<Map<String, Object>> mine = store().where("extraAccounts", "userid", 1L);
        SubActivity tab = accountsTab();
        click(tab, R.id.segment_control_item_2);
        ListView list = tab.findViewById(R.id.fragment_account_listview2);
        settle(() -> rows(list) == mine.size());
        assertEquals(mine.size(), rows(list));
        // The header is adapter position 0. Its left item holds the account count and its right
        // item the bonus total.
        View header = ((HeaderViewListAdapter) list.getAdapter()).getView(0, null, list);
        assertEquals(String.valueOf(mine.size()), ((TextView) header.findViewById(R.id.account_header_left_item)).getText().toString());
        assertEquals(String.format("%.2f", sum(mine, "bonus")),
                ((TextView) header.findViewById(R.id.account_header_right_item)).getText().toString());
    }

    /** The confirm dialog collects the item last chosen, not the first one it was built with. */
    @Test
    public void collectsTheChosenCoins() {
        Backend.login("bob", "bob12345");
        // Account 4 is put in state 2, the value activation sets, with bonus 5 and yjcoin 3. Bob's
        // wallet yjcoin is read before collecting.
        Map<String, Object> account = set("yjAccounts", 4, "state", 2, "bonus", 5.0, "yjcoin", 3.0);
        double seeds = wallet(2, "yjcoin");
        SubActivity tab = accountsTab();

        click(tab, R.id.actionbar_right_item);
        click(popup(), R.id.assistant_10);
        // btn_no dismisses the first dialog without collecting.
        dialog().findViewById(R.id.btn_no).performClick();
        click(tab, R.id.actionbar_right_item);
        click(popup(), R.id.assistant_11);
        assertEquals("您正在【收奖金】，是否继续？", ((TextView) dialog().findViewById(R.id.message)).getText().toString());
        dialog().findViewById(R.id.btn_yes).performClick();

        settle(() -> Store.num(account.get("bonus")) == 0);
        // Collecting moves the account's bonus of 5 into the wallet's yjcoin and leaves the
        // account's own yjcoin of 3 untouched.
        assertEquals(seeds + 5.0, wallet(2, "yjcoin"), 0.001);
        assertEquals(3.0, Store.num(account.get("yjcoin")), 0.001);
        // The menu item is usable again once the call has ended.
        assertTrue(popup().findViewById(R.id.assistant_11).isEnabled());
    }

    /** An unused port: a request sent there fails as on a lost network. */
    static String deadEndpoint() throws IOException {
        // Port 0 lets the OS pick a free port. The socket closes on return, so nothing listens
        // there and connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** A refused and a failed collection give their item back, and a resume reloads the list. */
    @Test
    public void failedCollectionsAreNotSentAgainOnResume() throws Exception {
        Backend.login("bob", "bob12345");
        // Every one of bob's yj accounts gets bonus 0, so only the values set below decide what a
        // reload shows.
        store().where("yjAccounts", "userid", 2L).forEach(a -> a.put("bonus", 0.0));
        Map<String, Object> account = set("yjAccounts", 4, "state", 2);
        ActivityController<SubActivity> controller = Robolectric.buildActivity(SubActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubActivity.class).putExtra("FRAGMENT_", new AccountPageFragment())).setup();
        SubActivity tab = controller.get();
        settle(() -> rows(tab.findViewById(R.id.fragment_account_listview1)) > 0);
        // The first pass uses the real endpoint, where a zero bonus is refused, and the second
        // uses an unused port. The field is restored in finally either way.
        String yj = Gateway.YJ_TRANSACTION;
        for (String endpoint : new String[] {yj, deadEndpoint()}) {
            Gateway.YJ_TRANSACTION = endpoint;
            try {
                click(tab, R.id.actionbar_right_item);
                click(popup(), R.id.assistant_11);
                dialog().findViewById(R.id.btn_yes).performClick();
                settle(() -> true);
            } finally {
                Gateway.YJ_TRANSACTION = yj;
            }
            // After both a refused and a failed attempt, the collect item must be usable again.
            assertTrue(popup().findViewById(R.id.assistant_11).isEnabled());
            // Bonus 5 is set after the attempt: a resent collection would drop it to 0, so still
            // seeing 5 means the resume only reloaded.
            account.put("bonus", 5.0);
            controller.pause().resume();
            settle(() -> true);
            assertEquals(5.0, Store.num(account.get("bonus")), 0.001);
            // Reset to 0 so the second pass starts from the same state.
            account.put("bonus", 0.0);
        }
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void linksAnAccount() {
        Backend.login("alice", "alice123");
        // userid 0 leaves account 5 unowned. After linking with the credentials below it should
        // belong to alice, userid 1.
        Map<String, Object> account = set("yjAccounts", 5, "userid", 0L);
        SubActivity tab = accountsTab();
        click(tab, R.id.actionbar_right_item);
        click(popup(), R.id.associated_account);
        SubActivity link = next(tab, AssociatedFragment.class);

        ((TextView) link.findViewById(R.id.associated_account_uname)).setText("13900000005");
        ((TextView) link.findViewById(R.id.associated_account_password)).setText("123456");
        click(link, R.id.button);
        // The link screen finishes once the backend accepts, so its finishing is the wait
        // condition.
        settle(link::isFinishing);
        assertEquals(1L, Store.lng(account.get("userid")));
    }

    /** "max" sets the quantity that is bought, not only the field. */
    @Test
    public void buysTheMostExtraAccountsTheSeedsPayFor() {
        Backend.login("alice", "alice123");
        // The asserts below imply 69 per account: 138 seeds buy two accounts and leave 0.
        store().wallet(1L).put("yjcoin", 138.0);
        int held = store().where("extraAccounts", "userid", 1L).size();
        SubActivity tab = accountsTab();
        click(tab, R.id.segment_control_item_2);
        click(tab, R.id.actionbar_right_item);
        click(popup(), R.id.account_purchase);
        SubActivity buy = next(tab, PurchaseFragment.class);
        // The purchase text shows the wallet's 138 once the wallet request answers, and only then
        // does max have a figure to use.
        settle(() -> text(buy, R.id.purchase_text).contains("138"));

        click(buy, R.id.purchase_max);
        click(buy, R.id.button);
        // Closing the pay keyboard must re-enable the buy button so the purchase can be tried
        // again.
        click(popup(), R.id.close_dialog);
        assertTrue(buy.findViewById(R.id.button).isEnabled());
        click(buy, R.id.button);
        // 123456 is the pay password used wherever a payment should succeed.
        type("123456");
        settle(buy::isFinishing);
        assertEquals(held + 2, store().where("extraAccounts", "userid", 1L).size());
        assertEquals(0.0, wallet(1, "yjcoin"), 0.001);
        // The result screen's text is handed over through DataManager under result-text1.
        assertEquals("购买账号数量：2", DataManager.getInstance().get("result-text1"));
        assertTrue(shadowOf(buy).getNextStartedActivity().getSerializableExtra("FRAGMENT_") instanceof ResultFragment);
    }

    /** A wrong pay password gets PasswordKeyboard's retry; the right one activates. */
    @Test
    public void activatesAYjAccountAfterARetry() {
        Backend.login("alice", "alice123");
        // Account 3 is set to state 1 for alice, and her wallet gets 500 seeds. The asserts imply
        // a cost of 69, since 500 - 69 = 431.
        Map<String, Object> account = set("yjAccounts", 3, "userid", 1L, "state", 1);
        store().wallet(1L).put("yjcoin", 500.0);
        SubActivity tab = accountsTab();
        tapRow(tab.findViewById(R.id.fragment_account_listview1), 3);
        SubActivity detail = next(tab, DefaultDetailFragment.class);
        settle(() -> text(detail, R.id.detail_uname).length() > 0);
        assertEquals("13900000003", text(detail, R.id.detail_uname));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_status_stop).getVisibility());

        click(detail, R.id.account_default_activate);
        dialog().findViewById(R.id.btn_yes).performClick();
        type("000000");
        // Waits for the error dialog whose no button reads 重试, the retry PasswordKeyboard offers.
        settle(() -> dialog().isShowing() && "重试".equals(((TextView) dialog().findViewById(R.id.btn_no)).getText().toString()));
        assertEquals("重试", ((TextView) dialog().findViewById(R.id.btn_no)).getText().toString());
        dialog().findViewById(R.id.btn_no).performClick();
        type("123456");
        settle(() -> detail.findViewById(R.id.detail_status_activate).getVisibility() == View.VISIBLE);
        assertEquals(2, Store.num(account.get("state")), 0);
        assertEquals(431.0, wallet(1, "yjcoin"), 0.001);
    }

    /** An activation that is cancelled, or that fails on the network, is not sent when the detail resumes. */
    @Test
    public void activationsLeftOrFailedAreNotSentOnResume() throws Exception {
        Backend.login("alice", "alice123");
        store().wallet(1L).put("yjcoin", 500.0);
        // Runs the same checks for a yj and an extra account, each with its own activate button.
        leaveActivation(new DefaultDetailFragment(), set("yjAccounts", 3, "userid", 1L, "state", 1), R.id.account_default_activate);
        leaveActivation(new ExtraDetailFragment(), set("extraAccounts", 2, "userid", 1L, "state", 1, "quantity", 1), R.id.account_extra_activate);
    }

    static void leaveActivation(BaseFragment fragment, Map<String, Object> account, int activate) throws Exception {
        // The detail reads its account id from DataManager under its own class name, so the id is
        // pushed before the screen is built.
        DataManager.getInstance().push(fragment.getClass().getName(), Store.lng(account.get("id")));
        ActivityController<SubActivity> controller = Robolectric.buildActivity(SubActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubActivity.class).putExtra("FRAGMENT_", fragment)).setup();
        SubActivity detail = controller.get();
        settle(() -> text(detail, R.id.detail_uname).length() > 0);
        click(detail, activate);
        dialog().findViewById(R.id.btn_no).performClick();
        // Bonus 7 is set after cancelling. Seeing 7 after a resume means the detail reloaded
        // without activating.
        account.put("bonus", 7.0);
        controller.pause().resume();
        settle(() -> true);
        assertEquals(7.0, Double.parseDouble(text(detail, R.id.detail_bonus)), 0.001);

        String yj = Gateway.YJ_TRANSACTION, ex = Gateway.EX_TRANSACTION;
        // Both transaction endpoints point at an unused port so the activation fails on the
        // network. The originals are restored in finally.
        Gateway.YJ_TRANSACTION = Gateway.EX_TRANSACTION = deadEndpoint();
        try {
            click(detail, activate);
            dialog().findViewById(R.id.btn_yes).performClick();
            type("123456");
            settle(() -> true);
        } finally {
            Gateway.YJ_TRANSACTION = yj;
            Gateway.EX_TRANSACTION = ex;
        }
        // The keyboard is still visible after the network failure.
        assertEquals(View.VISIBLE, popup().findViewById(R.id.number_keyboard).getVisibility());
        controller.pause().resume();
        settle(() -> true);
        // State 1 after another resume means the failed activation was not sent again.
        assertEquals(1, Store.num(account.get("state")), 0);
    }

    @Test
    public void activatesAnExtraAccount() {
        Backend.login("alice", "alice123");
        // Quantity 2 with 200 seeds: the later assert of 62 means 138 was spent, i.e. 69 per unit.
        Map<String, Object> account = set("extraAccounts", 2, "userid", 1L, "state", 1, "quantity", 2);
        store().wallet(1L).put("yjcoin", 200.0);
        SubActivity tab = accountsTab();
        click(tab, R.id.segment_control_item_2);
        ListView list = tab.findViewById(R.id.fragment_account_listview2);
        settle(() -> rows(list) > 0);
        tapRow(list, 2);
        SubActivity detail = next(tab, ExtraDetailFragment.class);
        settle(() -> text(detail, R.id.detail_uname).length() > 0);
        assertEquals("E10002", text(detail, R.id.detail_uname));

        click(detail, R.id.account_extra_activate);
        dialog().findViewById(R.id.btn_yes).performClick();
        type("123456");
        settle(() -> detail.findViewById(R.id.detail_status_activate).getVisibility() == View.VISIBLE);
        assertEquals(2, Store.num(account.get("state")), 0);
        assertEquals(62.0, wallet(1, "yjcoin"), 0.001);
    }

    /** Opens the detail of account aid as the tab does, under the detail's class name. */
    static SubActivity detail(BaseFragment detail, long aid) {
        DataManager.getInstance().push(detail.getClass().getName(), aid);
        SubActivity activity = open(detail);
        settle(() -> text(activity, R.id.detail_uname).length() > 0);
        return activity;
    }

    /** Moves the most gold the seek bar offers from the detail's account; answers the gold moved. */
    static double moveMostGold(SubActivity detail, int button) {
        double gold = wallet(1, "awardcoin");
        click(detail, button);
        SubActivity move = next(detail, TransferGoldFragment.class);
        // Waits until transfer_text is filled, which happens once the screen's request answers.
        settle(() -> text(move, R.id.transfer_text).length() > 0);
        click(move, R.id.transfer_max);
        click(move, R.id.button);
        dialog().findViewById(R.id.btn_yes).performClick();
        settle(move::isFinishing);
        return wallet(1, "awardcoin") - gold;
    }

    @Test
    public void movesAccountGoldToTheWallet() {
        Backend.login("alice", "alice123");
        // Bonus 30 plus awardcoin 90 gives 120, and all of it moves, emptying both fields.
        Map<String, Object> yj = set("yjAccounts", 2, "userid", 1L, "state", 2, "bonus", 30.0, "awardcoin", 90.0);
        assertEquals(120.0, moveMostGold(detail(new DefaultDetailFragment(), 2), R.id.account_default_transfer_wallet), 0.001);
        assertEquals(0.0, Store.num(yj.get("bonus")) + Store.num(yj.get("awardcoin")), 0.001);

        // With bonus 150 only 120 moves, leaving 30, so the extra account's maximum sits below its
        // bonus.
        Map<String, Object> extra = set("extraAccounts", 2, "userid", 1L, "state", 2, "quantity", 1, "bonus", 150.0);
        assertEquals(120.0, moveMostGold(detail(new ExtraDetailFragment(), 2), R.id.account_extra_transfer_wallet), 0.001);
        assertEquals(30.0, Store.num(extra.get("bonus")), 0.001);
    }

    /** Exchanges quantity coins of the detail's account; answers the seeds the wallet gained. */
    static double exchange(SubActivity detail, int button, String quantity) {
        double seeds = wallet(1, "yjcoin");
        click(detail, button);
        SubActivity exchange = next(detail, ExchangeFragment.class);
        settle(() -> text(exchange, R.id.exchange_text).length() > 0);
        ((TextView) exchange.findViewById(R.id.exchange_quantity)).setText(quantity);
        click(exchange, R.id.button);
        settle(exchange::isFinishing);
        return wallet(1, "yjcoin") - seeds;
    }

    @Test
    public void exchangesAccountCoins() {
        Backend.login("alice", "alice123");
        // Exchanging 25 from bonus 10 and awardcoin 20 takes the whole bonus first, then 15 of
        // awardcoin, leaving 5.
        Map<String, Object> yj = set("yjAccounts", 2, "userid", 1L, "state", 2, "bonus", 10.0, "awardcoin", 20.0);
        assertEquals(25.0, exchange(detail(new DefaultDetailFragment(), 2), R.id.account_default_exchange_yjcoin, "25"), 0.001);
        assertEquals(0.0, Store.num(yj.get("bonus")), 0.001);
        assertEquals(5.0, Store.num(yj.get("awardcoin")), 0.001);

        Map<String, Object> extra = set("extraAccounts", 2, "userid", 1L, "state", 2, "bonus", 40.0);
        // Exchanging 15 from a bonus of 40 leaves 25.
        assertEquals(15.0, exchange(detail(new ExtraDetailFragment(), 2), R.id.account_extra_exchange_yjcoin, "15"), 0.001);
        assertEquals(25.0, Store.num(extra.get("bonus")), 0.001);
    }

    @Test
    public void showsTheAwardsOfAYjAccount() {
        Backend.login("alice", "alice123");
        set("yjAccounts", 1, "userid", 1L);
        // The detail is opened for account 1, then the right image of its action bar, reached
        // through the fragment in sub_container, opens the award history.
        SubActivity detail = detail(new DefaultDetailFragment(), 1);
        ((DefaultDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.sub_container))
                .getMyActionBar().getRightItemImageView().performClick();
        SubActivity awards = next(detail, HistoryRewardFragment.class);
        ListView list = awards.findViewById(R.id.history_listview);
        int count = store().where("awards", "accountId", 1L).size();
        // The history fills once its request answers. The expected count is the Store's awards for
        // account 1.
        settle(() -> list.getAdapter().getCount() == count);
        assertEquals(count, list.getAdapter().getCount());
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("+5.0", ((TextView) newest.findViewById(R.id.record_value)).getText().toString());
        assertEquals("来源一九账户", ((TextView) newest.findViewById(R.id.record_type)).getText().toString());
    }
    @Test
    public void showsTheDailyBonusOfTheLastDays() {
        Backend.login("alice", "alice123");
        // FileUtils is initialised before getInstance is used. The cached Bonus saved under
        // MainPageFragment's name supplies the headline figure, so 3.456 is shown as 3.46.
        FileUtils.init(RuntimeEnvironment.getApplication());
        Bonus yesterday = new Bonus();
        yesterday.setBonus(3.456f);
        FileUtils.getInstance().saveObjectToCacheFile(MainPageFragment.class.getName() + ".bonus.dat", yesterday);
        SubActivity days = open(new DailyBonusHistoryFragment());
        assertEquals("3.46", text(days, R.id.daily_bonus));
        ViewGroup data = days.findViewById(R.id.daily_bonus_data);
        int count = store().rows("dailyBonus").size();
        // The container holds one child besides two views per dailyBonus row, e.g. 3 rows give 7
        // children. Child 1 holds the first row's item.
        settle(() -> data.getChildCount() == 1 + 2 * count);
        assertEquals(1 + 2 * count, data.getChildCount());
        assertEquals("0.42", ((TextView) data.getChildAt(1).findViewById(R.id.daily_bonus_item_left_bonus)).getText().toString());
    }
}
