package com.evderio.vip.android;

import com.evderio.vip.testutil.Backend;

import java.lang.reflect.Method;

import org.robolectric.TestLifecycleApplication;

/**
 * Robolectric uses this in place of VipApplication (its "Test" + name rule): the app starts as
 * usual, but its Gateway points at the backend stand-in, which Backend starts once per JVM on a
 * free port (Backend sets BASEPATH and calls Gateway.setPath itself). After each test it waits
 * for the replies still on their way, so that none lands in the next test.
 */
public class TestVipApplication extends VipApplication implements TestLifecycleApplication {

    /**
     * Tests send every request to the backend that Backend.start runs, in place of the real
     * gateway setup.
     */
    @Override
    protected void initGateway() {
        Backend.start();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // The condition is already true, so this only waits for replies already on their way, then
        // returns.
        Backend.await(() -> true);
    }
}
