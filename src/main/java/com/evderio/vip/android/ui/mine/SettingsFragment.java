/*
 * Builds the main settings screen and handles taps on its entries. initViews labels seven rows
 * from one comma-separated string resource, shows the masked email or mobile and the cache size,
 * and shows an update marker read from a cached file. onClick opens sub-screens, the cache-clear
 * confirmation or the account dialog. Logging out takes two steps: loadData asks the web service
 * to log out, and only a successful reply leads to logout, which deletes the local user row,
 * clears DataManager, broadcasts a close action and opens the login screen.
 */
package com.evderio.vip.android.ui.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.LoginActivity;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.beans.Updatable;
import com.evderio.vip.android.beans.User;
import com.evderio.vip.android.db.UserService;
import com.evderio.vip.utils.AlertDialogFactory;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.FileUtils;

import java.io.File;
import java.math.BigDecimal;

import org.jalvovel.android.orm.Condition;

public class SettingsFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * Order must match mine_settings_button_title, because the title at index i goes to ids[i];
     * that resource needs at least seven comma-separated parts.
     */
    private static final int[] ids = new int[]{
            R.id.settings_account_info, R.id.settings_account, R.id.settings_bind_devices, R.id.settings_mobile, R.id.settings_login_password, R.id.settings_space, R.id.settings_about
    };
    private Button button;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("设置");
        return inflater.inflate(R.layout.fragment_mine_settings, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);

        String[] titles = getString(R.string.mine_settings_button_title).split(",");
        for(int i=0;i<ids.length;i++){
            View view = contentView.findViewById(ids[i]);
            TextView titleView = (TextView) view.findViewById(R.id.title_textView);
            titleView.setText(titles[i]);
            view.setOnClickListener(this);
        }

        View mobileItemView = contentView.findViewById(R.id.settings_mobile);
        TextView mobileView = (TextView) mobileItemView.findViewById(R.id.textView2);

        // Runs before the mobile block, which overwrites this value text when a mobile number is
        // also present, while the title set here stays.
        if(user != null && user.getEmail() != null){
            mobileView.setText(Common.getHideEmail(user.getEmail()));
            mobileView.setTextColor(Color.GRAY);
            TextView textView = (TextView) mobileItemView.findViewById(R.id.title_textView);
            textView.setText("邮箱");
        }

        if(user != null && user.getMobile() != null){
            mobileView.setText(Common.getHideMobile(user.getMobile()));
            mobileView.setTextColor(Color.GRAY);
        }

        View spaceView = contentView.findViewById(R.id.settings_space);
        TextView cache = (TextView) spaceView.findViewById(R.id.textView2);
        cache.setVisibility(View.VISIBLE);
        // Sums file.length() over the direct children of the app's cache directory; listFiles
        // returns null when it cannot list, and size then stays 0.
        long size = 0;
        File cacheDir = getContext().getCacheDir();
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.length();
            }
        }
        cache.setText(bytes2kb(size));

        button = (Button) contentView.findViewById(R.id.button);
        button.setOnClickListener(this);
        button.setText("退出登录");

        // The update marker comes from an object stored in the cache file "updatable.dat".
        Updatable updatable = (Updatable) FileUtils.getInstance().getObjectFromCacheFile("updatable.dat");
        if (updatable != null && updatable.isUpdatable()) {
            View aboutView = contentView.findViewById(R.id.settings_about);
            aboutView.findViewById(R.id.noticeImageView).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Divides by 1048576 to two decimals, rounding up, and uses MB only when the result is above
     * 1, else KB. For example, 3000000 gives 2.87MB, 500 gives 0.49KB, 0 gives 0.0KB, and exactly
     * 1048576 gives 1.00, which is not above 1, so it shows 1024.0KB.
     */
    public static String bytes2kb(long bytes) {
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        if (returnValue > 1)
            return (returnValue + "MB");
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        return (returnValue + "KB");
    }

    private AlertDialog mClearDialog;

    /**
     * Deletes each direct child of the cache directory. File.delete returns false and keeps a
     * non-empty directory. The row then shows 0.0KB without measuring again.
     */
    private void clearCache() {
        File cacheDir = getContext().getCacheDir();
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
        View spaceView = contentView.findViewById(R.id.settings_space);
        // Disabling the row stops further taps on it for this screen instance.
        spaceView.setEnabled(false);
        TextView cache = (TextView) spaceView.findViewById(R.id.textView2);
        cache.setVisibility(View.VISIBLE);
        cache.setText(bytes2kb(0));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                // Built on first tap. Its listener dismisses the dialog before acting, so it is
                // already closed when the account screen opens or the logout request starts.
                if(mDialog == null){
                    mDialog = AlertDialogFactory.createListDialog(getContext(), new String[]{"切换登录账号", "退出登录"}, new AlertDialogFactory.OnItemClickListener(){
                        @Override
                        public void onItemClick(View v, int index) {
                            mDialog.dismiss();
                            if(index == 0){
                                // 切换登录账号
                                Intent intent = new Intent();
                                intent.setClassName(getActivity(), SubActivity.class.getName());
                                intent.putExtra("FRAGMENT_", new LoginAccountFragment());
                                startActivity(intent);
                            }else if(index == 1){
                                // 退出登录
                                loadData();
                            }
                        }
                    });
                }
                if (mDialog != null && !mDialog.isShowing()) {
                    mDialog.show();
                }
                break;
            case R.id.settings_account_info:
                startIntent(new ProfileFragment());
                break;
            case R.id.settings_account:
                startIntent(new SettingsAccountFragment());
                break;
            case R.id.settings_bind_devices:
                startIntent(new SettingsDeviceFragment());
                break;
            case R.id.settings_login_password:
                startIntent(new UpdatePasswordFragment());
                break;
            case R.id.settings_space:
                if (mClearDialog == null) {
                    // Only index 1 clears the cache; any other index just closes the dialog.
                    mClearDialog = AlertDialogFactory.createAlertDialog(getContext(), "清除本地缓存", "是否要清空本地缓存？", "否", "是", new AlertDialogFactory.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int index) {
                            mClearDialog.dismiss();
                            if (index == 1) {
                                clearCache();
                            }
                        }
                    });
                }
                if (mClearDialog != null && !mClearDialog.isShowing()) {
                    mClearDialog.show();
                }
                break;
            case R.id.settings_about:
                startIntent(new SettingsAboutFragment());
                break;
        }
    }

    /**
     * Deletes the user row by id, then reads it back and navigates only when the read finds
     * nothing; DataManager is cleared either way. An exception is printed and the screen stays
     * open.
     */
    private void logout() {
        UserService userService = UserService.getInstance(getContext());
        try {
            userService.delete(new Condition(User.class).eq("id", userid));
            User user = userService.selectOne(User.class, new Condition(User.class).eq("id", userid));
            DataManager.getInstance().clear();
            if (user == null) {
                Intent closeIntent = new Intent();
                // The close action goes out before the login screen starts, so a receiver
                // registered for it can close its screen first.
                closeIntent.setAction("com.evderio.vip.android.activity.main.close");
                getActivity().sendBroadcast(closeIntent);
                Intent intent = new Intent();
                intent.setClassName(getActivity(), LoginActivity.class.getName());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * List dialog for switching account or logging out, created on the first tap of the button.
     */
    private AlertDialog mDialog;

    private void loadData() {
        //请求网络退出登录，请求成功后清空数据并打开登录界面。退出登录时需要清空所有用户数据。
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                try {
                    message.obj = getWebServiceAuthorization().logout("7009c4cd1a6e4ef88b8235b003ab11b6", userid);
                    message.what = 1;
                } catch (Exception e) {
                    message.what = -1;
                    message.obj = e;
                }
                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                if (msg != null && msg.obj != null) {
                    if (msg.what == 1) {
                        com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                        // A null parsed message produces neither logout nor an alert.
                        if (message != null) {
                            if (responseSuccess(message)) {
                                logout();
                            } else {
                                alert(message.getError());
                            }
                        }
                    }
                }
            }
        });
    }
}
