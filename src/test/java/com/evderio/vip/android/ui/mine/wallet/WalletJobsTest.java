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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evderio.vip.android.BaseFragment;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.beans.UserResaleGold;
import com.evderio.vip.android.beans.Wallet2;
import com.evderio.vip.android.keyboard.PasswordKeyboard;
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

/** The wallet jobs (E2-E8) run through the screens against the backend stand-in, as alice. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    private Store store;

    @Before
    public void logIn() {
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
        return open(new Intent(RuntimeEnvironment.getApplication(), SubActivity.class).putExtra("FRAGMENT_", fragment));
    }

    /** The screen that activity opened last. */
    private static ActivityController<SubActivity> next(Activity activity) {
        return open(shadowOf(activity).getNextStartedActivity());
    }

    private static void await(BooleanSupplier done) {
        Backend.await(done);
    }

    private static void pay(String password) {
        for (char c : password.toCharArray()) {
            PasswordKeyboard.TV_KEYS[c - '0'].performClick();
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
        View keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int[] ids = {R.id.number_key_0, R.id.number_key_1, R.id.number_key_2, R.id.number_key_3, R.id.number_key_4,
                R.id.number_key_5, R.id.number_key_6, R.id.number_key_7, R.id.number_key_8, R.id.number_key_9};
        for (char c : number.toCharArray()) {
            keys.findViewById(ids[c - '0']).performClick();
        }
    }

    private double coin(long userid, String coin) {
        return Store.num(store.wallet(userid).get(coin));
    }

    /** Seek to one step (the bar reports only changes, so it goes up and back). */
    private static void oneStep(Activity a) {
        SeekBar bar = (SeekBar) a.findViewById(R.id.withdrawal_seekbar);
        bar.setProgress(1);
        bar.setProgress(0);
    }

    @Test
    public void withdrawsToTheDefaultCardAndRefusesAWrongPayPassword() throws Exception {
        double gold = coin(1, "awardcoin");
        Activity a = open(new WithdrawalFragment()).get();
        await(() -> a.findViewById(R.id.button).isEnabled());
        oneStep(a);
        a.findViewById(R.id.button).performClick();
        pay("000000");
        await(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("密码错误"));
        assertEquals(gold, coin(1, "awardcoin"), 0);

        a.findViewById(R.id.button).performClick();
        pay("123456");
        await(a::isFinishing);
        assertEquals("已申请", ShadowToast.getTextOfLatestToast());
        assertEquals(gold - 100, coin(1, "awardcoin"), 0);
    }

    @Test
    public void addsACardAndPicksIt() throws Exception {
        ActivityController<SubActivity> withdrawalScreen = open(new WithdrawalFragment());
        Activity withdrawal = withdrawalScreen.get();
        withdrawal.findViewById(R.id.switch_bankcard).performClick();
        withdrawalScreen.pause();
        ActivityController<SubActivity> cardsScreen = next(withdrawal);
        Activity cards = cardsScreen.get();
        cards.findViewById(R.id.actionbar_right_item).performClick();
        cardsScreen.pause();
        Activity add = next(cards).get();
        await(() -> text(add, R.id.name).length() > 0);
        typeCard(add, "6222087777777777777");
        assertEquals("中国工商银行", text(add, R.id.bank_name));
        add.findViewById(R.id.button).performClick();
        await(add::isFinishing);

        ListView list = (ListView) cards.findViewById(R.id.bankcard_listview);
        cardsScreen.resume();
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == store.where("tradeAccounts", "userid", 1L).size()
                && list.getAdapter().getCount() > 1);
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
        await(cards::isFinishing);
        withdrawalScreen.resume();
        await(() -> text(withdrawal, R.id.bankcard_account).equals("尾号(7777)"));
    }

    @Test
    public void refusesAnUnknownBankAndAUserWithoutRealName() throws Exception {
        Activity add = open(new BankCardAddFragment()).get();
        await(() -> text(add, R.id.name).length() > 0);
        typeCard(add, "9999999999");
        add.findViewById(R.id.button).performClick();
        assertEquals("不支持的银行卡，换一张银行卡吧", ShadowToast.getTextOfLatestToast());

        Backend.login("bob", "bob12345");
        Activity bobs = open(new BankCardAddFragment()).get();
        await(() -> text(bobs, R.id.name).equals("未进行实名认证！"));
        bobs.findViewById(R.id.button).performClick();
        assertEquals("请前去实名认证！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchesAutoCollection() throws Exception {
        int flag = (int) Store.num(store.wallet(1L).get("extraFlag"));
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
        Dialog saved = ShadowDialog.getLatestDialog();
        await(() -> ShadowDialog.getLatestDialog() != saved);
        assertEquals(0, (int) Store.num(store.wallet(1L).get("extraFlag")));
    }

    @Test
    public void showsTheCollectionHistoryAndTheRefusalOfTheLicensedWithdrawalHistory() throws Exception {
        Activity mine = open(new MinePageFragment()).get();
        mine.findViewById(R.id.mine_collection_history).performClick();
        ListView list = (ListView) next(mine).get().findViewById(R.id.history_listview);
        await(() -> list.getAdapter().getCount() >= 2);
        String refusal = JSONUtils.toBean(Backend.factory().createWebServiceWallet()
                .historyWithdrawal2("YOUR_APP_KEY", 1L, null, null, null, 1, 20), Message.class).getError();
        Activity withdrawal = open(new WithdrawalFragment()).get();
        withdrawal.findViewById(R.id.actionbar_right_item).performClick();
        Dialog before = ShadowDialog.getLatestDialog();
        next(withdrawal);
        await(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals(refusal, dialogText());
    }

    @Test
    public void topsUpThroughAnAgentFoundByName() throws Exception {
        ActivityController<SubActivity> topupScreen = open(new TopupFragment());
        Activity topup = topupScreen.get();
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
        assertEquals("2", text(topup, R.id.agent_id));

        ((TextView) topup.findViewById(R.id.topup_quantity)).setText("100");
        topup.findViewById(R.id.button).performClick();
        Activity order = next(topup).get();
        await(() -> text(order.findViewById(R.id.agent_alipay), R.id.value_textView).equals("sunmei@alipay.test"));
        order.findViewById(R.id.button).performClick();
        dialogOk();
        await(() -> shadowOf(order).peekNextStartedActivity() != null);
        List<Map<String, Object>> topups = store.rows("topups");
        assertEquals(2, Store.lng(topups.get(topups.size() - 1).get("agentId")));
        next(order);
        assertTrue(topup.isFinishing() && order.isFinishing());
    }

    @Test
    public void refusesATopUpBelowFifty() {
        Activity a = open(new TopupFragment()).get();
        ((TextView) a.findViewById(R.id.topup_quantity)).setText("49");
        a.findViewById(R.id.button).performClick();
        assertEquals("每次充值数量需要大于等于50个", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void exchangesACouponForGold() throws Exception {
        double gold = coin(1, "awardcoin");
        ListView list = (ListView) open(new CouponFragment()).get().findViewById(R.id.history_listview);
        await(() -> list.getAdapter().getCount() > 0);
        Map<?, ?> coupon = (Map<?, ?>) list.getAdapter().getItem(0);
        list.getAdapter().getView(0, null, list).performClick();
        PopupWindow detail = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        detail.getContentView().findViewById(R.id.button_2).performClick();
        dialogOk();
        await(() -> Store.num(store.find("coupons", coupon.get("id")).get("status")) == 1);
        // The screen closes the detail when the reply comes; wait for it so it doesn't land in the next test.
        await(() -> !detail.isShowing());
        assertEquals(gold + Store.num(coupon.get("faceValue")), coin(1, "awardcoin"), 0);
    }
    @Test
    public void sellsGoldWithTheVerificationCodeAndCancelsTheSale() throws Exception {
        double gold = coin(1, "awardcoin");
        Activity a = open(new ResaleGoldFragment()).get();
        await(() -> a.findViewById(R.id.button).isEnabled());
        oneStep(a);
        a.findViewById(R.id.button).performClick();
        pay("123456");
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.vcode) != null);
        Dialog vcode = ShadowDialog.getLatestDialog();
        ((TextView) vcode.findViewById(R.id.vcode)).setText(store.lastCode("13800000001"));
        vcode.findViewById(R.id.confirm_vcode).performClick();
        await(a::isFinishing);
        assertEquals(gold - 60, coin(1, "awardcoin"), 0);

        List<Map<String, Object>> sales = store.rows("resales");
        Map<String, Object> sale = sales.get(sales.size() - 1);
        DataManager.getInstance().push(UserResaleGold.class.getName() + ".id", sale.get("id"));
        Activity detail = open(new ResaleGoldDetailFragment()).get();
        await(() -> detail.findViewById(R.id.resale_gold_oper_cancel).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.resale_gold_oper_cancel).performClick();
        dialogOk();
        await(detail::isFinishing);
        assertEquals(-1, sale.get("status"));
        assertEquals(gold, coin(1, "awardcoin"), 0);
    }

    /** Sells one step with the pay password and waits for a code dialog other than before. */
    private static Dialog codeDialog(Activity a, Dialog before) {
        a.findViewById(R.id.button).performClick();
        pay("123456");
        await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.vcode) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void codeDialogCountsDownOnItsOwnAndOffersResendAfterAFailedSend() throws Exception {
        Activity a = open(new ResaleGoldFragment()).get();
        await(() -> a.findViewById(R.id.button).isEnabled());
        oneStep(a);
        Dialog first = codeDialog(a, null);
        first.findViewById(R.id.actionbar_left_item).performClick();
        TextView send = (TextView) codeDialog(a, first).findViewById(R.id.send_vcode);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(90));
        assertEquals("30秒后重发", send.getText().toString());
        looper.idleFor(Duration.ofSeconds(30));
        assertTrue(send.isEnabled());

        // the network fails as the user asks for a new code: the button comes back
        String verify = Gateway.VERIFICATION;
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Gateway.VERIFICATION = "http://127.0.0.1:" + closed.getLocalPort() + "/evderio/verify.ws";
        try {
            send.performClick();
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
        while (Store.num(((Map<?, ?>) list.getAdapter().getItem(row)).get("id")) != 1) {
            row++;
        }
        list.getAdapter().getView(row, null, list).performClick();
        Activity detail = next(history).get();
        detail.findViewById(R.id.resale_gold_oper_confirm).performClick();
        dialogOk();
        pay("123456");
        await(detail::isFinishing);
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
        await(() -> text(a, R.id.transfer_uname).startsWith("bob"));
        ((TextView) a.findViewById(R.id.transfer_quantity)).setText("10");
        a.findViewById(R.id.button).performClick();
        pay("123456");
        await(a::isFinishing);
        assertEquals(mine - 10, coin(1, "yjcoin"), 0);
        assertEquals(bobs + 10, coin(2, "yjcoin"), 0);
    }

    @Test
    public void paysAMerchantFromAScannedCode() throws Exception {
        double coins = coin(1, "shoppingcoin");
        Activity scanner = open((BaseFragment) null).get();
        new TextAnalyzer(scanner, "http://evderio.test/q?p=com.evderio.vip.android&a=tf_sp&aid=1").doProject();
        Activity a = next(scanner).get();
        await(() -> text(a, R.id.transfer_text).length() > 0);
        a.findViewById(R.id.transfer_all).performClick();
        assertEquals(String.valueOf(coins), text(a, R.id.transfer_quantity));
        ((TextView) a.findViewById(R.id.transfer_quantity)).setText("20");
        a.findViewById(R.id.button).performClick();
        pay("000000");
        await(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("密码错误"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick(); // 重试
        pay("123456");
        await(a::isFinishing);
        assertEquals(coins - 20, coin(1, "shoppingcoin"), 0);
    }

}
