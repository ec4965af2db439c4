/*
 * Verifies the user before a payment-password reset by asking for the hidden middle of their name,
 * ID card number and mobile number or email. Fixed ends taken from the stored UserInfo and User
 * are shown around each field, and each watcher joins them with the typed text. checkValue enables
 * the button only when every joined value has the stored value's length. A click pushes name,
 * idcard, recevier and TYPE_RESET into DataManager and opens UpdatePaymentPasswordStep2Fragment.
 */
package com.evderio.vip.android.ui.mine;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.User;
import com.evderio.vip.android.beans.UserInfo;
import com.evderio.vip.utils.DataManager;

/**
 * 验证姓名
 * 验证身份证号
 * 验证手机号/邮箱地址
 */
public class UpdatePaymentPasswordStep1Fragment extends ActionBarFragment implements View.OnClickListener {

    private EditText nameView;
    private EditText idcardView;
    private EditText recevierView;

    /**
     * Visible parts of stored values: the name's last character, the ID's first and last
     * characters, and the receiver's first three and last four.
     */
    private String nameSegment;
    private String idcardSegment1;
    private String idcardSegment2;
    private String recevierSegment1;
    private String recevierSegment2;

    private UserInfo userInfo = DataManager.getInstance().getUserInfo();
    private User user = DataManager.getInstance().getUser();
    private Button mBtn;

    private String name = "";
    private String idcard = "";
    private String recevier = "";
    /**
     * 0 for mobile, 1 for email; check sets it, and checkValue uses it to choose which stored
     * receiver length to compare.
     */
    private int method = 0;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_payment_password_step1, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        setTitle(getString(R.string.update_payment_password_title));

        TextView nameSegmentView = (TextView) contentView.findViewById(R.id.name_segment);
        nameSegment = userInfo.getName();
            // Keeps only the last character, which needs a non-empty name. For example, with a
            // three-character name the third is shown and the user types the first two.
            nameSegment = nameSegment.substring(nameSegment.length()-1);
        nameSegmentView.setText(nameSegment);

        nameView = (EditText) contentView.findViewById(R.id.name);
        nameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Typed text is trimmed and the shown last character appended; typing "AB" before
                // "C" gives "ABC".
                name = editable.toString().trim()+nameSegment;
                checkValue();
            }
        });

        // Example: an 18-character ID shows its first and last characters, so the user types the
        // 16 in between.
        idcardSegment1 = userInfo.getIdcard().substring(0,1);
        idcardSegment2 = userInfo.getIdcard().substring(userInfo.getIdcard().length()-1);
        TextView idcardSegment1View = (TextView) contentView.findViewById(R.id.idcard_segment1);
        TextView idcardSegment2View = (TextView) contentView.findViewById(R.id.idcard_segment2);
        idcardSegment1View.setText(idcardSegment1);
        idcardSegment2View.setText(idcardSegment2);
        idcardView = (EditText) contentView.findViewById(R.id.idcard);
        idcardView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                idcard = idcardSegment1+editable.toString().trim()+idcardSegment2;
                checkValue();
            }
        });

        recevierView = (EditText) contentView.findViewById(R.id.verify_value);
        recevierView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The receiver segments are set by check before any typing when a mobile number or
                // email exists.
                recevier = recevierSegment1+editable.toString().trim()+recevierSegment2;
                checkValue();
            }
        });


        final TextView verifyTitleView = (TextView) contentView.findViewById(R.id.verify_title);
        final TextView recevierSegment1View = (TextView) getContentView().findViewById(R.id.verify_value_segment1);
        final TextView recevierSegment2View = (TextView) getContentView().findViewById(R.id.verify_value_segment2);
        RadioGroup rg = (RadioGroup) contentView.findViewById(R.id.varify_method);
        // A stored mobile number takes precedence: its option is selected and email disabled, even
        // if an email also exists.
        if (user.getMobile() != null) {
            check(R.id.radioButton_mobile, verifyTitleView, recevierSegment1View, recevierSegment2View);
            rg.findViewById(R.id.radioButton_email).setEnabled(false);
            // The listener is attached only after this selection, so the explicit check call above
            // is the only handling of the initial choice.
            rg.check(R.id.radioButton_mobile);
        }else if (user.getEmail() != null) {
            check(R.id.radioButton_email, verifyTitleView, recevierSegment1View, recevierSegment2View);
            rg.findViewById(R.id.radioButton_mobile).setEnabled(false);
            rg.check(R.id.radioButton_email);
        }else {
            // Without a mobile number or email no code can be sent, so nothing can be chosen or
            // submitted; mBtn stays null, which checkValue skips.
            rg.findViewById(R.id.radioButton_mobile).setEnabled(false);
            rg.findViewById(R.id.radioButton_email).setEnabled(false);
            contentView.findViewById(R.id.button).setEnabled(false);
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                check(checkedId, verifyTitleView, recevierSegment1View, recevierSegment2View);
            }
        });

    }

    private void check(@IdRes int checkedId, TextView verifyTitleView, TextView recevierSegment1View, TextView recevierSegment2View) {
        if( checkedId== R.id.radioButton_mobile) {
            verifyTitleView.setText("手机号码:");
            method = 0;
            // Example: mobile "13812345678" shows "138" and "5678", leaving four digits to type;
            // the value needs at least four characters here.
            recevierSegment1 = user.getMobile().substring(0,3);
            recevierSegment2 = user.getMobile().substring(user.getMobile().length()-4);
        }else if (checkedId == R.id.radioButton_email) {
            verifyTitleView.setText("电子邮箱:");
            method = 1;
            recevierSegment1 = user.getEmail().substring(0,3);
            recevierSegment2 = user.getEmail().substring(user.getEmail().length()-4);
        }
        recevierSegment1View.setText(recevierSegment1);
        recevierSegment2View.setText(recevierSegment2);
        // The button is looked up and reset only here, so checkValue does nothing until a method
        // is chosen, and switching methods disables it until the next edit.
        mBtn = (Button) contentView.findViewById(R.id.button);
        mBtn.setBackground(getDisableGradientDrawable());
        mBtn.setOnClickListener(this);
        mBtn.setEnabled(false);
    }

    public void checkValue(){
        if (mBtn == null) {
            return;
        }
        mBtn.setEnabled(false);
        mBtn.setBackground(getDisableGradientDrawable());
        // Compares lengths only: each joined value must have as many characters as the stored one.
        // A method other than 0 or 1 passes the third test.
        if(userInfo.getName().length() == name.length()
           && userInfo.getIdcard().length() == idcard.length()
           && (method == 0 ? user.getMobile().length() == recevier.length() : (method != 1 || user.getEmail().length()==recevier.length()))){
            mBtn.setEnabled(true);
            mBtn.setBackgroundResource(R.drawable.selector_button_theme);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button:
                    // The joined values are passed on as typed; only their lengths were checked on
                    // this screen.
                    DataManager.getInstance().push("name", name)
                            .push("idcard", idcard)
                            .push("recevier", recevier)
                            .push(UpdatePaymentPasswordStep2Fragment.TYPE, UpdatePaymentPasswordStep2Fragment.TYPE_RESET);
                    startIntent(new UpdatePaymentPasswordStep2Fragment());
                break;
            default:
        }
    }
}
