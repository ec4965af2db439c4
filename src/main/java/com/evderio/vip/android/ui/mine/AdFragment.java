/*
 * Lets the user view and change the title and URL of their advertisement. loadData serves both
 * requests: requestType picks a fetch (0) or a save (1), and the reply comes back on the UI thread
 * through the same response handler. initViews fetches the current record to fill the two fields.
 * A click submits only when the fields differ from the held record, and it switches requestType to
 * save.
 */
package com.evderio.vip.android.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.UserAdvertisement;
import com.evderio.vip.utils.JSONUtils;

public class AdFragment extends ActionBarFragment implements View.OnClickListener {

    private static final String TAG = AdFragment.class.getSimpleName();

    private EditText mTitle;
    private EditText mURL;
    private Button mButton;
    /**
     * The last record loaded or submitted, or null when none is held; onClick compares the fields
     * against it.
     */
    private UserAdvertisement userAdvertisement;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("广告管理");
        return inflater.inflate(R.layout.fragment_mine_ad, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        mTitle = (EditText) contentView.findViewById(R.id.mine_ad_title);
        mURL = (EditText) contentView.findViewById(R.id.mine_ad_url);
        mButton = (Button) contentView.findViewById(R.id.button);
        mButton.setText("提交");
        mButton.setOnClickListener(this);
        loadData();
    }

    /**
     * Starts at 0, so the loadData call from initViews fetches. onClick sets it to 1 and nothing
     * sets it back, so every later call saves.
     */
    private int requestType;


    private void loadData() {
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                // what is set to the request type before the call, so the response switch knows
                // which request replied; a thrown exception overwrites it with -1.
                message.what = requestType;
                try {
                    switch (requestType) {
                        case 0://get
                            message.obj = getWebServiceAuthorization().getUserAdvertisement("YOUR_APP_KEY", userid);
                            break;
                        case 1://save
                            // The whole held record is sent as JSON, with the fields already
                            // copied in by onClick.
                            message.obj = getWebServiceAuthorization().saveUserAdvertisement("YOUR_APP_KEY", userid, JSONUtils.toJson(userAdvertisement));
                            break;
                    }
                } catch (Exception e) {
                    message.what = -1;
                    message.obj = e;
                }
                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                // A failed save, thrown (-1) or refused, brings the button back and forgets the
                // values it sent, so the same values can be sent again.
                if (msg.what != -1) {
                    Log.i(TAG, msg.obj.toString());
                    switch (msg.what) {
                        case 0:
                            com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                            // When the server has no record the conversion yields null, and a
                            // blank record is held instead. Comparing empty fields against it then
                            // counts as unchanged, so a click does nothing until something is
                            // typed.
                            userAdvertisement = JSONUtils.toBean(JSONUtils.toJson(message.getData()), UserAdvertisement.class);
                            if (userAdvertisement == null) {
                                // Returns a spacer view used to keep the bonus rows apart.
                                userAdvertisement = new UserAdvertisement();
                                userAdvertisement.setUrl("");
                                userAdvertisement.setTitle("");
                                userAdvertisement.setUserid(userid);
                            }
                            mTitle.setText(userAdvertisement.getTitle());
                            mURL.setText(userAdvertisement.getUrl());
                            break;
                        case 1:
                            message = getMessage(msg.obj.toString());
                            // A save is accepted only if responseSuccess accepts the reply; the
                            // screen then shows a notice and closes.
                            if (responseSuccess(message)) {
                                alert("提交成功");
                                finish();
                            } else {
                                mButton.setEnabled(true);
                                userAdvertisement = null;
                                doForbidden(message.getError());
                            }
                            break;
                    }
                } else {
                    mButton.setEnabled(true);
                    userAdvertisement = null;
                    catchException(msg.obj);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                // Only submits when no record is held (none loaded, or the last save failed) or the
                // title or URL differs from the last loaded or submitted values.
                if (userAdvertisement == null || !mTitle.getText().toString().equals(userAdvertisement.getTitle()) || !mURL.getText().toString().equals(userAdvertisement.getUrl())) {
                    // With no record held, a new one is started for this user before the typed
                    // values go into it.
                    if (userAdvertisement == null) {
                        userAdvertisement = new UserAdvertisement();
                        userAdvertisement.setUserid(userid);
                    }
                    userAdvertisement.setTitle(mTitle.getText().toString());
                    userAdvertisement.setUrl(mURL.getText().toString());
                    // The button stays disabled until the save's reply arrives, so repeated taps
                    // can't send overlapping saves.
                    mButton.setEnabled(false);
                    requestType = 1;
                    loadData();
                }
                break;
        }
    }
}
