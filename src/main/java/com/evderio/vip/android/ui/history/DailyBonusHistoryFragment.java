/*
 * Shows a locally cached bonus total at the top, then fetches the daily bonus history and draws
 * one row per day under it. loadData sends the request off the UI thread through runOnUiThread and
 * hands the reply to appendData, which turns each row into a bar. The bar's length is the day's
 * bonus times the screen width. That width is read in onStart, so a bar built while it is still 0
 * gets no length.
 */
package com.evderio.vip.android.ui.history;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.Bonus;
import com.evderio.vip.android.beans.DataGrid;
import com.evderio.vip.android.beans.HistUserBonus;
import com.evderio.vip.android.ui.MainPageFragment;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.FileUtils;
import com.evderio.vip.utils.JSONUtils;

import java.util.List;
import java.util.Map;

public class DailyBonusHistoryFragment extends ActionBarFragment {

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_daily_bonus, null, false);
    }

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    int width = 0;
    /**
     * The cache file name is built from MainPageFragment's class name, so this reads the same file
     * as any code that builds the name the same way; a missing or unreadable file leaves the total
     * text untouched.
     */
    private final String fileName = MainPageFragment.class.getName() + ".bonus.dat";

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        setTitle("最近一月每日的共享豆");
        Bonus bonus = (Bonus) FileUtils.getInstance().getObjectFromCacheFile(fileName);
        TextView dailyBonus = (TextView) contentView.findViewById(R.id.daily_bonus);
        if (bonus != null) {
            // Anything under 0.01 would print as "0.00" with two decimals (0.004 gives "0.00"), so
            // a fixed text is shown instead of a zero.
            if (bonus.getBonus().floatValue() >= 0.01) {
                dailyBonus.setText(String.format("%.2f", bonus.getBonus()));
            } else {
                dailyBonus.setText("主人别急");
            }
        }
        loadData();
    }

    private void loadData() {
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                try {
                    // On success the raw reply goes out with what 1; any thrown exception is sent
                    // instead with what -1.
                    message.obj = getWebServiceHistory().dailyBonus("YOUR_APP_KEY", 1, 30);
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
                    // Only what 1 is handled, so a failed request, or a reply with no body, leaves
                    // the list empty with nothing shown.
                    switch (msg.what) {
                        case 1:
                            com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                            DataGrid dg = JSONUtils.toBean(JSONUtils.toJson(message.getData()), DataGrid.class);
                            appendData(dg);
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        width = getResources().getDisplayMetrics().widthPixels;
    }

    private void appendData(DataGrid dg) {
        if (dg != null) {
            List<Map<String, Object>> datas = dg.getRows();
            if (datas != null) {
                LinearLayout container = (LinearLayout) getContentView().findViewById(R.id.daily_bonus_data);
                // A spacer goes before the first row and after each row, so n rows give n + 1
                // spacers.
                container.addView(getLineView());
                for (int i = 0; i < datas.size(); i++) {
                    Map<String, Object> data = datas.get(i);
                    if (data != null) {
                        // Each row map goes through JSON into a HistUserBonus, and rows that are
                        // null or fail to convert are skipped with no spacer.
                        HistUserBonus hub = JSONUtils.toBean(JSONUtils.toJson(data), HistUserBonus.class);
                        if (hub != null) {
                            View view = getLayoutInflater().inflate(R.layout.fragment_daily_bonus_item, null, false);
                            View leftView = view.findViewById(R.id.daily_bonus_item_left);
                            TextView timeView = (TextView) leftView.findViewById(R.id.daily_bonus_item_left_time);
                            timeView.setText(DASHED_DATE_FORMAT.format(hub.getRecdate()));
                            TextView bonusView = (TextView) leftView.findViewById(R.id.daily_bonus_item_left_bonus);
                            bonusView.setText(String.format("%.2f", hub.getBonus().floatValue()));

                            View bgView = view.findViewById(R.id.daily_bonus_item_bg);
                            FrameLayout.LayoutParams bgParams = (FrameLayout.LayoutParams) bgView.getLayoutParams();
                            // The bar length is a share of the screen width. With a 1080 px screen
                            // and a bonus of 0.5 the bar is 540 px, and a bonus above 1 makes it
                            // wider than the screen.
                            bgParams.width = (int) (width * hub.getBonus());
                            bgView.setLayoutParams(bgParams);
                            // The date label turns white only when its measured width is greater
                            // than the bar length.
                            if (timeView.getMeasuredWidth() > bgParams.width) {
                                timeView.setTextColor(Color.WHITE);
                            }
                            container.addView(view);
                            container.addView(getLineView());
                        }
                    }
                }
            }
        }
    }

    private View getLineView() {
        View v = new View(getContext());
        // The spacer is as wide as its parent and 10 dp tall.
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Common.dpTopx(getContext(), 10F)));
        return v;
    }
}
