/*
 * Shows the user's name, real name, mobile number and email as labelled rows, with the mobile
 * number and email passed through Common's masking helpers. The static setRow helper fills the
 * same two-text row layout for the other settings screens in this package.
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
import com.evderio.vip.utils.Common;

/**
 * 个人信息：用户名、姓名、手机号码和邮箱
 */
public class ProfileFragment extends ActionBarFragment {

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("个人信息");
        return inflater.inflate(R.layout.fragment_mine_profile, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        // user and userInfo may be null here; each missing value reaches setRow as null and is
        // shown as "not set".
        setRow(contentView.findViewById(R.id.profile_uname), "用户名", user == null ? null : user.getUname());
        setRow(contentView.findViewById(R.id.profile_name), "姓名", userInfo == null ? null : userInfo.getName());
        setRow(contentView.findViewById(R.id.profile_mobile), "手机号码", user == null || user.getMobile() == null ? null : Common.getHideMobile(user.getMobile()));
        setRow(contentView.findViewById(R.id.profile_email), "邮箱", user == null || user.getEmail() == null ? null : Common.getHideEmail(user.getEmail()));
    }

    /**
     * 设置一行（fragment_mine_settings_item）的标题和值，值为空时显示“未设置”
     */
    static View setRow(View row, String title, String value) {
        ((TextView) row.findViewById(R.id.title_textView)).setText(title);
        ((TextView) row.findViewById(R.id.textView2)).setText(value == null ? "未设置" : value);
        // Returns the row so callers can chain a click listener or keep the view.
        return row;
    }
}
