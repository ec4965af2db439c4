/*
 * Builds the home page from three server requests: yesterday's bonus, the ad list and the button
 * list. initViews first shows what was kept from the last run, the bonus from a cache file and the
 * ads and buttons from user.db, then starts the three requests. Each request tags its Message with
 * its request code, so the shared response handler knows how to parse the data, save it and redraw
 * the matching section. Tapping the bonus panel opens the bonus history; tapping an ad or button
 * hands that item's url to MyAgentViewFragment through DataManager.
 */
package com.evderio.vip.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.Bonus;
import com.evderio.vip.android.beans.HomeAdvertisement;
import com.evderio.vip.android.beans.HomeAdvertisements;
import com.evderio.vip.android.beans.HomeButtonItem;
import com.evderio.vip.android.db.UserService;
import com.evderio.vip.android.ui.history.DailyBonusHistoryFragment;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.FileUtils;
import com.evderio.vip.utils.JSONUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.jalvovel.android.orm.Condition;

/**
 * 首页：昨日共享豆（存入 DailyBonusHistoryFragment 读取的缓存文件）、首页按钮和广告。
 * 按钮和广告先显示 user.db 中上次保存的，再以服务器的 Android 配置更新。
 */
public class MainPageFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * These request codes travel in Message.what; -1 marks a failed request, so none of them may
     * be -1.
     */
    private static final int BONUS = 1, ADS = 2, BUTTONS = 3;

    /**
     * The name is derived from the class name, so renaming or moving this class changes the file
     * name and the previously cached bonus is no longer found.
     */
    private final String fileName = MainPageFragment.class.getName() + ".bonus.dat";

    @Override
    public boolean showActionBarLeftItem() {
        return false;
    }

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public boolean titleTextAlignmentCenter() {
        return true;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("首页");
        return inflater.inflate(R.layout.fragment_main_page, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        contentView.findViewById(R.id.main_bonus_panel).setOnClickListener(this);
        // If the cache yields null, showBonus leaves the bonus text as the layout set it.
        showBonus((Bonus) FileUtils.getInstance().getObjectFromCacheFile(fileName));
        UserService userService = UserService.getInstance(getContext());
        // Both selects share one try, so if reading the ads throws, the cached buttons are not
        // shown either; the server requests below still run.
        try {
            showItems(R.id.main_ads, userService.select(HomeAdvertisement.class, null));
            showItems(R.id.main_buttons, userService.select(HomeButtonItem.class, null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadData(BONUS);
        loadData(ADS);
        loadData(BUTTONS);
    }

    private void showBonus(Bonus bonus) {
        if (bonus != null && bonus.getBonus() != null) {
            TextView bonusView = (TextView) getContentView().findViewById(R.id.main_bonus);
            // Two decimals in the default locale; e.g. 3.456 is shown as 3.46.
            bonusView.setText(String.format("%.2f", bonus.getBonus()));
        }
    }

    /**
     * One view per ad (full width) or per button (an equal share of the row), with its image; a tap
     * opens its url.
     */
    private void showItems(int containerId, List<?> items) {
        LinearLayout container = (LinearLayout) getContentView().findViewById(containerId);
        // Clearing first makes a fresh server list replace the cached items shown from user.db
        // instead of being added after them.
        container.removeAllViews();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_launcher).showImageOnFail(R.mipmap.ic_launcher).build();
        for (Object item : items) {
            String title, image, url;
            // Anything that is not a HomeAdvertisement is cast to HomeButtonItem, so only those
            // two types may be passed in; any other type throws ClassCastException.
            if (item instanceof HomeAdvertisement) {
                HomeAdvertisement ad = (HomeAdvertisement) item;
                title = ad.getTitle();
                image = ad.getImage();
                url = ad.getUrl();
            } else {
                HomeButtonItem button = (HomeButtonItem) item;
                title = button.getTitle();
                image = button.getIcon();
                url = button.getUrl();
            }
            View view = getLayoutInflater().inflate(R.layout.main_page_item, container, false);
            // Width 0 with weight 1 splits the row evenly, so four buttons get a quarter each; ads
            // keep the width set in main_page_item.
            if (containerId == R.id.main_buttons) {
                view.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            ((TextView) view.findViewById(R.id.main_item_title)).setText(title);
            ImageLoader.getInstance().displayImage(image, (ImageView) view.findViewById(R.id.main_item_image), options);
            // The url travels in the tag; onClick ignores views whose tag is null, so tapping an
            // item without a url does nothing.
            view.setTag(url);
            view.setOnClickListener(this);
            container.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_bonus_panel) {
            startIntent(new DailyBonusHistoryFragment());
        } else if (v.getTag() != null) {
            DataManager.getInstance().push(MyAgentViewFragment.URL, v.getTag());
            startIntent(new MyAgentViewFragment());
        }
    }

    private void loadData(final int requestType) {
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                // what is set before the call so a successful response is routed by its request
                // code; the catch replaces it with -1 and puts the exception in obj.
                message.what = requestType;
                try {
                    switch (requestType) {
                        case BONUS:
                            message.obj = getWebServiceHistory().yestdayBonus("YOUR_APP_KEY");
                            break;
                        case ADS:
                            message.obj = getWebServiceAuthorization().getHomeadsConfigForAndroid("YOUR_APP_KEY");
                            break;
                        case BUTTONS:
                            message.obj = getWebServiceAuthorization().getHomeIconsConfigForAndroid("YOUR_APP_KEY");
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
                // A response with no result is dropped, as is one that arrives after the page's
                // view is gone.
                if (msg == null || msg.obj == null || getContentView() == null) return;
                if (msg.what == -1) {
                    catchException(msg.obj);
                    return;
                }
                com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                if (message == null) return;
                if (message.getState() != com.evderio.vip.utils.Message.SUCCESS) {
                    doForbidden(message.getError());
                    return;
                }
                // The data part is turned back into JSON text so it can be bound to the concrete
                // type chosen below.
                String data = JSONUtils.toJson(message.getData());
                UserService userService = UserService.getInstance(getContext());
                try {
                    switch (msg.what) {
                        case BONUS:
                            Bonus bonus = JSONUtils.toBean(data, Bonus.class);
                            // The bonus is saved before it is shown, so DailyBonusHistoryFragment
                            // and the next start of this page can read it.
                            FileUtils.getInstance().saveObjectToCacheFile(fileName, bonus);
                            showBonus(bonus);
                            break;
                        case ADS:
                            HomeAdvertisements ads = JSONUtils.toBean(data, HomeAdvertisements.class);
                            // Stored rows are replaced only when the server sent a list: every
                            // HomeAdvertisement row is deleted, the new ones are inserted, then
                            // the section is drawn. If the list is missing, the cached ads stay.
                            if (ads != null && ads.getHomeAdvertisements() != null) {
                                userService.delete(new Condition(HomeAdvertisement.class));
                                for (HomeAdvertisement ad : ads.getHomeAdvertisements()) {
                                    // If an insert throws, the catch below ends the loop, so only
                                    // the rows inserted so far remain and the section is not
                                    // redrawn.
                                    userService.insert(ad);
                                }
                                showItems(R.id.main_ads, ads.getHomeAdvertisements());
                            }
                            break;
                        case BUTTONS:
                            // Buttons arrive as a bare JSON array, unlike ads, which arrive
                            // wrapped in HomeAdvertisements.
                            List<HomeButtonItem> buttons = JSONUtils.toList(data, new TypeReference<List<HomeButtonItem>>() { });
                            if (buttons != null) {
                                userService.delete(new Condition(HomeButtonItem.class));
                                for (HomeButtonItem button : buttons) {
                                    userService.insert(button);
                                }
                                showItems(R.id.main_buttons, buttons);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
