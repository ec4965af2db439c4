/*
 * Shows the app name with the installed version name and a "check for updates" row. The row's
 * notice icon appears when the cached updatable.dat object reports an available update. Tapping
 * the row asks UpdateManager to check and show its dialog.
 */
package com.evderio.vip.android.ui.mine;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.Updatable;
import com.evderio.vip.utils.FileUtils;
import com.evderio.vip.utils.UpdateManager;

/**
 * 关于：版本号和检查更新
 */
public class SettingsAboutFragment extends ActionBarFragment implements View.OnClickListener {

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("关于");
        return inflater.inflate(R.layout.fragment_mine_settings_about, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        // Stays empty if the package lookup fails, and the label then shows only the app name
        // followed by a space.
        String version = "";
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) contentView.findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " " + version);

        // An empty value keeps the row's right-hand text blank instead of "not set".
        View updateView = ProfileFragment.setRow(contentView.findViewById(R.id.about_update), "检查更新", "");
        updateView.setOnClickListener(this);
        Updatable updatable = (Updatable) FileUtils.getInstance().getObjectFromCacheFile("updatable.dat");
        if (updatable != null && updatable.isUpdatable()) {
            updateView.findViewById(R.id.noticeImageView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is set on the row returned for about_update, so that id is what arrives
        // here.
        if (v.getId() == R.id.about_update) {
            new UpdateManager(getActivity()).checkUpdateAndTipDialog();
        }
    }
}
