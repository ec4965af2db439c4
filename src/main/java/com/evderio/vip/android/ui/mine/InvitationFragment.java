/*
 * Shows the user's invitation link, built from Gateway.INVITE and the user id, and on a tap on the
 * QR code view opens a dialog through AlertDialogFactory with the user's name, the launcher icon,
 * the link and a remark.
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
import com.evderio.vip.utils.AlertDialogFactory;
import com.synetec.evderio.webservice.Gateway;

/**
 * 邀请好友：用户的邀请链接和它的二维码（AlertDialogFactory 把生成的二维码图存在本类名下）
 */
public class InvitationFragment extends ActionBarFragment implements View.OnClickListener {

    private String mLink;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.invitation_title));
        return inflater.inflate(R.layout.fragment_invitation, null, false);
    }

    @Override
    public void initViews(View contentView) {
        // Built again each time the views are set up; a user id of 42 gives Gateway.INVITE
        // followed by "?uid=42".
        mLink = Gateway.INVITE + "?uid=" + userid;
        ((TextView) contentView.findViewById(R.id.invitation_link)).setText(mLink);
        contentView.findViewById(R.id.invitation_qrcode).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AlertDialogFactory.createQRCodeDialog(getContext(), user.getUname(),
                "drawable://" + R.mipmap.ic_launcher, mLink, getString(R.string.invitation_remark));
    }
}
