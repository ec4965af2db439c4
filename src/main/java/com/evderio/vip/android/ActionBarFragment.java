/*
 * Wraps each subclass's content in a shared layout with a configurable action bar, and supplies
 * helpers the subclasses reuse. onCreateView inflates the frame (opaque or translucent), reads the
 * overridable hook methods to set up the title, left item and right item, then calls onAppendView
 * and initViews and places the returned view into fragment_container. The user and user info come
 * from the DataManager cache at construction, or from the local database in onCreateView if the
 * cache had none. The helpers cover server message checks, two reusable dialogs, Hessian
 * web-service proxies from a lazily configured shared factory, row-filling view helpers, and a
 * "403 Forbidden" path that logs the user out and opens the login screen.
 */
package com.evderio.vip.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synetec.evderio.webservice.PushMessage;
import com.synetec.evderio.webservice.authz.Authorization;
import com.synetec.evderio.webservice.history.HistBonus;
import com.synetec.evderio.webservice.security.VerifyCode;
import com.synetec.evderio.webservice.store.Goods;
import com.synetec.evderio.webservice.transaction.Agent;
import com.synetec.evderio.webservice.transaction.ExTransaction;
import com.synetec.evderio.webservice.transaction.WalletTransaction;
import com.synetec.evderio.webservice.transaction.YjTransaction;
import com.evderio.vip.android.activity.LoginActivity;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.beans.User;
import com.evderio.vip.android.beans.UserInfo;
import com.evderio.vip.android.db.UserService;
import com.evderio.vip.android.ui.mine.UpdatePaymentPasswordStep1Fragment;
import com.evderio.vip.utils.AlertDialogFactory;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.HessianProxyEnhanceFactory;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.utils.Message;
import com.evderio.vip.utils.RSA;
import com.evderio.vip.widget.MyActionBar;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.jalvovel.android.bkloader.ThreadUtils;
import org.jalvovel.android.orm.Condition;

/**
 * 所有拥有一个统一的标题栏的Fragment
 */
public abstract class ActionBarFragment extends BaseFragment {

    /**
     * Compared with Message.getData() using exact, case-sensitive equality.
     */
    public static final String HTTP_RESPONSE_SUCCESS = "SUCCESS";

    /**
     * Full timestamp on a 24-hour clock; the two below give date only, with slashes or dashes.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat SLASHED_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");
    public static final SimpleDateFormat DASHED_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Always two decimals with a yuan sign, e.g. 3 formats as "￥3.00"; DECIMAL_FORMAT2 gives
     * "3.00", and the "0" keeps a leading zero, so 0.5 gives "0.50".
     */
    public static final NumberFormat DECIMAL_FORMAT = new DecimalFormat("￥0.00");
    public static final NumberFormat DECIMAL_FORMAT2 = new DecimalFormat("0.00");

    /**
     * 判断请求是否返回成功
     */
    public boolean responseSuccess(Message message) {
        // A null message or null data gives false instead of throwing, so callers can pass a
        // failed parse straight in.
        return message != null && message.getData() != null && message.getData().equals(HTTP_RESPONSE_SUCCESS);
    }

    /**
     * 根据message进行提示
     */
    public void showToast(Message message) {
        if (message != null) {
            // Only state -1 raises an alert; every other state, success included, shows nothing.
            if (message.getState() == -1) {
                alert(message.getError());
            }
        }
    }

    /**
     * 文字提示
     */
    private AlertDialog mAlertDialog;

    /**
     * The dialog is built once and reused: the first call creates it with the message, and later
     * calls only swap the text of R.id.message. If it is already showing, the visible dialog is
     * updated instead of a second one being stacked.
     */
    public void alert(String message) {

        if (mAlertDialog == null) {

            mAlertDialog = AlertDialogFactory.createAlertDialog(getContext(), null, message, "知道了");
            mAlertDialog.setCanceledOnTouchOutside(true);
        } else {

            // Depends on the AlertDialogFactory layout having an R.id.message view; the title and
            // button are left as they were.
            TextView messageView = (TextView) mAlertDialog.findViewById(R.id.message);
            messageView.setText(message);
        }

        if (mAlertDialog != null && !mAlertDialog.isShowing()) {

            mAlertDialog.show();
        }
    }

    /**
     * Grey rounded fill with a 1-pixel colorBackground2 border for a disabled look. Radius and
     * stroke are in pixels, and each call returns a new drawable, so changing one does not affect
     * another view.
     */
    public GradientDrawable getDisableGradientDrawable(){

        final GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(6);
        bg.setColor(Color.parseColor("#CCCCCC"));//背景
        bg.setStroke(1, getResources().getColor(R.color.colorBackground2));
        return bg;
    }
    /**
     * Same grey rounded fill as above, without the border.
     */
    public GradientDrawable getBorderlessDisableGradientDrawable(){

        final GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(6);
        bg.setColor(Color.parseColor("#CCCCCC"));//背景
        return bg;
    }


    /**
     * Taken from the DataManager cache in the constructor, and from the database in onCreateView
     * if that was null; it can still be null if both fail.
     */
    protected User user; // 用户帐户信息 - 要取到 User
    protected UserInfo userInfo; // 用户扩展信息
    /**
     * Zero until onCreateView reads it from DataManager.
     */
    protected long userid;

    public ActionBarFragment(){
        super();
        // Both cache lookups use the class name as the key and can return null; onCreateView fills
        // any gap.
        user = (User) DataManager.getInstance().get(User.class.getName());
        userInfo = (UserInfo) DataManager.getInstance().get(UserInfo.class.getName());
    }

    /**
     * setTitle before the view exists only stores the text here; onCreateView applies it
     * afterwards.
     */
    private String title = "";
    protected Context mContext;

    /**
     * Per-instance bag filled by putData and read by getData; nothing in this class reads it
     * itself.
     */
    private Map<String, Object> mData = new HashMap<>();

    /**
     * The show… and alignment hooks below are read once in onCreateView, so changing what they
     * return after the view exists has no effect.
     */
    public boolean showActionBar() {
        return true;
    }

    public boolean showActionBarLeftItem() {
        return true;
    }

    public boolean showActionBarRightItem() {
        return true;
    }

    public boolean showActionBarRightItemRedDot() {
        return false;
    }

    public boolean titleTextAlignmentCenter() {
        return false;
    }

    /**
     * True picks the translucent layout and a transparent bar, and actionBarBackgroundResource is
     * then ignored.
     */
    public boolean isActionBarTranslucent() {
        return false;
    }

    @ColorRes
    public int actionBarBackgroundResource() {
        return R.color.colorAccent;
    }

    /**
     * 标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        this.title = title;
        // Updates the live title at once when the view exists; otherwise the stored value is
        // applied when the view is built.
        if (actionBarFragmentView != null) {
            TextView txtTitle = (TextView) actionBarFragmentView.findViewById(R.id.actionbar_title);
            if (txtTitle != null) {
                txtTitle.setText(title);
            }

        }
    }

    /**
     * Called twice in onCreateView, once to test for null and once to get the view to add, so an
     * override that builds a new View on each call adds the second one.
     */
    public View actionBarCustomView() {
        return null;
    }

    // 单击Action当前菜单后，自动finish（）
    public boolean finishOnActionBarItemClick() {
        // Read when the left item is clicked, not when it is set up; false leaves that item with a
        // listener that does nothing.
        return true;
    }

    private LayoutInflater mLayoutInflater;

    public LayoutInflater getLayoutInflater() {
        // Null until onCreateView saves its inflater.
        return mLayoutInflater;
    }

    public MyActionBar getMyActionBar() {
        return actionBar;
    }

    public View getContentView() {
        return this.contentView;
    }

    /**
     * Called after the bar is set up; the result must be non-null, because it is given
     * MATCH_PARENT params and passed to initViews right away.
     */
    public abstract View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container,
                                      Bundle savedInstanceState);


    @DrawableRes
    protected int actionBarRightItemImageResource() {
        // Used only when actionBarRightItemTitle returns null.
        return R.mipmap.ic_add;
    }

    @ColorInt
    protected int actionBarRightItemImageTint() {
        // -1 means no tint. As an ARGB int, -1 is opaque white, so white is never applied as a
        // filter through this hook.
        return -1;
    }

    public String actionBarRightItemTitle() {
        // A non-null title shows text in the right item and skips the image, the tint and the red
        // dot.
        return null;
    }

    public void shake(View view) {
        // A null view is ignored; otherwise R.anim.shake plays once on it.
        if (view != null) {
            Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            view.startAnimation(shake);
        }
    }

    public ActionBarFragment putData(String key, Object obj) {
        // Returns this for chaining, e.g. putData("a", 1).putData("b", 2); a repeated key replaces
        // the earlier value.
        mData.put(key, obj);
        return this;
    }

    public Object getData(String key) {
        return mData.get(key);
    }

    public String getString(Map<String, Object> map, String key) {
        // A missing key or a null value gives "" rather than "null"; the map itself must not be
        // null.
        return map.get(key) == null ? "" : (map.get(key)).toString();
    }

    private AlertDialog mDialog;
    protected MyActionBar actionBar;
    protected View actionBarLeftItem;
    protected View actionBarRightItem;
    protected View contentView;
    /**
     * Package-private and null until onCreateView; setTitle checks it before touching the views.
     */
    View actionBarFragmentView = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // 获取用户信息或重新获取User
        mContext = getContext();
        // Read again each time the view is created, so the database lookups below use the current
        // id.
        userid = DataManager.getInstance().getUserid();

        // The database fallback runs only when the cache had no User; a failed query is printed
        // and user stays null.
        if (user == null) {
            UserService userService = UserService.getInstance(getContext());
            try {
                user = userService.selectOne(User.class, new Condition(User.class).eq("id", userid));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (userInfo == null) {
            UserService userService = UserService.getInstance(getContext());
            try {
                userInfo = userService.selectOne(UserInfo.class, new Condition(UserInfo.class).eq("userid", userid));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mLayoutInflater = inflater;

        // Both layouts must contain fragment_actionbar, actionbar_title and fragment_container,
        // which are looked up below.
        if (!isActionBarTranslucent()) {
            // Inflated with no parent; the layout params are set by hand below, MATCH_PARENT
            // both ways.
            actionBarFragmentView = inflater.inflate(R.layout.actionbar_fragment, null, false);
        } else {
            actionBarFragmentView = inflater.inflate(R.layout.actionbar_fragment_translucent, null, false);
        }
        actionBarFragmentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        actionBarFragmentView.setBackgroundColor(getResources().getColor(R.color.background));
        actionBar = (MyActionBar) actionBarFragmentView.findViewById(R.id.fragment_actionbar);

        // The background resource is applied only to the opaque bar; the translucent bar is forced
        // transparent.
        if (!isActionBarTranslucent()) {
            actionBar.setBackgroundResource(actionBarBackgroundResource());
        } else {
            actionBar.setBackgroundColor(Color.TRANSPARENT);
        }

        // GONE removes the bar from layout, but the left and right item setup below still runs on
        // the hidden bar.
        if (!showActionBar()) {
            actionBar.setVisibility(View.GONE);
        } else {
            // 标题
            TextView title = (TextView) this.actionBar.findViewById(R.id.actionbar_title);
            // A custom view hides the text title and is appended to the bar's content layout; the
            // gravity below still applies to the hidden title.
            if (actionBarCustomView() != null) {
                title.setVisibility(View.GONE);
                LinearLayout action_bar_content = (LinearLayout) this.actionBar.getContentView();
                action_bar_content.addView(actionBarCustomView());
            }

            if (!titleTextAlignmentCenter()) {
                title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            } else {
                title.setGravity(Gravity.CENTER);
            }
        }

        // When shown, the left item's click goes through finishOnActionBarItemClick.
        if (!showActionBarLeftItem()) {
            this.actionBar.hideLeftItem();
        } else {
            this.actionBarLeftItem = actionBar.findViewById(R.id.actionbar_left_item);
            this.actionBarLeftItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finishOnActionBarItemClick())
                        finish();
                }
            });
        }

        if (!showActionBarRightItem()) {
            this.actionBar.hideRightItem();
        } else {
            this.actionBarRightItem = this.actionBar.findViewById(R.id.actionbar_right_item);

            // Text mode and image mode exclude each other; the red dot is only possible in image
            // mode.
            if (actionBarRightItemTitle() != null) {
                this.actionBar.getRightItemTextView().setText(actionBarRightItemTitle());
            } else {
                this.actionBar.getRightItemImageView().setImageResource(actionBarRightItemImageResource());
                if (actionBarRightItemImageTint() != -1) {
                    this.actionBar.getRightItemImageView().setColorFilter(actionBarRightItemImageTint());
                }

                if (showActionBarRightItemRedDot()) {
                    this.actionBar.showRightRedDot();
                }
            }
        }

        // Order matters: the bar is configured first, the subclass view is created and sized, and
        // initViews then gets a view that already has its layout params.
        this.contentView = onAppendView(inflater, container, savedInstanceState);
        this.contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.initViews(this.contentView);

        // 标题设置
        TextView txtTitle = (TextView) actionBarFragmentView.findViewById(R.id.actionbar_title);
        if (txtTitle != null) {
            txtTitle.setText(title);
        }

        // fragment_container must be a LinearLayout, because of the cast and the LinearLayout
        // params given to the content view.
        LinearLayout fragmentContainer = (LinearLayout) actionBarFragmentView.findViewById(R.id.fragment_container);
        fragmentContainer.addView(this.contentView);

        return actionBarFragmentView;
    }

    public Message getMessage(String content) {
        // Null content gives null, which responseSuccess and showToast already treat as failure;
        // otherwise the JSON is parsed into a Message.
        return content == null ? null : JSONUtils.toBean(content, Message.class);
    }

    /**
     * Empty hook called once from onCreateView with the view returned by onAppendView.
     */
    public void initViews(View contentView) {
    }

    public void finish() {
        // Acts on the host activity, so the fragment must still be attached when this runs.
        this.getActivity().finish();
    }

    public void setResult(int code) {
        this.getActivity().setResult(code);
    }

    public void setResult(int code, Intent intent) {
        this.getActivity().setResult(code, intent);
    }

    /**
     * Null until the first web-service getter calls initHessian.
     */
    private HessianProxyEnhanceFactory factory;

    /**
     * Each getter in this group creates the factory on first use and asks it for one proxy. Any
     * exception is swallowed and null is returned, so callers must check for null before use.
     */
    protected Authorization getWebServiceAuthorization() {
        Authorization webServiceAuthorization = null;
        try {
            if (factory == null) initHessian();
            webServiceAuthorization = factory.createWebServiceAuthorization();
        } catch (Exception e) {
        }
        return webServiceAuthorization;
    }

    /**
     * Same lazy setup and null-on-failure pattern as getWebServiceAuthorization, here for the
     * bonus history service.
     */
    protected HistBonus getWebServiceHistory() {
        HistBonus webServiceHistory = null;
        try {
            if (factory == null) initHessian();
            webServiceHistory = factory.createWebServiceHistory();
        } catch (Exception e) {
        }
        return webServiceHistory;
    }

    protected YjTransaction getWebServiceYj() {
        YjTransaction webServiceYj = null;
        try {
            if (factory == null) initHessian();
            webServiceYj = factory.createWebServiceYj();
        } catch (Exception e) {
        }
        return webServiceYj;
    }

    protected ExTransaction getWebServiceExtra() {
        ExTransaction webServiceExtra = null;
        try {
            if (factory == null) initHessian();
            webServiceExtra = factory.createWebServiceExtra();
        } catch (Exception e) {
        }
        return webServiceExtra;
    }

    protected WalletTransaction getWebServiceWallet() {
        WalletTransaction walletTransaction = null;
        try {
            if (factory == null) initHessian();
            walletTransaction = factory.createWebServiceWallet();
        } catch (Exception e) {
        }
        return walletTransaction;
    }

    protected VerifyCode getWebServiceVCode() {
        VerifyCode vcode = null;
        try {
            if (factory == null) initHessian();
            vcode = factory.createWebServiceVCode();
        } catch (Exception e) {
        }
        return vcode;
    }


    protected Agent getWebServiceAgent() {
        Agent agent = null;
        try {
            if (factory == null) initHessian();
            agent = factory.createWebServiceAgent();
        } catch (Exception e) {
        }
        return agent;
    }

    protected Goods getWebServiceGoods() {
        Goods goods = null;
        try {
            if (factory == null) initHessian();
            goods = factory.createWebServiceGoods();
        } catch (Exception e) {
        }
        return goods;
    }

    /**
     * The flags are set on the shared singleton returned by getInstance, so they also hold for any
     * other code using that factory.
     */
    private void initHessian() {
        factory = HessianProxyEnhanceFactory.getInstance();
        factory.setHessian2Reply(false);
        factory.setOverloadEnabled(true);
    }

    /**
     * Makes the row visible and full-width with wrapped height. The image is optional and skipped
     * if R.id.imageView is missing, but R.id.textView is required. Only the first tint is used,
     * and 0 means no tint, e.g. loadImageTitle(row, icon, "Wallet") leaves the icon untinted.
     */
    protected View loadImageTitle(View v, int imageId, String title, @ColorInt int... tintColor) {
        v.setVisibility(View.VISIBLE);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ImageView label_icon_imageView = (ImageView) v.findViewById(R.id.imageView);
        if (label_icon_imageView != null) {
            label_icon_imageView.setImageResource(imageId);
            if (tintColor.length > 0 && tintColor[0] != 0) {
                label_icon_imageView.setColorFilter(tintColor[0]);
            }
        }

        TextView label_title_textView = (TextView) v.findViewById(R.id.textView);
        label_title_textView.setText(title);

        return v;
    }

    /**
     * Same image and tint rules as loadImageTitle, but visibility and layout params are left
     * unchanged, and both R.id.textView and R.id.subTextView must exist.
     */
    protected View loadImageTitleAndSubTitle(View v, int imageId, String title, String subtitle,
                                             @ColorInt int... tintColor) {
        ImageView label_icon_imageView = (ImageView) v.findViewById(R.id.imageView);
        if (label_icon_imageView != null) {
            label_icon_imageView.setImageResource(imageId);
            if (tintColor.length > 0 && tintColor[0] != 0) {
                label_icon_imageView.setColorFilter(tintColor[0]);
            }
        }

        TextView label_title_textView = (TextView) v.findViewById(R.id.textView);
        label_title_textView.setText(title);

        TextView label_subtitle_textView = (TextView) v.findViewById(R.id.subTextView);
        label_subtitle_textView.setText(subtitle);

        return v;
    }

    protected View loadTitleValue(View v, @Nullable String title, @Nullable String value,
                                  boolean... isEditable) {
        // A null row returns null; a null title or value leaves that TextView's current text
        // unchanged.
        if (v == null) return null;
        v.setVisibility(View.VISIBLE);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        if (title != null) {
            TextView title_textView = (TextView) v.findViewById(R.id.title_textView);
            title_textView.setText(title);
        }

        if (value != null) {
            TextView value_textView = (TextView) v.findViewById(R.id.value_textView);
            value_textView.setText(value);
            // The optional flag marks an editable value, shown in grey.
            if (isEditable != null && isEditable.length >= 1 && isEditable[0]) {
                value_textView.setTextColor(Color.GRAY);
            }
        }

        return v;
    }

    /**
     * 在后台执行请求，并回调响应
     */
    public boolean runOnUiThread(OnHttpRequestListener requestListener, OnHttpResponseListener responseListener) {
        // Always returns true, so the return value says nothing about how the request went.
        ThreadUtils.doWork(this.getContext(), requestListener, responseListener);
        return true;
    }


    /**
     * 以Toast提示异常信息
     */
    public void catchException(Object e) {
        if (e != null) {
            // The argument must be an Exception; a null message shows as "null" because of the +
            // "" concatenation.
            Exception exception = (Exception) e;
            if (exception != null) {
                Toast.makeText(this.getContext(), exception.getMessage() + "", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 格式化钱数
     */
    public String getMoneyString(double amount) {
        // A new formatter on each call with the same pattern as DECIMAL_FORMAT and no grouping,
        // e.g. 1234.5 gives "￥1234.50".
        return new DecimalFormat("￥0.00").format(amount);
    }

    /**
     * 更新或创建AlertDialog
     */
    protected void createOrShowDialog(View v, String title, String message) {
        // Kept apart from mAlertDialog: the first call creates the dialog, and later calls
        // overwrite its title, message and btn_no text before showing it if it is hidden.
        if (mDialog == null)
            mDialog = AlertDialogFactory.createAlertDialog(getActivity(), title, message, getString(R.string.iknow));
        else {
            TextView txtTitle = (TextView) mDialog.findViewById(R.id.title);
            txtTitle.setText(title);
            TextView txtContent = (TextView) mDialog.findViewById(R.id.message);
            txtContent.setText(message);

            TextView btn_noView = (TextView) mDialog.findViewById(R.id.btn_no);
            btn_noView.setText(getString(R.string.iknow));
        }
        if (!mDialog.isShowing())
            mDialog.show();
    }

    /**
     * 根据BaseFragment生成Intent
     */
    protected void startIntent(BaseFragment fragment) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), SubActivity.class);
        // "FRAGMENT_" is the same extra key that forgetPasswd uses when it opens SubActivity.
        intent.putExtra("FRAGMENT_", fragment);
        startActivity(intent);
    }

    /**
     * 403错误，跳转到登录页面
     */
    protected void doForbidden(String errorText) {

        // A null error is ignored, and any text without the 403 prefix is just shown through
        // alert.
        if (errorText != null) {
            if (errorText.startsWith("403 Forbidden")) {

                // 更新用户状态为登出
                UserService userService = UserService.getInstance(getActivity());
                try {
                    // Only the id and status 0 are set before the update. If this.user is null,
                    // the exception is caught here and the logout steps still continue.
                    User user = new User();
                    user.setId(this.user.getId());
                    user.setStatus(0);
                    userService.update(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 发送广播：关闭activity
                Intent close_intent = new Intent();
                // Sent before the login screen starts, so activities listening for this action can
                // close.
                close_intent.setAction("com.evderio.vip.android.activity.main.close");
                getActivity().sendBroadcast(close_intent);

                // 推送强制退出消息
                Map<String, String> map = new HashMap<String, String>();
                PushMessage msg = new PushMessage();
                msg.setEvent(PushMessage.Event.USER_FORCED_EXIT);
                // Strips the prefix together with its newline, e.g. "403 Forbidden\nLogged in
                // elsewhere" becomes "Logged in elsewhere"; without the newline the prefix stays.
                map.put("content", errorText.replace("403 Forbidden\n", ""));
                msg.setData(map);
                DataManager.getInstance().push(PushMessage.class.getName(), msg);

                // 清除栈顶后进入登录页面
                Intent intent = new Intent();
                intent.setClassName(this.getActivity(), LoginActivity.class.getName());
                intent.putExtra("logout_info", 2);

                // 用户名
                User _user = (User) DataManager.getInstance().get(User.class.getName());
                if (_user != null) {
                    intent.putExtra("USER_NAME", _user.getUname());
                } else {
                    intent.putExtra("USER_NAME", "");
                }
                // CLEAR_TOP removes the activities above an existing login activity, and finish
                // then closes this fragment's host.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                alert(errorText);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Both dialogs are dismissed so that neither stays attached to a window that is going
        // away.
        super.onDestroy();

        // 关闭对话框
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        // 关闭对话框
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * 转到修改支付密码界面
     */
    public void forgetPasswd() {
        // Opens SubActivity with a new UpdatePaymentPasswordStep1Fragment under the "FRAGMENT_"
        // key.
        Intent intent = new Intent();
        intent.setClass(getActivity(), SubActivity.class);
        intent.putExtra("FRAGMENT_", new UpdatePaymentPasswordStep1Fragment());
        startActivity(intent);
    }

    /**
     * 根据用户的公钥对支付密码进行RSA加密
     */
    public String getEncryptPublicKey(String payPasswd) throws RSA.RSAException {

        // Reloads the user from the database on every call so the current public key is used,
        // replacing the user field. If the query fails, the previous user is kept. A null password
        // returns null, but only after the query has run.
        UserService userService = UserService.getInstance(getContext());
        try {
            user = userService.selectOne(User.class, new Condition(User.class)
                    .eq("id", userid));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payPasswd == null ? null : RSA.encrypt(payPasswd, user.getPublicKey());
    }
}
