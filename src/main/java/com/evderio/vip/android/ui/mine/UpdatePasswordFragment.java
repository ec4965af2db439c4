/*
 * Shows two password options, each labelled from one comma-separated resource in ids order. The
 * first pushes the update type into DataManager and opens the step-2 screen, and the second opens
 * the step-1 screen.
 */
package com.evderio.vip.android.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.R;
import com.evderio.vip.utils.DataManager;

public class UpdatePasswordFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * Order must match update_password_button_title, which needs at least two comma-separated
     * parts, the first for reset and the second for forgotten password.
     */
    private static final int[] ids = new int[]{
            R.id.reset_password, R.id.forget_password
    };

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_password, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);

        setTitle(getString(R.string.update_password_title));
        String[] titles = getString(R.string.update_password_button_title).split(",");
        for(int i=0;i<ids.length;i++){
            View view = contentView.findViewById(ids[i]);
            TextView titleView = (TextView) view.findViewById(R.id.title_textView);
            titleView.setText(titles[i]);
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.reset_password:
                // TYPE_UPDATE under TYPE selects changing the password with the original one; the
                // next screen reads it from DataManager, so it is pushed before that screen
                // starts.
                DataManager.getInstance().push(UpdatePasswordStep2Fragment.TYPE, UpdatePasswordStep2Fragment.TYPE_UPDATE);//原始密码修改
                startIntent(new UpdatePasswordStep2Fragment());
                break;
            case R.id.forget_password:
                // The forgotten-password path pushes no TYPE here and starts at step 1.
                startIntent(new UpdatePasswordStep1Fragment());
                break;
        }
    }
}
