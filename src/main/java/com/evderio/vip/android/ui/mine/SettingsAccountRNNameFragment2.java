/*
 * Collects three identity-document photos from the system image picker and submits them, with the
 * name and ID details that SettingsAccountRNNameFragment left in DataManager, as a real-name
 * verification update. Each picked image is read into a byte array and stored in the slot that
 * matches its upload order, and submit is enabled only once all three slots are filled. Submitting
 * runs a chain of four requests driven by requestType: the response handler for each upload
 * records the returned value and calls loadData again for the next step, and the last request
 * sends the user update with the collected upload results. The server can answer that last request
 * by asking for a verification code, which repeats the request from a code dialog. A successful
 * update is saved locally and pushed into DataManager, and this screen then gives way to a new
 * SettingsAccountRNNameFragment.
 */
package com.evderio.vip.android.ui.mine;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.UserInfo;
import com.evderio.vip.android.constants.ReturnArgs;
import com.evderio.vip.android.db.UserService;
import com.evderio.vip.utils.AlertDialogFactory;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.utils.PopupWindowFactory;
import com.evderio.vip.utils.RSA;
import com.evderio.vip.widget.MyActionBar;
import com.evderio.vip.widget.MyEditText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsAccountRNNameFragment2 extends ActionBarFragment implements View.OnClickListener {

    private static final String TAG = SettingsAccountRNNameFragment2.class.getSimpleName();
    /**
     * Picker request codes 1 to 3; onActivityResult maps each one to photo slot 0 to 2 and to that
     * slot's pair of image views.
     */
    private static final int REQUEST_CODE_1 = 1;
    private static final int REQUEST_CODE_2 = REQUEST_CODE_1 + 1;
    private static final int REQUEST_CODE_3 = REQUEST_CODE_1 + 2;

    /**
     * Last view passed to onClick, which disables it there; onActivityResult re-enables it when
     * the picker returns, whether or not an image was picked.
     */
    private View tappedView;
    private PopupWindow mHelpDialog;
    private Button mNextBtn;
    private GradientDrawable disableDrawable;
    private ImageView imageView1, imageView2, imageView3;
    private ImageView imageView11, imageView21, imageView31;

    private AlertDialog mWaitDialog;
    private AlertDialog mVCodeDialog;
    private Button confirmVCode;
    private MyEditText vcodeView;
    /**
     * Read once when the fragment is constructed; its id and userid seed the update sent after the
     * third upload, and on success it is replaced by the user the server returns.
     */
    private UserInfo userInfo = (UserInfo) DataManager.getInstance().get(UserInfo.class.getName());
    /**
     * Current step of the submit chain: 0 to 2 upload the photo in the same datas slot, and 3
     * sends the user update. It is also copied into the Message what, so the response handler
     * knows which step answered.
     */
    private int requestType;
    /**
     * Latest text of the code field, sent with every requestType 3 request; it stays null until
     * the code dialog has been edited.
     */
    private String vcode;
    /**
     * Built after the third upload and kept in this field, so a repeat of requestType 3 from the
     * code dialog resends the same payload with the typed code.
     */
    private UserInfo updateUserInfo;


    /**
     * Photo bytes indexed by slot (0 to 2); it can hold null entries for slots not yet picked,
     * because setBitmapToView pads it.
     */
    private List<byte[]> datas = new ArrayList<>();

    /**
     * Values returned by the three uploads, stored under the keys holder, main and obverse; the
     * map's toString form becomes the user's path field.
     */
    private Map<String, String> idcard_info = new HashMap<>();

    @Override
    public String actionBarRightItemTitle() {
        // Label of the action bar's right item, which opens the sample-photo popup.
        return "样例";
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_settings_rnname2, null, false);
    }

    /**
     * The popup is built once and reused, but its listeners are set again on each show. Both the
     * back item and the upload button only dismiss it, so the user then picks photos on this
     * screen.
     */
    private void createAndShowDialog(View v) {
        if (mHelpDialog == null) {
            mHelpDialog = PopupWindowFactory.createMatchParent(getActivity());
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_mine_settings_rnname_sample, null, false);
            dialogView.setBackgroundColor(Color.WHITE);
            mHelpDialog.setContentView(dialogView);
        }
        View parent = mHelpDialog.getContentView();
        parent.findViewById(R.id.actionbar_left_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHelpDialog.dismiss();
            }
        });
        Button btn = (Button) parent.findViewById(R.id.button);
        btn.setText("立即上传");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHelpDialog.dismiss();
            }
        });
        mHelpDialog.showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    @Override
    public void initViews(final View contentView) {
        super.initViews(contentView);

        setTitle("身份认证 - 上传证件照");
        getMyActionBar().setOnRightItemClickListener(new MyActionBar.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                createAndShowDialog(v);
            }
        });

        final View rightItem = getMyActionBar().getRightItem();
        // Clicking the right item through post shows the sample popup by itself when the screen
        // opens, once initViews has returned and the action bar is in place.
        rightItem.post(new Runnable() {
            @Override
            public void run() {
                rightItem.callOnClick();
            }
        });

        // Each photo slot has two tappable views, the image itself and its add icon, and both of
        // them open the same picker request.
        imageView1 = (ImageView) contentView.findViewById(R.id.id_image_10);
        imageView1.setOnClickListener(this);
        imageView2 = (ImageView) contentView.findViewById(R.id.id_image_20);
        imageView2.setOnClickListener(this);
        imageView3 = (ImageView) contentView.findViewById(R.id.id_image_30);
        imageView3.setOnClickListener(this);
        imageView11 = (ImageView) contentView.findViewById(R.id.id_image_11);
        imageView11.setOnClickListener(this);
        imageView21 = (ImageView) contentView.findViewById(R.id.id_image_21);
        imageView21.setOnClickListener(this);
        imageView31 = (ImageView) contentView.findViewById(R.id.id_image_31);
        imageView31.setOnClickListener(this);


        // Gray rounded fill shown on the submit button while it is disabled; setBitmapToView swaps
        // in the theme selector once all three photos are present.
        disableDrawable = new GradientDrawable();
        disableDrawable.setColor(getResources().getColor(R.color.colorBackground2));
        disableDrawable.setCornerRadius(Common.dpTopx(getContext(), 3));

        // One stroke-only border, shared by the three photo frames.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setStroke(Common.dpTopx(getContext(), 1), getResources().getColor(R.color.colorBackground2));
        contentView.findViewById(R.id.id_image_1).setBackground(drawable);
        contentView.findViewById(R.id.id_image_2).setBackground(drawable);
        contentView.findViewById(R.id.id_image_3).setBackground(drawable);

        mNextBtn = (Button) contentView.findViewById(R.id.button);
        // Submit starts disabled because no photo has been picked yet.
        mNextBtn.setEnabled(false);
        mNextBtn.setText("提交");
        mNextBtn.setOnClickListener(this);
        mNextBtn.setBackground(disableDrawable);
    }

    private void createAndShowVCodeDialog() {
        // A new code dialog is created each time the server asks for verification, and its confirm
        // button stays disabled until six characters are typed.
        mVCodeDialog = AlertDialogFactory.createVCodeDialog(getContext());

        confirmVCode = (Button) mVCodeDialog.findViewById(R.id.confirm_vcode);
        confirmVCode.setOnClickListener(this);
        confirmVCode.setEnabled(false);
        confirmVCode.setText("确定");

        vcodeView = (MyEditText) mVCodeDialog.findViewById(R.id.vcode);
        vcodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // vcode tracks every edit, but confirm is enabled only at exactly six characters;
                // five or seven characters leave it disabled.
                vcode = s.toString();
                if (s.length() == 6) {
                    confirmVCode.setEnabled(true);
                } else {
                    confirmVCode.setEnabled(false);
                }
            }
        });

        MyActionBar myActionBar = (MyActionBar) mVCodeDialog.findViewById(R.id.actionBar);
        myActionBar.setOnLeftItemClickListener(new MyActionBar.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                mVCodeDialog.dismiss();
            }
        });
    }

    private void startChooseImageIntent(int requestCode) {
        // Opens the gallery picker for images; the request code tells onActivityResult which slot
        // the chosen image fills.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        // The tapped view is kept and disabled so it can't be tapped twice while a request or
        // picker is open. onActivityResult re-enables it after the picker, and the submit button
        // is re-enabled once the requestType 3 response arrives or a step fails.
        tappedView = v;
        v.setEnabled(false);
        switch (v.getId()) {
            case R.id.button:
                // Submit always restarts at the first upload, so photos already sent in an earlier
                // failed attempt are uploaded again.
                requestType = 0;
                loadData();
                break;
            case R.id.id_image_10:
            case R.id.id_image_11:
                startChooseImageIntent(REQUEST_CODE_1);
                break;
            case R.id.id_image_20:
            case R.id.id_image_21:
                startChooseImageIntent(REQUEST_CODE_2);
                break;
            case R.id.id_image_30:
            case R.id.id_image_31:
                startChooseImageIntent(REQUEST_CODE_3);
                break;
            case R.id.confirm_vcode:
                // Confirming the code repeats only the final update, using the stored
                // updateUserInfo and the typed vcode. No new wait dialog is shown, because
                // loadData shows it only for requestType 0.
                requestType = 3;
                loadData();
                break;
            default:
                break;
        }
    }

    private void createAndShowWaitDialog() {
        // Created lazily and reused for every chain.
        if (mWaitDialog == null) {
            mWaitDialog = AlertDialogFactory.createWaitDialog(getContext(), "图片上传中，请稍后...");
        }
        if (mWaitDialog != null && !mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
    }

    /**
     * Ends the chain after a failed step: the wait dialog closes and submit can be tapped again,
     * which starts over at upload 0.
     */
    private void stopChain() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
        mNextBtn.setEnabled(true);
    }

    private void loadData() {
        // The wait dialog is shown only when the chain starts. It stays up through all four
        // requests and is dismissed on a successful requestType 3 response or when a step fails.
        if (requestType == 0) {
            createAndShowWaitDialog();
        }
        // The request listener makes the call for the current requestType and wraps the result in
        // a Message for the handler. The response listener then receives that Message and moves
        // the chain on.
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                // requestType is read when the request runs, and the response handler sets it
                // before calling loadData again, so each call works on the next step.
                message.what = requestType;

                try {
                    switch (requestType) {
                        case 0:
                        case 1:
                        case 2:
                            // Steps 0 to 2 each upload datas.get(requestType), so slot 0 goes
                            // first and its result is stored as holder, then slot 1 as main and
                            // slot 2 as obverse. The file name is the current time in milliseconds
                            // followed by .jpg.
                            message.obj = getWebServiceAuthorization().uploadIdCardPhoto("YOUR_APP_KEY",
                                    userid,
                                    System.currentTimeMillis() + ".jpg",
                                    new ByteArrayInputStream(datas.get(requestType)));
                            break;
                        case 3:
                            message.obj = getWebServiceAuthorization().updateUserInfoForRNName("YOUR_APP_KEY",
                                    JSONUtils.toJson(updateUserInfo),
                                    vcode);
                            break;
                    }
                } catch (Exception e) {
                    // With what set to -1, the response ends the chain and shows the exception.
                    message.what = -1;
                    message.obj = e;
                }

                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                // Messages without an obj are not handled at all.
                if (msg != null && msg.obj != null) {
                    Log.i(TAG, "" + msg.obj);
                    com.evderio.vip.utils.Message message;
                    switch (msg.what) {
                        case -1:
                            stopChain();
                            catchException(msg.obj);
                            break;
                        case 0:
                            message = getMessage(msg.obj.toString());
                            // Any state other than 1 ends the chain and shows the error. The
                            // uploaded photo's returned value is recorded under its key before the
                            // next upload starts.
                            if (message.getState() == 1) {
                                requestType = 1;
                                idcard_info.put("holder", String.valueOf(message.getData()));
                                loadData();
                            } else {
                                stopChain();
                                doForbidden(message.getError());
                            }
                            break;
                        case 1:
                            message = getMessage(msg.obj.toString());
                            if (message.getState() == 1) {
                                requestType = 2;
                                idcard_info.put("main", String.valueOf(message.getData()));
                                loadData();
                            } else {
                                stopChain();
                                doForbidden(message.getError());
                            }
                            break;
                        case 2:
                            message = getMessage(msg.obj.toString());
                            if (message.getState() == 1) {
                                requestType = 3;
                                idcard_info.put("obverse", String.valueOf(message.getData()));

                                if (userInfo != null) {
                                    //修改
                                    updateUserInfo = new UserInfo();
                                    updateUserInfo.setId(userInfo.getId());
                                    updateUserInfo.setUserid(userInfo.getUserid());
                                    updateUserInfo.setNameWithNoHide((String) DataManager.getInstance().get(SettingsAccountRNNameFragment.NAME));
                                    updateUserInfo.setIdcardWithNoHide((String) DataManager.getInstance().get(SettingsAccountRNNameFragment.IDCARD));
                                    // path takes the map's toString form, such as {holder=x,
                                    // main=y, obverse=z}, with keys in HashMap iteration order
                                    // rather than insertion order.
                                    updateUserInfo.setPath(idcard_info.toString());
                                    updateUserInfo.setIdcardType((Integer) DataManager.getInstance().get(SettingsAccountRNNameFragment.IDCARD_TYPE));
                                    try {
                                        updateUserInfo.setAuthRemark(getEncryptPublicKey((String) DataManager.getInstance().get(SettingsAccountRNNameFragment.PAYPASSWD)));
                                    } catch (RSA.RSAException e) {
                                        e.printStackTrace();
                                    }
                                    loadData();
                                }
                            } else {
                                stopChain();
                                doForbidden(message.getError());
                            }
                            break;
                        case 3:
                            message = getMessage(msg.obj.toString());
                            if (message != null) {
                                // Submit is re-enabled for any parsed step 3 reply, whether it
                                // succeeded or not.
                                mNextBtn.setEnabled(true);
                                if (message.getState() == 1) {
                                    if (mWaitDialog != null && mWaitDialog.isShowing()) {
                                        mWaitDialog.dismiss();
                                    }
                                    // A successful reply whose data equals the VERIFICATION marker
                                    // means a code is needed; the code dialog opens, and
                                    // confirming it sends requestType 3 again.
                                    if (message.getData().equals(ReturnArgs.VERIFICATION.toString())) {
                                        createAndShowVCodeDialog();
                                    } else {
                                        // The data is converted to JSON and back to get a
                                        // UserInfo. The result is written to the local store and
                                        // pushed into DataManager, so later reads of UserInfo from
                                        // DataManager get the updated user.
                                        userInfo = JSONUtils.toBean(JSONUtils.toJson(message.getData()), UserInfo.class);

                                        final UserService userService = UserService.getInstance(getContext());
                                        try {
                                            userService.update(userInfo);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        DataManager.getInstance().push(UserInfo.class.getName(), userInfo);

                                        //关闭实名认证首页
                                        Intent intent = new Intent();
                                        // The broadcast is sent before the new
                                        // SettingsAccountRNNameFragment is started and this
                                        // fragment finishes.
                                        intent.setAction(SettingsAccountRNNameFragment.ACTION_CLOSE);
                                        getActivity().sendBroadcast(intent);

                                        startIntent(new SettingsAccountRNNameFragment());
                                        finish();
                                    }
                                } else {
                                    stopChain();
                                    doForbidden(message.getError());
                                }
                            }
                            break;
                    }
                }
            }
        });
    }


    /**
     * Divides by 1,048,576, rounded up to two decimals, and uses MB only above 1, otherwise KB.
     * For 1,500,000 bytes that is 1.4305…, rounded up to 1.44, giving 1.44MB; exactly 1,048,576
     * bytes gives 1.0, which is not above 1, so the result is 1024.0KB.
     */
    public static String bytes2kb(long bytes) {
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP).floatValue();
        if (returnValue > 1)
            return (returnValue + "MB");
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP).floatValue();
        return (returnValue + "KB");
    }


    private void setBitmapToView(ImageView imageView, ImageView addIconView, Uri uri, int slot) {
        ContentResolver resolver = getContext().getContentResolver();

        // 将Bitmap设定到ImageView
        Bitmap bmp = null;
        try {

            // The whole image is copied into memory in 1024-byte reads, so its size can be checked
            // and the bytes kept for upload.
            InputStream inputStream = resolver.openInputStream(uri);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int len;
            while ((len = inputStream.read(bytes)) != -1) {
                baos.write(bytes, 0, len);
            }

            Log.i(TAG, "toByteArray:" + baos.toByteArray().length);
            // The limit is 2 * 1024 * 1024 = 2,097,152 bytes. A larger image is rejected with its
            // size shown through bytes2kb, and the slot keeps whatever it held before.
            if (baos.toByteArray().length > 1024 * 1024 * 2) {
                alert("您选择的照片实际大小为：" + bytes2kb(baos.toByteArray().length) + "，已超过2M(2048KB)！");
                return;
            }

            // each photo keeps its own slot, whatever order they are picked in
            while (datas.size() <= slot) {
                // For example, picking the third photo first into an empty list adds three nulls
                // and then fills index 2, leaving indexes 0 and 1 null.
                datas.add(null);
            }
            datas.set(slot, baos.toByteArray());

            // If decoding fails, bmp stays null, so the preview and the add icon are left
            // unchanged while the bytes are still stored.
            bmp = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, datas.get(slot).length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (bmp != null) {
            imageView.setImageBitmap(bmp);
            addIconView.setVisibility(View.GONE);
        }

        // Submit becomes active only when all three slots hold bytes. This check also runs after a
        // failed read, so bytes stored by an earlier pick still count.
        if (datas.size() == 3 && !datas.contains(null)) {
            mNextBtn.setEnabled(true);
            mNextBtn.setBackgroundResource(R.drawable.selector_button_theme);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tapped view is re-enabled before the result is checked, so a cancelled pick still
        // leaves it usable.
        if (tappedView != null) {
            tappedView.setEnabled(true);
        }
        // When the picker returns no data, as when it is cancelled, nothing is stored.
        if (data != null && data.getData() != null) {
            switch (requestCode) {
                case REQUEST_CODE_1:
                    setBitmapToView(imageView1, imageView11, data.getData(), 0);
                    break;
                case REQUEST_CODE_2:
                    setBitmapToView(imageView2, imageView21, data.getData(), 1);
                    break;
                case REQUEST_CODE_3:
                    setBitmapToView(imageView3, imageView31, data.getData(), 2);
                    break;
            }
        }
    }

}
