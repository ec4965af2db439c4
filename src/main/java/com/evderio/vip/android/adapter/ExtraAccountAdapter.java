package com.evderio.vip.android.adapter;

import android.content.Context;

/**
 * Rows of the extra account list: as the YJ rows, with the order quantity beside the bonus.
 */
public class ExtraAccountAdapter extends DefaultAccountAdapter {

    public ExtraAccountAdapter(Context context, String stateKey) {
        super(context, stateKey);
    }

    @Override
    protected String extraKey() {
        // The order quantity takes the place of awardcoin.
        return "quantity";
    }
}
