/*
 * Exercises the ORM behind UserService against the app database. It covers inserts, lookups by
 * user name, updates by id, Condition queries with eq, like and notNull, rows returned as maps,
 * deletes, and cursor closing. UserService is a singleton shared by every test in the JVM, so each
 * test uses its own ids in the 7000s. The one update that touches every row runs inside a
 * transaction that is never marked successful.
 */
package com.evderio.vip.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evderio.vip.android.beans.User;
import com.evderio.vip.android.beans.UserInfo;

import org.jalvovel.android.orm.Condition;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import android.util.Log;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

    /**
     * Builds a User with only id, user name and status set, leaving other columns such as email
     * null.
     */
    private static User user(long id, String uname, int status) {
        User u = new User();
        u.setId(id);
        u.setUname(uname);
        u.setStatus(status);
        return u;
    }

    @Test
    public void insertFindUpdateAndSelectByCondition() throws Exception {
        UserService service = UserService.getInstance(RuntimeEnvironment.getApplication());
        // UserService is a process-wide singleton: other tests may have stored users too, so ids and names are unique.
        service.insert(user(7007L, "orm-alice", 1));
        service.insert(user(7008L, "orm-bob", 1));

        assertEquals(Long.valueOf(7007L), service.findUserByUName("orm-alice").getId());
        // An unknown user name gives null rather than throwing.
        assertNull(service.findUserByUName("nobody"));

        // ActionBarFragment.doForbidden marks the stored user logged out by id alone.
        User out = new User();
        out.setId(7008L);
        out.setStatus(0);
        service.update(out);
        // Only id and status were set on the update object, yet uname survives, so the update
        // wrote only the fields that were set.
        User bob = service.selectOne(User.class, new Condition(User.class).eq("id", 7008L));
        assertEquals(Integer.valueOf(0), bob.getStatus());
        assertEquals("orm-bob", bob.getUname());

        assertEquals(1, service.select(User.class, new Condition(User.class).eq("status", 1).like("uname", "orm-%")).size());
    }

    @Test
    public void excludedFieldsStayOutAndRowsComeBackAsMaps() throws Exception {
        UserService service = UserService.getInstance(RuntimeEnvironment.getApplication());
        UserInfo info = new UserInfo();
        info.setId(7003L);
        info.setUserid(7007L);
        info.setName("*丽");
        info.setIdcardType(0);
        info.setNameWithNoHide("王丽"); // sent to the backend only, no column for it
        assertEquals(1, service.insert(info));

        List<Map<String, Object>> rows = service.select(new Condition(UserInfo.class).eq("userid", 7007L));
        assertEquals(1, rows.size());
        assertEquals("*丽", rows.get(0).get("name"));
        // assertEquals boxes 0 to an Integer here, so this also checks that the map holds an
        // Integer rather than a Long.
        assertEquals(0, rows.get(0).get("idcardType"));
        assertTrue(!rows.get(0).containsKey("nameWithNoHide"));

        service.delete(new Condition(UserInfo.class).eq("userid", 7007L));
        // selectOne gives null when nothing matches.
        assertNull(service.selectOne(UserInfo.class, new Condition(UserInfo.class).eq("userid", 7007L)));
    }

    @Test
    public void notNullTestsTheColumnAndUpdateWithoutIdSetsEveryRow() throws Exception {
        UserService service = UserService.getInstance(RuntimeEnvironment.getApplication());
        service.insert(user(7010L, "orm-carol", 1)); // no email
        // carol has a user name but no email, so notNull keeps her row only for uname.
        assertEquals(1, service.select(User.class, new Condition(User.class).eq("id", 7010L).notNull("uname")).size());
        assertEquals(0, service.select(User.class, new Condition(User.class).eq("id", 7010L).notNull("email")).size());

        // rolled back, so that the users of other tests stay as they are
        service.getDatabase().beginTransaction();
        try {
            User all = new User();
            all.setStatus(0);
            // With no id set the update has no row to single out, so every row gets status 0, as
            // the select below confirms.
            assertEquals(1, service.update(all));
            assertEquals(0, service.select(User.class, new Condition(User.class).eq("status", 1)).size());
        } finally {
            // endTransaction without setTransactionSuccessful rolls the update back, so users
            // stored by other tests keep their status.
            service.getDatabase().endTransaction();
        }
    }

    @Test
    public void selectsCloseTheirCursors() throws Exception {
        UserService service = UserService.getInstance(RuntimeEnvironment.getApplication());
        service.insert(user(7011L, "orm-dan", 1));
        Condition dan = new Condition(User.class).eq("id", 7011L);
        service.select(User.class, dan);
        service.select(dan);
        service.selectOne(User.class, dan);
        // A query with no match is included so the empty-result path is checked too.
        service.selectOne(User.class, new Condition(User.class).eq("id", -1L));
        // ShadowCloseGuard records errors for closeables released without being closed. One whose
        // stack passes through the ORM's Executor means a select left its cursor open.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            assertFalse(Log.getStackTraceString(open), Log.getStackTraceString(open).contains("orm.Executor"));
        }
    }
}
