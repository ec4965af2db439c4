package com.evderio.vip.android.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evderio.vip.android.beans.User;

import org.jalvovel.android.orm.Condition;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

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
        service.insert(user(7L, "alice", 1));
        service.insert(user(8L, "bob", 1));

        assertEquals(Long.valueOf(7L), service.findUserByUName("alice").getId());
        assertNull(service.findUserByUName("nobody"));

        // ActionBarFragment.doForbidden marks the stored user logged out by id alone.
        User out = new User();
        out.setId(8L);
        out.setStatus(0);
        service.update(out);
        User bob = service.selectOne(User.class, new Condition(User.class).eq("id", 8L));
        assertEquals(Integer.valueOf(0), bob.getStatus());
        assertEquals("bob", bob.getUname());

        assertEquals(1, service.select(User.class, new Condition(User.class).eq("status", 1)).size());
    }
}
