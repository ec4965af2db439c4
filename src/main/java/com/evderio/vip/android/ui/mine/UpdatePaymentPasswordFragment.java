/*
 * Shows a two-row menu for the payment password and sends each row to its own flow. Both rows
 * first require UserInfo with auth state 1. reset_password stores the user's receiver and
 * TYPE_UPDATE in DataManager and opens UpdatePaymentPasswordStep2Fragment; forget_password opens
 * UpdatePaymentPasswordStep1Fragment for identity checks.
 */
package com.evderio.vip.android.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.User;
import com.evderio.vip.android.beans.UserInfo;
import com.evderio.vip.utils.DataManager;

public class UpdatePaymentPasswordFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * Row order must match the comma-separated titles in update_password_button_title: index 0
     * gets the first title, index 1 the second.
     */
    private static final int[] ids = new int[] {
        R.id.reset_password,
        R.id.forget_password
    };


    /**
     * Captured once when the fragment is created, so onClick does not see later changes in
     * DataManager.
     */
    private UserInfo userInfo = DataManager.getInstance().getUserInfo();
    private User user = DataManager.getInstance().getUser();
    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_payment_password, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        setTitle(getString(R.string.update_payment_password_title));

        String[] titles = getString(R.string.update_password_button_title).split(",");
        for (int i=0; i<ids.length; i++){
            View view = contentView.findViewById(ids[i]);
            TextView titleView = (TextView) view.findViewById(R.id.title_textView);
            titleView.setText(titles[i]);
            view.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Gate for both rows: missing user info, or an auth state other than 1, stops here with a
        // toast.
        if (userInfo == null) {
            Toast.makeText(getContext(), "UserInfo is null!", Toast.LENGTH_LONG).show();
            return;
        }else if (userInfo.getAuthState() != 1) {
            Toast.makeText(getContext(), "请前往设置--》账户安全--》身份认证进行身份认证！", Toast.LENGTH_LONG).show();
            return;
        }
        switch (view.getId()){
            case R.id.reset_password:
                // The mobile number is used when present; the email only when the mobile is null.
                DataManager.getInstance().push("recevier", user.getMobile()==null?user.getEmail():user.getMobile())
                        .push(UpdatePaymentPasswordStep2Fragment.TYPE, UpdatePaymentPasswordStep2Fragment.TYPE_UPDATE);
                startIntent(new UpdatePaymentPasswordStep2Fragment());
                break;
            case R.id.forget_password:
                startIntent(new UpdatePaymentPasswordStep1Fragment());
                break;
            default:
        }
    }
}
