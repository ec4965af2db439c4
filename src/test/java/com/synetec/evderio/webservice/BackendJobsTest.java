package com.synetec.evderio.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evderio.vip.android.beans.User;
import com.evderio.vip.testutil.Backend;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.utils.Message;
import com.evderio.vip.utils.RSA;
import com.synetec.evderio.modules.basic.GenericController;
import com.synetec.evderio.webservice.transaction.WalletTransaction;
import com.synetec.evderio.webservice.transaction.YjTransaction;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stand-in's jobs through the app's own Hessian proxies (HessianProxyEnhanceFactory). */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    private static Message call(String reply) {
        return JSONUtils.toBean(reply, Message.class);
    }

    @Test
    public void logsInWithTheUsersPublicKeyAndRefusesAWrongPassword() {
        User user = Backend.login("alice", "alice123");
        assertEquals("alice", DataManager.getInstance().getUser().getUname());
        assertEquals((long) user.getId(), DataManager.getInstance().getUserid());
        assertNotNull(user.getPublicKey());
        Message wrong = call(Backend.factory().createWebServiceAuthorization().authenticate("k", "alice", "nope"));
        assertEquals(-1, (int) wrong.getState());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void listsAccountsByStateAndActivatesWithThePayPassword() throws Exception {
        User user = Backend.login("alice", "alice123");
        // Other tests change alice's accounts and seeds: start from exactly one stopped account.
        Backend.start().getStore().wallet(user.getId()).put("yjcoin", 1000.0);
        List<Map<String, Object>> mine = Backend.start().getStore().where("yjAccounts", "userid", user.getId());
        mine.forEach(a -> a.put("state", 2));
        mine.get(0).put("state", 1);
        YjTransaction yj = Backend.factory().createWebServiceYj();
        Map<String, Object> stopped = (Map<String, Object>) call(yj.getAccounts("k", user.getId(), 1, 1, 30, null)).getData();
        List<Map<String, Object>> rows = (List<Map<String, Object>>) stopped.get("rows");
        assertEquals(1, rows.size());
        long id = ((Number) rows.get(0).get("id")).longValue();

        Message wrong = call(yj.activateAccount("k", user.getId(), id, RSA.encrypt("000000", user.getPublicKey())));
        assertTrue(wrong.getError().contains("密码错误"));
        assertEquals("SUCCESS", call(yj.activateAccount("k", user.getId(), id, RSA.encrypt("123456", user.getPublicKey()))).getData());
        Map<String, Object> detail = (Map<String, Object>) call(yj.getAccount("k", id, user.getId())).getData();
        assertEquals(2, detail.get("state"));
    }

    @Test
    public void refusesLicensedCallsAndCallsInTheUpdateWindow() {
        User user = Backend.login("bob", "bob12345");
        WalletTransaction wallet = Backend.factory().createWebServiceWallet();
        Message refused = call(wallet.historyWithdrawal2("YOUR_APP_KEY", user.getId(), null, null, null, 1, 10));
        assertEquals(-1, (int) refused.getState());
        assertNotNull(refused.getError());

        ZoneId zone = ZoneId.systemDefault();
        GenericController.setClock(Clock.fixed(LocalDate.now().atTime(4, 0).atZone(zone).toInstant(), zone));
        try {
            assertEquals(AbstractWebService.UPDATE_DATE_PROMPT, call(wallet.getWallet("k", user.getId())).getError());
        } finally {
            GenericController.setClock(Clock.fixed(LocalDate.now().atTime(12, 0).atZone(zone).toInstant(), zone));
        }
    }
}
