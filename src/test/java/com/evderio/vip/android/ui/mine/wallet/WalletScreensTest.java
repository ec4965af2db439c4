/*
 * Drives the wallet screens end to end under Robolectric. Each test opens a fragment in
 * SubActivity, taps its views and presses digits on popup number keyboards. It waits through
 * Backend.await for replies from the backend started in logIn, then checks both the screen and the
 * rows held by Store. The helpers follow a common pattern: open builds and resumes a screen, next
 * opens whatever a screen started, shown returns the latest popup, and offline temporarily points
 * the Gateway service URLs at an unreachable address so one step meets a failed network. Inputs
 * such as the request type, ids and the cached wallet are handed to screens through DataManager
 * before opening them.
 */
package com.evderio.vip.android.ui.mine.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evderio.vip.android.BaseFragment;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.beans.UserResaleGold;
import com.evderio.vip.android.beans.Wallet2;
import com.evderio.vip.android.ui.MinePageFragment;
import com.evderio.vip.testutil.Backend;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.utils.Message;
import com.evderio.vip.utils.TextAnalyzer;
import com.synetec.evderio.server.Store;
import com.synetec.evderio.webservice.Gateway;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The wallet screens run against the backend stand-in, as alice. */
@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest {

    /**
     * The backend's data store; the tests read balances and rows straight from it and sometimes
     * change them to set up a case.
     */
    private Store store;

    @Before
    public void logIn() {
        // A backend is started before every test and the session is logged in as alice; the tests
        // treat user 1 as alice and user 2 as bob.
        store = Backend.start().getStore();
        Backend.login("alice", "alice123");
    }

    /** Opens the screen and lets its first requests answer. */
    private static ActivityController<SubActivity> open(Intent intent) {
        ActivityController<SubActivity> screen = Robolectric.buildActivity(SubActivity.class, intent).setup();
        await(() -> true);
        return screen;
    }

    private static ActivityController<SubActivity> open(BaseFragment fragment) {
        // Passing the fragment as the "FRAGMENT_" extra is how SubActivity learns which screen to
        // show.
        return open(new Intent(RuntimeEnvironment.getApplication(), SubActivity.class).putExtra("FRAGMENT_", fragment));
    }

    /** The screen that activity opened last. */
    private static ActivityController<SubActivity> next(Activity activity) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
        // is opened at most once; peekNextStartedActivity, used further down, leaves it there.
        return open(shadowOf(activity).getNextStartedActivity());
    }

    private static void await(BooleanSupplier done) {
        Backend.await(done);
    }

    /**
     * Indexed by digit, so pay maps a character c to KEYS[c - '0']; any character that is not a
     * digit falls outside the array.
     */
    private static final int[] KEYS = {R.id.number_key_0, R.id.number_key_1, R.id.number_key_2, R.id.number_key_3,
            R.id.number_key_4, R.id.number_key_5, R.id.number_key_6, R.id.number_key_7, R.id.number_key_8, R.id.number_key_9};

    /** The content of the popup shown last. */
    private static View shown() {
        // This is the application-wide latest popup, so it is the keyboard opened most recently,
        // whichever screen opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Presses the digits on the keyboard shown last. */
    private static void pay(String password) {
        View keys = shown();
        for (char c : password.toCharArray()) {
            keys.findViewById(KEYS[c - '0']).performClick();
        }
    }

    /** Clears the pay keyboard's input for another try. */
    private static void clearPay() {
        // The same dot key types a decimal point on the amount keyboard, as the decimal-amount
        // test shows.
        shown().findViewById(R.id.number_key_dot).performClick();
    }

    /** Whether the pay keyboard shows its keys again rather than its loading. */
    private static boolean keypad() {
        // While a payment request runs, the pay keyboard shows its loading view in place of its
        // keys.
        return shown().findViewById(R.id.number_keyboard_loading).getVisibility() != View.VISIBLE;
    }

    /** Runs step with the wallet, agent and account services unreachable, as on a lost network. */
    private static void offline(Runnable step) {
        String wallet = Gateway.WALLET_TRANSACTION, agent = Gateway.AGENT, yj = Gateway.YJ_TRANSACTION;
        // Port 1 on the local host, where the calls to all three services are expected to fail to
        // connect.
        Gateway.WALLET_TRANSACTION = Gateway.AGENT = Gateway.YJ_TRANSACTION = "http://127.0.0.1:1/evderio/";
        try {
            step.run();
        } finally {
            Gateway.WALLET_TRANSACTION = wallet;
            Gateway.AGENT = agent;
            Gateway.YJ_TRANSACTION = yj;
        }
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    private static void dialogOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
    }

    /** Types the number on the card screen's number keyboard. */
    private static void typeCard(Activity add, String number) {
        add.findViewById(R.id.bankcard_account).performClick();
        pay(number);
    }

    private double coin(long userid, String coin) {
        // Store.num turns the stored value into a double, so balances compare with a zero
        // tolerance.
        return Store.num(store.wallet(userid).get(coin));
    }

    /** Seek to one step (the bar reports only changes, so it goes up and back). */
    private static void oneStep(Activity a) {
        // Progress 0 is one step; the withdrawal after oneStep takes 100 gold and the sale takes
        // 60.
        SeekBar bar = (SeekBar) a.findViewById(R.id.withdrawal_seekbar);
        bar.setProgress(1);
        bar.setProgress(0);
    }

    @Test
    public void withdrawsToTheDefaultCardAndRefusesAWrongPayPassword() throws Exception {
        // The balance before any attempt; the refused and offline attempts must leave it
        // unchanged.
        double gold = coin(1, "awardcoin");
        // the fee notes wait for the data that a lost network doesn't bring
        offline(() -> open(new WithdrawalFragment()).get().findViewById(R.id.info_poundage_imageview).performClick());
        Activity a = open(new WithdrawalFragment()).get();
        // The button becomes enabled only after the wallet data has loaded.
        await(() -> a.findViewById(R.id.button).isEnabled());
        oneStep(a);
        // the keyboard closed unused gives the button back
        a.findViewById(R.id.button).performClick();
        shown().findViewById(R.id.close_dialog).performClick();
        assertTrue(a.findViewById(R.id.button).isEnabled());
        a.findViewById(R.id.button).performClick();
        pay("000000");
        await(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("密码错误"));
        // A refused password takes nothing from the balance.
        assertEquals(gold, coin(1, "awardcoin"), 0);

        // a lost network gives the keypad and the button back
        a.findViewById(R.id.button).performClick();
        offline(() -> {
            pay("123456");
            await(() -> keypad() && a.findViewById(R.id.button).isEnabled());
        });
        assertEquals(gold, coin(1, "awardcoin"), 0);

        a.findViewById(R.id.button).performClick();
        pay("123456");
        // The screen closes once the withdrawal is accepted, and one step of 100 gold leaves the
        // balance.
        await(a::isFinishing);
        assertEquals("已申请", ShadowToast.getTextOfLatestToast());
        assertEquals(gold - 100, coin(1, "awardcoin"), 0);
    }

    @Test
    public void anUntouchedBarHoldsOneStepAlsoWhenItsRangeStaysTheDefault() throws Exception {
        // Both balances are saved and put back in finally, so the changed amounts do not outlive
        // this test.
        Map<String, Object> wallet = store.wallet(1L), account = store.find("yjAccounts", 1L);
        Object gold = wallet.get("awardcoin"), accountGold = account.get("awardcoin");
        try {
            // 10100 / 100 = 101 steps, more than the bar's default maximum of 100 allows for; the
            // bar is never touched, and the 10000 left after the withdrawal shows that one step,
            // 100, was taken.
            wallet.put("awardcoin", 10100.0); // 101 steps of 100: the bar's range stays 0..100
            Activity a = open(new WithdrawalFragment()).get();
            await(() -> a.findViewById(R.id.button).isEnabled());
            a.findViewById(R.id.button).performClick();
            pay("123456");
            await(a::isFinishing);
            assertEquals(10000.0, coin(1, "awardcoin"), 0);

            // 6060 / 60 = 101 steps; the current label showing 60 means the untouched bar holds
            // one step.
            wallet.put("awardcoin", 6060.0); // 101 steps of 60
            Activity sale = open(new ResaleGoldFragment()).get();
            assertEquals("60", text(sale, R.id.withdrawal_seekbar_current));
            // The transfer screen adds the bonus to the account's gold: 6030 + 30 = 6060, again
            // 101 steps of 60.
            account.put("awardcoin", 6030.0); // with its bonus of 30, 101 steps of 60
            // The transfer screen reads its request type and account id from DataManager, so they
            // are pushed before it opens.
            DataManager.getInstance().push("requestType", TransferGoldFragment.TYPE_EXCHANGE_FROM_DEFAULT_ACCOUNT).push("aid", 1L);
            assertEquals("60", text(open(new TransferGoldFragment()).get(), R.id.transfer_seekbar_current));
        } finally {
            wallet.put("awardcoin", gold);
            account.put("awardcoin", accountGold);
        }
    }

    @Test
    public void addsACardAndPicksIt() throws Exception {
        ActivityController<SubActivity> withdrawalScreen = open(new WithdrawalFragment());
        Activity withdrawal = withdrawalScreen.get();
        withdrawal.findViewById(R.id.switch_bankcard).performClick();
        // Pausing each screen before it is left lets the later resume calls reload it, as the card
        // list and the chosen card need.
        withdrawalScreen.pause();
        ActivityController<SubActivity> cardsScreen = next(withdrawal);
        Activity cards = cardsScreen.get();
        cards.findViewById(R.id.actionbar_right_item).performClick();
        cardsScreen.pause();
        Activity add = next(cards).get();
        await(() -> text(add, R.id.name).length() > 0);
        typeCard(add, "6222087777777777777");
        // The bank name is filled in from the typed number.
        assertEquals("中国工商银行", text(add, R.id.bank_name));
        // An offline submit gives the button back without closing the screen, so the same card can
        // be sent again.
        offline(() -> {
            add.findViewById(R.id.button).performClick();
            await(() -> add.findViewById(R.id.button).isEnabled());
        });
        add.findViewById(R.id.button).performClick();
        await(add::isFinishing);

        ListView list = (ListView) cards.findViewById(R.id.bankcard_listview);
        cardsScreen.resume();
        // Waits until the list shows as many cards as user 1 has in the store, and more than one,
        // so that the new card is in it.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == store.where("tradeAccounts", "userid", 1L).size()
                && list.getAdapter().getCount() > 1);
        int last = list.getAdapter().getCount() - 1;
        // The new card is the last row; position and id are both its index.
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        await(cards::isFinishing);
        withdrawalScreen.resume();
        // The withdrawal screen now shows the chosen card by the last four digits of the number
        // typed.
        await(() -> text(withdrawal, R.id.bankcard_account).equals("尾号(7777)"));
    }

    @Test
    public void refusesAnUnknownBankAndAUserWithoutRealName() throws Exception {
        Activity add = open(new BankCardAddFragment()).get();
        await(() -> text(add, R.id.name).length() > 0);
        // A number whose bank is not recognised is refused on the screen, shown by the toast.
        typeCard(add, "9999999999");
        add.findViewById(R.id.button).performClick();
        assertEquals("不支持的银行卡，换一张银行卡吧", ShadowToast.getTextOfLatestToast());

        // bob is not verified by real name; the name field shows the refusal text, and submitting
        // is refused with a toast.
        Backend.login("bob", "bob12345");
        Activity bobs = open(new BankCardAddFragment()).get();
        await(() -> text(bobs, R.id.name).equals("未进行实名认证！"));
        bobs.findViewById(R.id.button).performClick();
        assertEquals("请前去实名认证！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchesAutoCollection() throws Exception {
        // without the wallet the mine page loads there is nothing to submit
        DataManager.getInstance().remove(Wallet2.class.getName());
        // Without the cached Wallet2 the submit must do nothing and not fail.
        open(new AutoAssistantFragment()).get().findViewById(R.id.actionbar_right_item).performClick();

        // The flag before the change; tapping the first switch must flip 0 to 1 and any other
        // value to 0.
        int flag = (int) Store.num(store.wallet(1L).get("extraFlag"));
        // The cache is filled by a JSON round trip of the store's wallet, so the screen starts
        // from the level the server holds.
        DataManager.getInstance().push(Wallet2.class.getName(), JSONUtils.toBean(JSONUtils.toJson(store.wallet(1L)), Wallet2.class));
        Activity a = open(new AutoAssistantFragment()).get();
        a.findViewById(R.id.switch_button1).performClick();
        a.findViewById(R.id.actionbar_right_item).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("修改成功。", dialogText());
        assertEquals(flag == 0 ? 1 : 0, (int) Store.num(store.wallet(1L).get("extraFlag")));

        // from level 2, turning the first switch off sends 0
        store.wallet(1L).put("extraFlag", 2);
        DataManager.getInstance().push(Wallet2.class.getName(), JSONUtils.toBean(JSONUtils.toJson(store.wallet(1L)), Wallet2.class));
        Activity both = open(new AutoAssistantFragment()).get();
        both.findViewById(R.id.switch_button1).performClick();
        both.findViewById(R.id.actionbar_right_item).performClick();
        // The previous confirmation dialog is still the latest one, so the wait is for a dialog
        // other than it.
        Dialog saved = ShadowDialog.getLatestDialog();
        await(() -> ShadowDialog.getLatestDialog() != saved);
        assertEquals(0, (int) Store.num(store.wallet(1L).get("extraFlag")));

        // a lost network is told, and the local wallet keeps the level the server holds
        int toasts = ShadowToast.shownToastCount();
        both.findViewById(R.id.switch_button1).performClick();
        offline(() -> {
            both.findViewById(R.id.actionbar_right_item).performClick();
            await(() -> ShadowToast.shownToastCount() > toasts);
        });
        // The cached level stays at 0, the value the server holds, rather than the one the failed
        // submit tried to send.
        assertEquals(0, ((Wallet2) DataManager.getInstance().get(Wallet2.class.getName())).getExtraFlag().intValue());
    }

    @Test
    public void showsTheCollectionHistoryAndTheRefusalOfTheLicensedWithdrawalHistory() throws Exception {
        Activity mine = open(new MinePageFragment()).get();
        mine.findViewById(R.id.mine_collection_history).performClick();
        // The history screen is the one the mine page started from the collection history entry.
        ListView list = (ListView) next(mine).get().findViewById(R.id.history_listview);
        await(() -> list.getAdapter().getCount() >= 2);
        // The wallet service is asked directly for the licensed withdrawal history, and the error
        // it returns is the text the screen must show.
        String refusal = JSONUtils.toBean(Backend.factory().createWebServiceWallet()
                .historyWithdrawal2("YOUR_APP_KEY", 1L, null, null, null, 1, 20), Message.class).getError();
        Activity withdrawal = open(new WithdrawalFragment()).get();
        withdrawal.findViewById(R.id.actionbar_right_item).performClick();
        // The dialog shown before is remembered so the wait ends only on the refusal dialog that
        // follows.
        Dialog before = ShadowDialog.getLatestDialog();
        next(withdrawal);
        await(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals(refusal, dialogText());
    }

    @Test
    public void topsUpThroughAnAgentFoundByName() throws Exception {
        ActivityController<SubActivity> topupScreen = open(new TopupFragment());
        Activity topup = topupScreen.get();
        // The default agent is loaded before another one is chosen.
        await(() -> text(topup, R.id.agent_id).length() > 0);
        topup.findViewById(R.id.topup_agent_other).performClick();
        topupScreen.pause();
        Activity agents = next(topup).get();
        ((TextView) agents.findViewById(R.id.search_view)).setText("Sun");
        agents.findViewById(R.id.enter).performClick();
        ListView list = (ListView) agents.findViewById(R.id.topup_agent_listview);
        await(() -> list.getAdapter() != null);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        topupScreen.resume();
        // The chosen agent's id reaches the top-up screen once it resumes.
        assertEquals("2", text(topup, R.id.agent_id));

        ((TextView) topup.findViewById(R.id.topup_quantity)).setText("100");
        topup.findViewById(R.id.button).performClick();
        Activity order = next(topup).get();
        // The order screen is ready once the agent's payment account has loaded.
        await(() -> text(order.findViewById(R.id.agent_alipay), R.id.value_textView).equals("sunmei@alipay.test"));
        // "好", the back key and a lost network leave the order to submit again
        order.findViewById(R.id.button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        await(() -> order.findViewById(R.id.button).isEnabled());
        order.findViewById(R.id.button).performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        await(() -> order.findViewById(R.id.button).isEnabled());
        order.findViewById(R.id.button).performClick();
        offline(() -> {
            dialogOk();
            await(() -> order.findViewById(R.id.button).isEnabled());
        });
        order.findViewById(R.id.button).performClick();
        dialogOk();
        // Peeking leaves the started intent queued, so next(order) can still open it below.
        await(() -> shadowOf(order).peekNextStartedActivity() != null);
        List<Map<String, Object>> topups = store.rows("topups");
        // The newest top-up row records the agent picked by name.
        assertEquals(2, Store.lng(topups.get(topups.size() - 1).get("agentId")));
        next(order);
        // Completing the order closes both the order screen and the top-up screen.
        assertTrue(topup.isFinishing() && order.isFinishing());
    }

    @Test
    public void refusesATopUpBelowFifty() {
        Activity a = open(new TopupFragment()).get();
        ((TextView) a.findViewById(R.id.topup_quantity)).setText("49");
        a.findViewById(R.id.button).performClick();
        // An amount of 49 is refused with a toast, and no order screen is started.
        assertEquals("每次充值数量需要大于等于50个", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void exchangesACouponForGold() throws Exception {
        double gold = coin(1, "awardcoin");
        ListView list = (ListView) open(new CouponFragment()).get().findViewById(R.id.history_listview);
        await(() -> list.getAdapter().getCount() > 0);
        // The coupon is read before the click so that its id and face value can be checked
        // afterwards.
        Map<?, ?> coupon = (Map<?, ?>) list.getAdapter().getItem(0);
        list.getAdapter().getView(0, null, list).performClick();
        PopupWindow detail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // button_2 in the detail popup asks for the exchange, and the dialog's confirm sends it.
        detail.getContentView().findViewById(R.id.button_2).performClick();
        dialogOk();
        await(() -> Store.num(store.find("coupons", coupon.get("id")).get("status")) == 1);
        // The screen closes the detail when the reply comes; wait for it so it doesn't land in the next test.
        await(() -> !detail.isShowing());
        // The gold grows by exactly the coupon's face value.
        assertEquals(gold + Store.num(coupon.get("faceValue")), coin(1, "awardcoin"), 0);
    }
    @Test
    public void aCancelledOrRefusedCouponExchangeIsNotSentAgain() throws Exception {
        Map<String, Object> coupon = store.find("coupons", 2L);
        // put returns the previous expiry, which is put back at the end; a null expiry hides the
        // expiry field.
        Object expires = coupon.put("expireTime", null);
        coupon.put("status", 0);
        Activity a = open(new CouponFragment()).get();
        ListView list = (ListView) a.findViewById(R.id.history_listview);
        await(() -> list.getChildCount() > 0);
        int row = 0;
        // The list order is not fixed, so the test searches for the row of coupon 2.
        while (Store.num(((Map<?, ?>) list.getAdapter().getItem(row)).get("id")) != 2) {
            row++;
        }
        list.getAdapter().getView(row, null, list).performClick();
        View detail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, detail.findViewById(R.id.record_expire_time).getVisibility());
        View button = detail.findViewById(R.id.button_2);
        button.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        await(button::isEnabled);

        // Marked used in the store, the exchange is refused by the server and the button comes
        // back.
        coupon.put("status", 1); // used meanwhile
        button.performClick();
        dialogOk();
        await(button::isEnabled);
        offline(() -> {
            button.performClick();
            dialogOk();
            await(button::isEnabled);
        });
        // Back to unused in the store. The second segment is the list of used coupons, and its
        // first row is expected to have status 1. The coupon staying at 0 shows that none of the
        // three attempts was sent again.
        coupon.put("status", 0);
        a.getWindow().getDecorView().findViewWithTag("SegmentControl-1").performClick();
        await(() -> Store.num(((Map<?, ?>) list.getAdapter().getItem(0)).get("status")) == 1);
        assertEquals(0, Store.num(coupon.get("status")), 0);

        // a used coupon's row, recycled from an unused one, offers no exchange
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A long click on that row must open no popup: the latest popup is the same as before.
        list.getChildAt(0).performLongClick();
        assertEquals(shown, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        coupon.put("expireTime", expires);
    }

    @Test
    public void aLostNetworkOrARefusalLeavesTheGoldTransferScreenUp() {
        DataManager.getInstance().push("requestType", TransferGoldFragment.TYPE_EXCHANGE_FROM_DEFAULT_ACCOUNT).push("aid", 1L);
        // Offline, the screen must stay open rather than close on the failed load.
        offline(() -> assertFalse(open(new TransferGoldFragment()).get().isFinishing()));
        Backend.clockAt(4); // the data-update window refuses every call
        try {
            assertFalse(open(new TransferGoldFragment()).get().isFinishing());
        } finally {
            // The clock goes back in finally, so a failed assertion does not leave later calls
            // refused.
            Backend.clockAt(12);
        }
    }

    @Test
    public void sellsGoldWithTheVerificationCodeAndCancelsTheSale() throws Exception {
        double gold = coin(1, "awardcoin");
        // The fee note is tapped offline, before any data has arrived, and must not fail.
        offline(() -> open(new ResaleGoldFragment()).get().findViewById(R.id.info_poundage_imageview).performClick());
        Activity a = open(new ResaleGoldFragment()).get();
        await(() -> a.findViewById(R.id.button).isEnabled());
        oneStep(a);
        a.findViewById(R.id.button).performClick();
        // Offline, the keypad comes back with the digits already typed, so clearPay empties it
        // before the next try.
        offline(() -> {
            pay("123456");
            await(WalletScreensTest::keypad);
        });
        clearPay();
        pay("123456");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.vcode) != null);
        Dialog vcode = ShadowDialog.getLatestDialog();
        ((TextView) vcode.findViewById(R.id.vcode)).setText(store.lastCode("13800000001"));
        vcode.findViewById(R.id.confirm_vcode).performClick();
        await(a::isFinishing);
        // One step sells 60 gold.
        assertEquals(gold - 60, coin(1, "awardcoin"), 0);

        List<Map<String, Object>> sales = store.rows("resales");
        Map<String, Object> sale = sales.get(sales.size() - 1);
        // The detail screen finds its sale through this DataManager key.
        DataManager.getInstance().push(UserResaleGold.class.getName() + ".id", sale.get("id"));
        Activity detail = open(new ResaleGoldDetailFragment()).get();
        await(() -> detail.findViewById(R.id.resale_gold_oper_cancel).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.resale_gold_oper_cancel).performClick();
        dialogOk();
        await(detail::isFinishing);
        // Cancelling sets the sale's status to -1 and gives the 60 gold back.
        assertEquals(-1, sale.get("status"));
        assertEquals(gold, coin(1, "awardcoin"), 0);
    }

    /** Sells one step with the pay password and waits for a code dialog other than before. */
    private static Dialog codeDialog(Activity a, Dialog before) {
        a.findViewById(R.id.button).performClick();
        pay("123456");
        // Passing the dialog shown before lets a second call wait for a new code dialog; null
        // accepts the first one.
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.vcode) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void codeDialogCountsDownOnItsOwnAndOffersResendAfterAFailedSend() throws Exception {
        Activity a = open(new ResaleGoldFragment()).get();
        await(() -> a.findViewById(R.id.button).isEnabled());
        oneStep(a);
        Dialog first = codeDialog(a, null);
        // The first dialog is closed and a second one is opened; its countdown must run by itself.
        first.findViewById(R.id.actionbar_left_item).performClick();
        TextView send = (TextView) codeDialog(a, first).findViewById(R.id.send_vcode);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // After 90 s the label shows 30 s left, so the countdown lasts 120 s; 30 s more re-enables
        // sending.
        looper.idleFor(Duration.ofSeconds(90));
        assertEquals("30秒后重发", send.getText().toString());
        looper.idleFor(Duration.ofSeconds(30));
        assertTrue(send.isEnabled());

        // the network fails as the user asks for a new code: the button comes back
        String verify = Gateway.VERIFICATION;
        // Binding port 0 takes a free port, and closing it at once leaves nothing listening there,
        // so the send fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Gateway.VERIFICATION = "http://127.0.0.1:" + closed.getLocalPort() + "/evderio/verify.ws";
        try {
            send.performClick();
            // The send button is disabled while the request runs and comes back after the failure.
            assertFalse(send.isEnabled());
            await(send::isEnabled);
        } finally {
            Gateway.VERIFICATION = verify;
        }
    }

    @Test
    public void confirmsASubscribedSaleFromTheHistory() throws Exception {
        Activity history = open(new HistoryResaleGoldFragment()).get();
        ListView list = (ListView) history.findViewById(R.id.history_listview);
        await(() -> list.getAdapter().getCount() > 0);
        int row = 0;
        // The list order is not fixed, so the test searches for the row of sale 1.
        while (Store.num(((Map<?, ?>) list.getAdapter().getItem(row)).get("id")) != 1) {
            row++;
        }
        list.getAdapter().getView(row, null, list).performClick();
        Activity detail = next(history).get();
        detail.findViewById(R.id.resale_gold_oper_confirm).performClick();
        dialogOk();
        // Offline, the keypad comes back; clearPay empties the typed digits before the real try.
        offline(() -> {
            pay("123456");
            await(WalletScreensTest::keypad);
        });
        clearPay();
        pay("123456");
        await(detail::isFinishing);
        // Confirming moves the sale to status 2.
        assertEquals(2, store.find("resales", 1L).get("status"));
    }

    @Test
    public void transfersSeedsToAnotherUser() throws Exception {
        double mine = coin(1, "yjcoin");
        double bobs = coin(2, "yjcoin");
        Activity minePage = open(new MinePageFragment()).get();
        minePage.findViewById(R.id.mine_transfer).performClick();
        Activity a = next(minePage).get();
        ((TextView) a.findViewById(R.id.transfer_account)).setText("bob");
        a.findViewById(R.id.transfer_search).performClick();
        // The account search fills in the name of the user found.
        await(() -> text(a, R.id.transfer_uname).startsWith("bob"));
        ((TextView) a.findViewById(R.id.transfer_quantity)).setText("10");
        a.findViewById(R.id.button).performClick();
        offline(() -> {
            pay("123456");
            await(WalletScreensTest::keypad);
        });
        clearPay();
        pay("123456");
        await(a::isFinishing);
        assertEquals(mine - 10, coin(1, "yjcoin"), 0);
        // The 10 seeds leave alice's balance and arrive in bob's.
        assertEquals(bobs + 10, coin(2, "yjcoin"), 0);
    }

    @Test
    public void paysAMerchantFromAScannedCode() throws Exception {
        double coins = coin(1, "shoppingcoin");
        // The cast chooses the BaseFragment overload over the Intent one; the screen shows no
        // fragment and only serves as the context for the scan.
        Activity scanner = open((BaseFragment) null).get();
        // doProject handles the scanned link and starts the merchant pay screen that next then
        // opens.
        new TextAnalyzer(scanner, "http://evderio.test/q?p=com.evderio.vip.android&a=tf_sp&aid=1").doProject();
        Activity a = next(scanner).get();
        await(() -> text(a, R.id.transfer_text).length() > 0);
        a.findViewById(R.id.transfer_all).performClick();
        // "All" fills in the whole shopping balance, in String.valueOf form for a double.
        assertEquals(String.valueOf(coins), text(a, R.id.transfer_quantity));
        ((TextView) a.findViewById(R.id.transfer_quantity)).setText("20");
        a.findViewById(R.id.button).performClick();
        // A keyboard closed unused gives the button back.
        shown().findViewById(R.id.close_dialog).performClick();
        assertTrue(a.findViewById(R.id.button).isEnabled());
        a.findViewById(R.id.button).performClick();
        offline(() -> {
            pay("123456");
            await(() -> keypad() && a.findViewById(R.id.button).isEnabled());
        });
        clearPay();
        pay("000000");
        await(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("密码错误"));
        // This button keeps the pay keyboard open for another try, so the correct password is
        // typed straight away.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick(); // 重试
        pay("123456");
        await(a::isFinishing);
        // The payment takes 20 from the shopping balance.
        assertEquals(coins - 20, coin(1, "shoppingcoin"), 0);
    }

    /** The amount takes one dot; the pay password fills this screen's grid while another pay screen is open. */
    @Test
    public void paysAMerchantADecimalAmountWhileAnotherPayScreenIsOpen() throws Exception {
        double coins = coin(1, "shoppingcoin");
        Activity scanner = open((BaseFragment) null).get();
        new TextAnalyzer(scanner, "http://evderio.test/q?p=com.evderio.vip.android&a=tf_sp&aid=1").doProject();
        Activity a = next(scanner).get();
        await(() -> text(a, R.id.transfer_text).length() > 0);
        // A second pay screen is opened on purpose; the checks below show the digits still go to
        // this screen's grid.
        open(new TransferFragment()); // another pay screen, with a password keyboard of its own
        a.findViewById(R.id.transfer_quantity).performClick();
        View amount = shown();
        // The keys 1, dot, dot, 5 give "1.5": the second dot is ignored.
        for (int key : new int[] {R.id.number_key_1, R.id.number_key_dot, R.id.number_key_dot, R.id.number_key_5}) {
            amount.findViewById(key).performClick();
        }
        assertEquals("1.5", text(a, R.id.transfer_quantity));
        a.findViewById(R.id.button).performClick();
        // After one digit the first slot is tagged with it and shows the red dot image.
        pay("1");
        View pad = shown();
        ImageView slot = (ImageView) pad.findViewById(R.id.num_1);
        assertEquals("1", slot.getTag());
        assertEquals(R.mipmap.ic_reddot, shadowOf(slot.getDrawable()).getCreatedFromResId());
        pay("23456");
        await(a::isFinishing);
        // A small tolerance absorbs rounding in the decimal subtraction.
        assertEquals(coins - 1.5, coin(1, "shoppingcoin"), 0.001);
    }
}
