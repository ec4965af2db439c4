/*
 * Collects the account for a login-password reset and passes it to the next step. Each edit
 * re-runs check, which enables the button once the text has at least two characters. A click
 * stores the text under "recevier" and TYPE_RESET under UpdatePasswordStep2Fragment.TYPE in
 * DataManager, then opens UpdatePasswordStep2Fragment, which reads both.
 */
package com.evderio.vip.android.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.R;
import com.evderio.vip.utils.DataManager;

public class UpdatePasswordStep1Fragment extends ActionBarFragment implements View.OnClickListener {
    private Button btn;
    private EditText mAccount;
    /**
     * Starts empty and is kept in step with the field by the text watcher, so check never sees it
     * before the first edit.
     */
    private String account = "";

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_password_step1, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        setTitle("找回密码");

        btn = (Button) contentView.findViewById(R.id.button);
        btn.setOnClickListener(this);
        // Disabled from the start because the field is empty and check only runs from the watcher,
        // not during setup.
        btn.setEnabled(false);
        btn.setBackground(getBorderlessDisableGradientDrawable());

        mAccount = (EditText) contentView.findViewById(R.id.account);
        mAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                account = editable.toString();
                check();
            }
        });
    }

    private void check() {
        // Example: "a" (length 1) keeps the button disabled with the grey background; "ab" enables
        // it with the theme selector.
        if (account != null && account.length() < 2) {
            btn.setEnabled(false);
            btn.setBackground(getBorderlessDisableGradientDrawable());
        } else {
            btn.setEnabled(true);
            btn.setBackgroundResource(R.drawable.selector_button_theme);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button:
                // Both values must be stored before the next fragment starts, since it reads them
                // in its initViews.
                DataManager.getInstance().push("recevier", account).push(UpdatePasswordStep2Fragment.TYPE, UpdatePasswordStep2Fragment.TYPE_RESET);
                startIntent(new UpdatePasswordStep2Fragment());
                break;
            default:
        }
    }
}
