package com.evderio.vip.android;

import com.evderio.vip.testutil.Backend;

/**
 * Robolectric uses this in place of VipApplication (its "Test" + name rule): the app starts as
 * usual, but its Gateway points at the backend stand-in, which Backend starts once per JVM on a
 * free port (Backend sets BASEPATH and calls Gateway.setPath itself).
 */
public class TestVipApplication extends VipApplication {

    @Override
    protected void initGateway() {
        Backend.start();
    }
}
