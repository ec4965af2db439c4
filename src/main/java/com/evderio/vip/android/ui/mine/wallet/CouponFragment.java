/*
 * Shows the user's coupons in a paged list, filtered by a status segment in the action bar, and
 * lets unused coupons be exchanged for one of three coin kinds. The parent list machinery pages
 * through onRequest, which sends the current type and status. loadData also sends a side request
 * picked by requestType: 1 fetches per-status counts for the segment labels, 2 exchanges
 * userCoupon as exchangeType. Both the long-press menu on a row and the detail buttons set
 * userCoupon, open the shared confirm dialog and set exchangeType; only the dialog's confirm sets
 * requestType to 2 and reloads.
 */
package com.evderio.vip.android.ui.mine.wallet;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.adapter.MyBaseAdapter;
import com.evderio.vip.android.adapter.viewholder.ViewHolder;
import com.evderio.vip.android.beans.UserCoupon;
import com.evderio.vip.utils.AlertDialogFactory;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.utils.PopupWindowFactory;
import com.evderio.vip.widget.SegmentControl;

import java.util.Map;

public class CouponFragment extends HistoryFragment implements View.OnClickListener {
    /**
     * Server status code of the chosen segment, sent with every page query; it starts at the
     * unused status to match segment 0.
     */
    private int status = UserCoupon.Status.STATUS_DEFAULT.getNumber();
    /**
     * Coupon type passed to getCoupons; nothing in this class changes it.
     */
    private int type = 1;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public boolean showDate() {
        return false;
    }

    /**
     * Detail rows in the same order as the first seven titles and values in handleOnItemClick, so
     * index i pairs ids[i] with titles[i] and values[i].
     */
    private static final int ids[] = {
            R.id.record_id,
            R.id.record_status,
            R.id.record_type,
            R.id.record_from_user,
            R.id.record_activate_uname,
            R.id.record_expire_time,
            R.id.record_remark
    };

    @Override
    public View actionBarCustomView() {
        // Kept in mSegmentControl because initViews and the count response both use it, so this
        // view must exist before initViews runs.
        mSegmentControl = (SegmentControl) getActivity().getLayoutInflater().inflate(R.layout.segment_control_coupon, null, false);
        return mSegmentControl;
    }

    @Override
    public int getDetailResid() {
        return R.layout.record_item_detail_coupon;
    }

    @Override
    public View onAppendView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_coupon, viewGroup, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        // A transparent one-pixel divider leaves only a thin gap between coupon cards.
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setDividerHeight(1);

        mSegmentControl.setOnCheckedItemListener(new SegmentControl.OnCheckedItemListener() {
            @Override
            public void onCheckedItem(RadioGroup group, int position) {
                // Positions 0, 1 and 2 map to unused, used and expired; any other position leaves
                // status as it was but still reloads.
                switch (position) {
                    case 0:
                        status = UserCoupon.Status.STATUS_DEFAULT.getNumber();
                        break;
                    case 1:
                        status = UserCoupon.Status.STATUS_USED.getNumber();
                        break;
                    case 2:
                        status = UserCoupon.Status.STATUS_EXPIRED.getNumber();
                        break;
                }
                // requestType is left as it is, so while it is still 1 the counts are fetched
                // again along with the filtered list.
                loadData();
            }
        });

        // The first load asks for the segment counts as well as the first page.
        requestType = 1;
        loadData();
    }

    @Override
    protected void loadData() {
        super.loadData();

        // The request branch is chosen by requestType at the time the request runs, and msg.what
        // carries the same value so the response handler can tell count results (1) from exchange
        // results (2), or -1 when the request failed; type 0 posts a message with no obj, which
        // the handler ignores.
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message msg = handler.obtainMessage();
                msg.what = requestType;

                try {
                    switch (requestType) {
                        case 1:
                            msg.obj = getWebServiceWallet().getCouponTotal("SERVICE_KEY_PLACEHOLDER",
                                    userid);
                            break;
                        case 2:
                            msg.obj = getWebServiceWallet().exchangeCoupon("SERVICE_KEY_PLACEHOLDER",
                                    userid, userCoupon.getId(), exchangeType);
                            break;
                    }
                } catch (Exception e) {
                    // The exception travels in obj so the handler's -1 branch can pass it to
                    // catchException.
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                com.evderio.vip.utils.Message message;
                if (msg != null && msg.obj != null) {
                    if (msg.what == -1) {
                        catchException(msg.obj);
                        // A failed exchange is not sent again by the next reload.
                        requestType = 0;
                        // The exchange button disabled in onClick comes back so the user can try
                        // again.
                        if (curView != null) {
                            curView.setEnabled(true);
                        }
                    } else if (msg.what == 1) {
                        message = getMessage(msg.obj.toString());
                        if (message.getState() == 1) {
                            // The count data is read as a map of integers under status0, status1
                            // and status_1 for unused, used and expired. For example, {status0: 3,
                            // status1: 1, status_1: 0} labels the segments 未使用(3), 已使用(1), 已过期(0);
                            // a missing key prints as null.
                            Map<String, Integer> map = (Map<String, Integer>) message.getData();
                            if (map != null) {
                                Integer status0 = map.get("status0");
                                Integer status1 = map.get("status1");
                                Integer status_1 = map.get("status_1");
                                mSegmentControl.setItemText(new String[]{"未使用(" + status0 + ")", "已使用(" + status1 + ")", "已过期(" + status_1 + ")"});
                            }
                        } else {
                            doForbidden(message.getError());
                        }
                    } else if (msg.what == 2) {
                        message = getMessage(msg.obj.toString());
                        if (responseSuccess(message)) {
                            // On success the detail popup closes. The list reloads with
                            // requestType 0, then again with 1 so the segment counts reflect the
                            // exchanged coupon.
                            dismissDetailPopupWindow();
                            requestType = 0;
                            loadData();
                            requestType = 1;
                            loadData();
                        } else {
                            // A refused exchange is not sent again by the next reload.
                            requestType = 0;
                            doForbidden(message.getError());
                        }
                        // Whatever the outcome, the tapped button is enabled again once the
                        // exchange response arrives.
                        if(curView != null) {
                            curView.setEnabled(true);
                        }
                    }
                }

            }
        });


    }

    @Override
    protected MyBaseAdapter getAdapter() {
        return new MyBaseAdapter(getContext()) {

            @Override
            protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
                // The holder rides on the row's tag, so a recycled convertView reuses its
                // looked-up child views instead of searching again.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_coupon_item, null, false);
                    convertView.setTag(new CouponViewHolder(convertView));
                }
                return (CouponViewHolder) convertView.getTag();
            }

            @Override
            protected void bindViewHolder(ViewHolder viewHolder, Map<String, Object> map) {
                if (viewHolder != null) {
                    final CouponViewHolder couponViewHolder = (CouponViewHolder) viewHolder;
                    // Each row map is turned into a UserCoupon by a round trip through JSON.
                    final UserCoupon coupon = JSONUtils.toBean(JSONUtils.toJson(map), UserCoupon.class);

                    // Unused and expired coupons show their expiry date, the first card background
                    // and a long-press exchange menu; used coupons take the else branch.
                    if (coupon.getStatus() == UserCoupon.Status.STATUS_DEFAULT.getNumber() ||
                            coupon.getStatus() == UserCoupon.Status.STATUS_EXPIRED.getNumber()) {

                        if (coupon.getExpireTime() != null) {
                            couponViewHolder.expiryDate.setText("有效期至 " + SLASHED_DATE_FORMAT.format(coupon.getExpireTime()));
                        }

                        couponViewHolder.rootView.findViewById(R.id.coupon_bg).setBackgroundResource(R.drawable.coupon);
                        couponViewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                            // The popup is built on the first long press and then reused; it is
                            // tied to this listener, so a new one is built each time the row is
                            // bound.
                            private PopupWindow mPopupWindow;

                            @Override
                            public boolean onLongClick(View v) {
                                if (mPopupWindow == null) {
                                    mPopupWindow = PopupWindowFactory.createNormal(mContext, new String[]{"兑换为豆种子", "兑换为金豆", "兑换为购物豆"}, new PopupWindowFactory.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View v, int pos) {
                                            // userCoupon must be set before the dialog appears so
                                            // a confirm exchanges this row's coupon. createDialog
                                            // has to run before the exchange methods because they
                                            // write into the dialog's message view.
                                            userCoupon = coupon;
                                            createDialog();

                                            switch (pos) {
                                                case 0:
                                                    exchangeYJCoin();
                                                    break;
                                                case 1:
                                                    exchangeGoldCoin();
                                                    break;
                                                case 2:
                                                    exchangeSPCoin();
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    });
                                    ((TextView) mPopupWindow.getContentView().findViewById(R.id.title)).setText("您已选中代金券");
                                    TextView message = (TextView) mPopupWindow.getContentView().findViewById(R.id.message);
                                    message.setText("NO." + coupon.getId());
                                    message.setVisibility(View.VISIBLE);
                                    // Dismissing the popup undoes the dimming that is applied each
                                    // time it is shown.
                                    mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                        @Override
                                        public void onDismiss() {
                                            resetWindowDimmed();
                                        }
                                    });
                                }
                                mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                                setWindowDimmed();
                                // Returning false leaves the long press unconsumed for the
                                // framework.
                                return false;
                            }
                        });
                    } else {
                        if (coupon.getUsedTime() != null) {
                            couponViewHolder.expiryDate.setText("使用时间 " + SLASHED_DATE_FORMAT.format(coupon.getUsedTime()));
                        }

                        couponViewHolder.rootView.findViewById(R.id.coupon_bg).setBackgroundResource(R.drawable.coupon2);
                        // Clearing the listener stops a recycled row that once held an unused
                        // coupon from keeping its exchange menu.
                        couponViewHolder.rootView.setOnLongClickListener(null);
                    }

                    couponViewHolder.id.setText("NO." + coupon.getId());

                    couponViewHolder.faceValue.setText(String.valueOf(coupon.getFaceValue()));
                    couponViewHolder.fromUser.setText(coupon.getActivateUserName());

                    // The click hands this row's coupon, not the raw map, to the item listener.
                    if (mOnItemClickListener != null) {
                        couponViewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOnItemClickListener.onItemClick(v, coupon);
                            }
                        });
                    }
                }
            }

            class CouponViewHolder extends ViewHolder {

                private View rootView;
                private TextView faceValue;
                private TextView expiryDate;
                private TextView fromUser;
                private TextView id;

                public CouponViewHolder(View rootView) {
                    super(rootView);
                    this.rootView = rootView;
                    faceValue = (TextView) rootView.findViewById(R.id.coupon_face_value);
                    expiryDate = (TextView) rootView.findViewById(R.id.coupon_expiry_date);
                    fromUser = (TextView) rootView.findViewById(R.id.coupon_src_account);
                    id = (TextView) rootView.findViewById(R.id.coupon_id);
                }
            }
        };
    }

    @Override
    protected String onRequest() {
        // Called by the list machinery for each page; it uses the current status, so after a
        // segment switch the reload returns only that status.
        return getWebServiceWallet().getCoupons("SERVICE_KEY_PLACEHOLDER", userid, null, null, type, page, getPageSize(), status, null);
    }

    /**
     * Built once by createDialog and reused for every exchange.
     */
    private AlertDialog mConfirmDialog;
    /**
     * The coupon that a confirmed exchange will send; it is set both by the detail view and by the
     * long-press menu.
     */
    private UserCoupon userCoupon;

    @Override
    public void handleOnItemClick(View v, Object object) {
        userCoupon = (UserCoupon) object;

        // split drops the trailing empty entry, so this yields eight titles: the first seven pair
        // with ids, and the last, the face value, labels the value row below.
        String[] titles = "编号,状态,类型,来源用户,来源激活账户,有效期,备注,面值,".split(",");
        String[] values;
        String statusText = "";
        String time = "";

        // The exchange section starts hidden on every open and is shown again only for unused
        // coupons.
        View exchangeView = v.findViewById(R.id.coupon_exchange);
        exchangeView.setVisibility(View.GONE);
        View exchangeLine = v.findViewById(R.id.coupon_exchange_line);
        exchangeLine.setVisibility(View.GONE);

        if (userCoupon.getStatus() == UserCoupon.Status.STATUS_USED.getNumber()) {
            statusText = "已使用";
            time = DATE_FORMAT.format(userCoupon.getUsedTime());
            // For a used coupon the validity row becomes a usage-time row.
            titles[5] = "使用时间";
        } else if (userCoupon.getStatus() == UserCoupon.Status.STATUS_DEFAULT.getNumber()) {
            statusText = "未使用";
            // The validity range reads release date, 到, expiry date; if either date is missing the
            // value is null and the loop hides that row.
            time = userCoupon.getReleaseTime() == null || userCoupon.getExpireTime() == null ? null
                    : SLASHED_DATE_FORMAT.format(userCoupon.getReleaseTime()) + "到" + SLASHED_DATE_FORMAT.format(userCoupon.getExpireTime());

            exchangeView.setVisibility(View.VISIBLE);
            exchangeLine.setVisibility(View.VISIBLE);
            exchangeView.findViewById(R.id.button_1).setOnClickListener(this);
            exchangeView.findViewById(R.id.button_2).setOnClickListener(this);
            exchangeView.findViewById(R.id.button_3).setOnClickListener(this);
        } else if (userCoupon.getStatus() == UserCoupon.Status.STATUS_EXPIRED.getNumber()) {
            statusText = "已过期";
            time = DATE_FORMAT.format(userCoupon.getExpireTime()) + " 到期";
        }

        values = new String[]{"NO." + userCoupon.getId(), statusText, "代金券", userCoupon.getFromUserName(), userCoupon.getActivateUserName(), time, userCoupon.getRemark()};

        for (int i = 0; i < ids.length; i++) {
            // A null value hides its row, such as a coupon with no remark; an unknown status still
            // shows its row with an empty status text.
            if (values[i] == null) {
                v.findViewById(ids[i]).setVisibility(View.GONE);
            } else {
                loadTitleValue(v.findViewById(ids[i]), titles[i], values[i]);
            }
        }

        ((TextView) v.findViewById(R.id.title_textView)).setText(titles[titles.length - 1]);
        ((TextView) v.findViewById(R.id.value_textView)).setText(userCoupon.getFaceValue() + "元");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // Stored so the response handler or the dialog's dismiss listener can enable the button
        // again.
        curView = v;

        // Only the three exchange buttons open the dialog, which must exist before the exchange
        // methods below write into it.
        if (v.getId() == R.id.button_1 || v.getId() == R.id.button_2 || v.getId() == R.id.button_3) {
            createDialog();
        }

        curView.setEnabled(false);

        switch (v.getId()) {
            case R.id.button_1:
                exchangeYJCoin();
                break;
            case R.id.button_2:
                exchangeGoldCoin();
                break;
            case R.id.button_3:
                exchangeSPCoin();
                break;
        }
    }

    /**
     * Builds the dialog once. Its default text names the seed exchange, and the exchange methods
     * overwrite it; confirm (pos 1) sets requestType to 2 and reloads, while cancel only
     * dismisses.
     */
    private void createDialog() {
        if (mConfirmDialog == null) {
            mConfirmDialog = AlertDialogFactory.createAlertDialog(getActivity(), "代金券兑换", "您正在将代金券兑换为豆种子，是否继续？", "取消", "继续", new AlertDialogFactory.OnItemClickListener() {
                @Override
                public void onItemClick(View v, int pos) {
                    mConfirmDialog.dismiss();

                    if (pos == 1) {
                        requestType = 2;
                        loadData();
                    }
                }
            });
            // Closed without an exchange (cancel or the back key), the tapped button comes back.
            mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // After a confirm, requestType is 2, so the button stays disabled until the
                    // exchange response enables it.
                    if (requestType != 2 && curView != null) {
                        curView.setEnabled(true);
                    }
                }
            });
        }

        // Showing it again while it is already visible is skipped.
        if (mConfirmDialog != null && !mConfirmDialog.isShowing()) {
            mConfirmDialog.show();
        }
    }

    private View curView;
    /**
     * Sent as the exchange target: 71, 72 or 73, set by the method matching the chosen option, and
     * 71 until one runs.
     */
    private int exchangeType = 71;//71:豆种子;72:金豆;73:购物豆

    private void exchangeYJCoin() {
        // Both the dialog text and the code must change together, so that what the user confirms
        // matches what is sent.
        exchangeType = 71;
        ((TextView) mConfirmDialog.findViewById(R.id.message)).setText("您正在将代金券兑换为豆种子，是否继续？");
    }

    private void exchangeGoldCoin() {
        exchangeType = 72;
        ((TextView) mConfirmDialog.findViewById(R.id.message)).setText("您正在将代金券兑换为金豆，是否继续？");
    }

    private void exchangeSPCoin() {
        exchangeType = 73;
        ((TextView) mConfirmDialog.findViewById(R.id.message)).setText("您正在将代金券兑换为购物豆，是否继续？");
    }

    private SegmentControl mSegmentControl;

    @Override
    public boolean showInputToListViewHeader() {
        return false;
    }

    // 0: 仅刷新列表; 1: 代金券数量统计; 2: 兑换代金券
    private int requestType;
}
