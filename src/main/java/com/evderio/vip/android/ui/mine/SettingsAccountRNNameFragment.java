/*
 * Collects a person's name, an identity document number and its type, and a six-digit pay password
 * entered twice. The Next button is enabled only when these inputs pass checks. On Next, the
 * values are pushed into DataManager and SettingsAccountRNNameFragment2 is opened. The name and
 * number text watchers cache their text into fields that checkIdCardAndName reads, while it reads
 * both password fields directly from the views. On each resume, update reads a UserInfo from
 * DataManager and reveals a layout chosen by its auth state. A broadcast of ACTION_CLOSE finishes
 * the fragment; the receiver is registered in initViews and unregistered in onDestroy.
 */
package com.evderio.vip.android.ui.mine;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.UserInfo;
import com.evderio.vip.utils.AlertDialogFactory;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.IdCardUtils;

/**
 * 实名认证第一步
 * 输入姓名和身份证信息
 */
public class SettingsAccountRNNameFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * Keys for handing the entered values to DataManager, each the fully qualified class name plus
     * a suffix; PAYPASSWD's suffix is ".PASSWD", not ".PAYPASSWD".
     */
    protected static final String IDCARD = SettingsAccountRNNameFragment.class.getName() + ".IDCARD";
    protected static final String NAME = SettingsAccountRNNameFragment.class.getName() + ".NAME";
    protected static final String IDCARD_TYPE = SettingsAccountRNNameFragment.class.getName() + ".IDCARD_TYPE";
    protected static final String PAYPASSWD = SettingsAccountRNNameFragment.class.getName() + ".PASSWD";

    /**
     * Action matched by CloseBroadcastReceiver; receiving it finishes this fragment.
     */
    public static final String ACTION_CLOSE = SettingsAccountRNNameFragment.class.getName() + ".close";


    private EditText mNameView;
    private EditText mIdcardView;
    private EditText mPayPasswd;
    private EditText mConfirmPayPasswd;
    private TextView mIdcardType;
    private Button mNextBtn;
    private CloseBroadcastReceiver mReceiver;

    /**
     * Starts empty, and only the text watchers update it, so the length checks in
     * checkIdCardAndName never see null.
     */
    private String idcard = "";
    private String name = "";
    private View idcardInvalidView;
    private View nameInvalidView;
    /**
     * Grey background with 3dp rounded corners, put on Next whenever it is disabled; it is built
     * in initViews before the button setup uses it.
     */
    private GradientDrawable disableDrawable;
    /**
     * Index into R.array.idcardType, set from the type dialog. The default 0 selects the
     * 18-character validation path.
     */
    private int idcardType;
    /**
     * Built on the first tap of the type row and reused afterwards.
     */
    private AlertDialog mIdcardTypeDialog;


    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_settings_rnname, null, false) ;
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);

        setTitle("身份认证");

        contentView.findViewById(R.id.idcard_type).setOnClickListener(this);

        disableDrawable = new GradientDrawable();
        disableDrawable.setColor(getResources().getColor(R.color.colorBackground2));
        disableDrawable.setCornerRadius(Common.dpTopx(getContext(), 3));

        mIdcardType = (TextView) contentView.findViewById(R.id.idcard_type_text);
        mConfirmPayPasswd = (EditText) contentView.findViewById(R.id.confirm_paypasswd);
        mPayPasswd = (EditText) contentView.findViewById(R.id.paypasswd);
        mNameView = (EditText) contentView.findViewById(R.id.name);
        mIdcardView = (EditText) contentView.findViewById(R.id.idcard);

        idcardInvalidView = getContentView().findViewById(R.id.idcard_invalidate);
        // Tapping a marker clears its field (see onClick), and that change reruns the check
        // through the text watcher.
        idcardInvalidView.setOnClickListener(this);
        nameInvalidView = getContentView().findViewById(R.id.name_invalidate);
        nameInvalidView.setOnClickListener(this);

        mNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Cached so checkIdCardAndName and the Next click use the latest text without
                // reading the view.
                name = s.toString();
                checkIdCardAndName();
            }
        });
        mIdcardView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                idcard = s.toString();
                // Every edit of the id number triggers a check.
                checkIdCardAndName();
            }
        });
        // The password fields are not cached; checkIdCardAndName reads their text each time.
        mPayPasswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check itself rejects any length other than 6.
                checkIdCardAndName();
            }
        });
        mConfirmPayPasswd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkIdCardAndName();
            }
        });

        mNextBtn = (Button) contentView.findViewById(R.id.button);
        // Starts disabled because no check runs until the first edit or type selection.
        mNextBtn.setEnabled(false);
        mNextBtn.setBackground(disableDrawable);
        mNextBtn.setOnClickListener(this);

        mReceiver = new CloseBroadcastReceiver();
        // Registered here and unregistered in onDestroy.
        getActivity().registerReceiver(mReceiver, new IntentFilter(ACTION_CLOSE));
    }

    /**
     * Recomputes the Next button state from the cached name and idcard fields plus the live
     * password fields. With type 0 (the first entry of the type list) it only turns the button off
     * until the number is exactly 18 characters, leaving the markers as they are while a number is
     * being edited below that length.
     */
    private void checkIdCardAndName (){
        boolean enable = false;
        // Type 0 needs an 18-character number that IdCardUtils.validate accepts and a name of at
        // least 2 characters; for example, a valid number with a 2-character name sets enable.
        if (idcardType == 0) {
            if(idcard.length() != 18) {
                mNextBtn.setEnabled(false);
                mNextBtn.setBackground(disableDrawable);
                return;
            }

            IdCardUtils utils = new IdCardUtils(idcard);
            boolean valid = utils.validate();
            if (!valid) {
                idcardInvalidView.setVisibility(View.VISIBLE);
            } else {
                idcardInvalidView.setVisibility(View.GONE);
            }
            if(name.length() >= 2) {
                nameInvalidView.setVisibility(View.GONE);
            }else {
                nameInvalidView.setVisibility(View.VISIBLE);
            }
            if (valid && name.length() >= 2) {
                enable = true;
            }
        }else {

            // Any other type needs only a number of 6 or more characters and a name of 2 or more;
            // for example, a 6-character number and a 2-character name set enable.
            if(idcard.length() >= 6) {
                idcardInvalidView.setVisibility(View.VISIBLE);
            }else {
                idcardInvalidView.setVisibility(View.GONE);
            }
            if(name.length() >= 2) {
                nameInvalidView.setVisibility(View.GONE);
            }else {
                nameInvalidView.setVisibility(View.VISIBLE);
            }

            if (idcard.length() >= 6 && name.length() >= 2) {
                enable = true;
            }
        }

        // The password condition overrides the identity checks: "123456" typed in both fields
        // passes, while "12345", or "123456" against "123457", forces the button off.
        if(mPayPasswd.getText().toString().length() != 6 || !mPayPasswd.getText().toString().equals(mConfirmPayPasswd.getText().toString())){
            enable = false;
        }

        // On success both markers are hidden, even if an earlier branch made one visible.
        if(enable) {
            mNextBtn.setEnabled(true);
            nameInvalidView.setVisibility(View.GONE);
            idcardInvalidView.setVisibility(View.GONE);
            mNextBtn.setBackgroundResource(R.drawable.selector_button_theme);
        }else {
            mNextBtn.setEnabled(false);
            mNextBtn.setBackground(disableDrawable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name_invalidate:
                mNameView.setText("");
                break;
            case R.id.idcard_invalidate:
                mIdcardView.setText("");
                break;
            case R.id.button:
                // Values are read at click time; the pay password comes straight from its field,
                // and the type is stored as the list index.
                DataManager.getInstance().push(IDCARD, idcard)
                        .push(NAME, name).push(IDCARD_TYPE, idcardType).push(PAYPASSWD, mPayPasswd.getText().toString());
                startIntent(new SettingsAccountRNNameFragment2());

                break;
            case R.id.idcard_type:
                if(mIdcardTypeDialog == null) {
                    // The array is captured final so the item callback can map the chosen index
                    // back to its label.
                    final String[] idcardTypes = getResources().getStringArray(R.array.idcardType);
                    mIdcardTypeDialog = AlertDialogFactory.createListDialog(getContext(), idcardTypes, new AlertDialogFactory.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int index) {
                            mIdcardTypeDialog.dismiss();
                            // The selected index becomes idcardType, so index 0 of
                            // R.array.idcardType is the type validated as an 18-character number.
                            idcardType = index;
                            mIdcardType.setText(idcardTypes[index]);
                            checkIdCardAndName();
                        }
                    });
                }
                // Calling show only when the dialog is not already showing avoids re-showing it on
                // repeated taps.
                if(mIdcardTypeDialog != null && !mIdcardTypeDialog.isShowing()){
                    mIdcardTypeDialog.show();
                }
                break;
            case R.id.reauth:
                // Switches from the result layout back to the input form and hides the verified
                // and result layouts.
                getContentView().findViewById(R.id.settings_account_rnname_layout).setVisibility(View.VISIBLE);
                getContentView().findViewById(R.id.settings_account_rnname_layout_2).setVisibility(View.GONE);
                getContentView().findViewById(R.id.settings_account_rnname_layout_3).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the shown layout follows whatever UserInfo DataManager holds at
        // that moment.
        update();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews.
        getActivity().unregisterReceiver(mReceiver);
    }

    private void update() {
        // UserInfo is looked up under its class name; if it is absent, no layout is changed. Each
        // case only makes its own layout visible and hides none of the others.
        UserInfo userInfo = (UserInfo) DataManager.getInstance().get(UserInfo.class.getName());
        if (userInfo != null) {
            switch (userInfo.getAuthState()) {
                // State -2 shows the result layout with texts taken from the tags of the result
                // and title views, hides the reauth button, and sets the in-progress status image.
                case -2://认证中
                    getContentView().findViewById(R.id.settings_account_rnname_layout_3).setVisibility(View.VISIBLE);
                    getContentView().findViewById(R.id.reauth).setOnClickListener(this);
                    TextView resultView = (TextView) getContentView().findViewById(R.id.auth_result);
                    resultView.setText(resultView.getTag().toString());
                    TextView titleView = (TextView) getContentView().findViewById(R.id.auth_title);
                    titleView.setText(titleView.getTag().toString());
                    getContentView().findViewById(R.id.reauth).setVisibility(View.GONE);
                    ((ImageView) getContentView().findViewById(R.id.auth_status_image)).setImageResource(R.mipmap.ic_id_auth_ing);
                    break;
                // State -1 shows the result layout with the remark from UserInfo and wires the
                // reauth button, leaving its visibility as the layout sets it.
                case -1:
                    getContentView().findViewById(R.id.settings_account_rnname_layout_3).setVisibility(View.VISIBLE);
                    getContentView().findViewById(R.id.reauth).setOnClickListener(this);
                    TextView resultView2 = (TextView) getContentView().findViewById(R.id.auth_result);
                    resultView2.setText(userInfo.getAuthRemark());
                    break;
                // State 0 shows the input form.
                case 0:
                    getContentView().findViewById(R.id.settings_account_rnname_layout).setVisibility(View.VISIBLE);
                    break;
                // State 1 shows the verified layout filled with the stored name and id number.
                // Values other than -2, -1, 0 and 1 change nothing.
                case 1://已经认证
                    getContentView().findViewById(R.id.settings_account_rnname_layout_2).setVisibility(View.VISIBLE);
                    TextView nameView = (TextView) getContentView().findViewById(R.id.auth_name);
                    nameView.setText(userInfo.getName());
                    TextView idView = (TextView) getContentView().findViewById(R.id.auth_idcard);
                    idView.setText(userInfo.getIdcard());
                    break;
            }
        }
    }

    /**
     * A non-static inner class, so it holds this fragment and can call finish on it.
     */
    public class CloseBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared again even though the IntentFilter already limits delivery to
            // ACTION_CLOSE.
            if (intent != null && intent.getAction().equals(ACTION_CLOSE)) {
                finish();
            }
        }
    }
}
