/*
 * Collects a buyer's review of one goods order and submits it. The form has an overall rating
 * chosen from three icons, three rows of five stars built in code for description, shipping and
 * service, and a text field. Each tap stores a level in a field and repaints its group by
 * resetting all icons to color and then tinting the chosen ones with selectedColor. doSubmit
 * checks the text and the three star levels, builds a GoodsPraise, sends its JSON with the order
 * id, and on a success reply shows a toast and closes the screen.
 */
package com.evderio.vip.android.ui.discover.store;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.GoodsOrder;
import com.evderio.vip.android.beans.GoodsPraise;
import com.evderio.vip.android.beans.User;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

public class OrderPraiseFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * The array order fixes the stored value, since praise_level is index + 1: good is 1, middle
     * is 2, bad is 3.
     */
    private static final int[] PRAISE_LEVEL_IDS = {
            R.id.goods_order_praise_good,
            R.id.goods_order_praise_middle,
            R.id.goods_order_praise_bad
    };

    /**
     * Both are loaded in onAppendView. color tints unselected icons and every new star from
     * createImageView, and selectedColor (red) marks chosen ones.
     */
    private int color;
    private int selectedColor;

    private EditText  mPraiseText;
    private ImageView mMainPic;

    private ImageView[] mPraiseLevels = new ImageView[3];

    private ImageView[] mDescStars = new ImageView[5];
    private ImageView[] mExpressStars = new ImageView[5];
    private ImageView[] mServiceStars = new ImageView[5];

    /**
     * A value of 0 means no star has been tapped, and doSubmit rejects it; a tap stores 1 to 5.
     */
    private int express_star_level = 0;
    private int service_star_level = 0;
    private int desc_star_level = 0;

    /**
     * Defaults to 1, so the review is sent as good unless another icon is tapped, even though this
     * code tints no icon at start.
     */
    private int praise_level = 1;

    /**
     * Read from DataManager when the fragment is constructed; mGoodsOrder is read again in
     * initViews, while mUser keeps the constructor-time value.
     */
    private GoodsOrder mGoodsOrder = (GoodsOrder) DataManager.getInstance().get(GoodsOrder.class.getName());
    private User mUser = (User) DataManager.getInstance().get(User.class.getName());

    private Button btn;

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        color = getResources().getColor(R.color.colorDefaultText);
        selectedColor = getResources().getColor(R.color.red);
        return inflater.inflate(R.layout.goods_order_praise, null, false);
    }

    private void resetPraiseLevel() {
        for (int i = 0; i < mPraiseLevels.length; i++) {
            mPraiseLevels[i].setColorFilter(color);
        }
    }

    private void resetExpressStarLevel() {
        for (int i = 0; i < mExpressStars.length; i++) {
            mExpressStars[i].setColorFilter(color);
        }
    }

    private void resetServiceStarLevel() {
        for (int i = 0; i < mServiceStars.length; i++) {
            mServiceStars[i].setColorFilter(color);
        }
    }

    private void resetDescStarLevel() {
        for (int i = 0; i < mDescStars.length; i++) {
            mDescStars[i].setColorFilter(color);
        }
    }

    /**
     * Tints stars 0 through k without clearing the rest, so each click handler calls the matching
     * reset method first. For example, k = 2 tints the first three stars.
     */
    private void setExpressStarLevel(int k) {
        for (int i = 0; i < mExpressStars.length; i++) {
            if (i >= 0 && i <= k) {
                mExpressStars[i].setColorFilter(selectedColor);
            }
        }
    }

    private void setServiceStarLevel(int k) {
        for (int i = 0; i < mServiceStars.length; i++) {
            if (i >= 0 && i <= k) {
                mServiceStars[i].setColorFilter(selectedColor);
            }
        }
    }

    private void setDescStarLevel(int k) {
        for (int i = 0; i < mDescStars.length; i++) {
            if (i >= 0 && i <= k) {
                mDescStars[i].setColorFilter(selectedColor);
            }
        }
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);

        setTitle("订单评价");

        mGoodsOrder = (GoodsOrder) DataManager.getInstance().get(GoodsOrder.class.getName());

        mPraiseText = ((EditText) contentView.findViewById(R.id.goods_order_praise_edittext));
        btn = (Button) contentView.findViewById(R.id.button);
        btn.setText(getString(R.string.submit));
        btn.setOnClickListener(this);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(6);
        drawable.setStroke(1, getResources().getColor(R.color.colorDevider2));

        mMainPic = ((ImageView) contentView.findViewById(R.id.goods_order_praise_mainpic));
        mMainPic.setBackground(drawable);

        // ImageLoader fetches the order's main picture from its URL and shows it in the bordered
        // ImageView.
        ImageLoader.getInstance().displayImage(mGoodsOrder.getMainpic(), mMainPic);

        // 评价等级设置
        for (int i = 0; i < PRAISE_LEVEL_IDS.length; i++) {
            final ImageView imageView = (ImageView) contentView.findViewById(PRAISE_LEVEL_IDS[i]);
            mPraiseLevels[i] = imageView;
            // j is a final copy of the loop index for the click listener. A tap clears all three
            // icons and then tints only the tapped one.
            final int j = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    praise_level = j + 1;
                    resetPraiseLevel();
                    imageView.setColorFilter(selectedColor);
                }
            });
        }

        LinearLayout descStarsView = (LinearLayout) contentView.findViewById(R.id.goods_order_desc_star);
        LinearLayout expressStarsView = (LinearLayout) contentView.findViewById(R.id.goods_order_express_star);
        LinearLayout serviceStarsView = (LinearLayout) contentView.findViewById(R.id.goods_order_service_star);

        // Tapping star j (0-based) stores j + 1 and tints stars 0 through j; for example, the
        // fourth star gives level 4 with four red stars. The next two loops build the shipping and
        // service rows the same way.
        for (int i = 0; i < 5; i++) {
            mDescStars[i] = createImageView();
            descStarsView.addView(mDescStars[i]);

            final int j = i;
            mDescStars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    desc_star_level = j + 1;
                    resetDescStarLevel();
                    setDescStarLevel(j);
                }
            });
        }

        for (int i = 0; i < 5; i++) {
            mExpressStars[i] = createImageView();
            expressStarsView.addView(mExpressStars[i]);

            final int j = i;
            mExpressStars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    express_star_level = j + 1;
                    resetExpressStarLevel();
                    setExpressStarLevel(j);
                }
            });
        }

        for (int i = 0; i < 5; i++) {
            mServiceStars[i] = createImageView();
            serviceStarsView.addView(mServiceStars[i]);

            final int j = i;
            mServiceStars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    service_star_level = j + 1;
                    resetServiceStarLevel();
                    setServiceStarLevel(j);
                }
            });
        }
    }

    private ImageView createImageView() {
        // Each star is a 20dp square with a 5dp left margin, converted to pixels for this context.
        int dp20 = Common.dpTopx(getContext(), 20);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(dp20, dp20);
        lps.leftMargin = Common.dpTopx(getContext(), 5);
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.mipmap.ic_star);
        imageView.setColorFilter(color);
        imageView.setLayoutParams(lps);
        return imageView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                // 提交评价
                doSubmit();
                break;
        }
    }

    private void doSubmit() {
        String text = mPraiseText.getText().toString();
        // The checks run in this order and only the first failure shows a toast, so the text must
        // be at least five characters before the star levels are checked.
        if (text.length() < 5) {
            Toast.makeText(getContext(), "字数不足5个字", Toast.LENGTH_SHORT).show();
        } else if (desc_star_level == 0) {
            Toast.makeText(getContext(), "请选择描述相符星级", Toast.LENGTH_SHORT).show();
        } else if (express_star_level == 0) {
            Toast.makeText(getContext(), "请选择物流服务星级", Toast.LENGTH_SHORT).show();
        } else if (service_star_level == 0) {
            Toast.makeText(getContext(), "请选择服务态度星级", Toast.LENGTH_SHORT).show();
        } else {
            // 请求结束前禁止重复提交
            btn.setEnabled(false);

            // The fields map as attitude from service stars, express from shipping stars,
            // description from description stars and positive from the overall level; the date is
            // the current time, and the goods id and props come from the order.
            final GoodsPraise p = new GoodsPraise();
            p.setAttitude(service_star_level);
            p.setExpress(express_star_level);
            p.setDescription(desc_star_level);
            p.setGid(mGoodsOrder.getGid());
            p.setPositive(praise_level);
            p.setRecdate(new Date());
            p.setText(text);
            p.setUname(mUser.getUname());
            p.setProps(mGoodsOrder.getProp());

            final String json = JSONUtils.toJson(p);

            runOnUiThread(new OnHttpRequestListener() {
                @Override
                public void onHttpRequest(Handler handler) {
                    Message message = handler.obtainMessage();
                    try {
                        // On a reply, what is 1 and obj holds the reply text; if the call throws,
                        // what is -1 and obj holds the exception.
                        message.obj = getWebServiceGoods().evaluationGoodsOrder("YOUR_API_TOKEN", userid, mGoodsOrder.getId(), json);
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
                    // The button is enabled again before the reply is checked, so after any
                    // outcome the user can submit once more.
                    btn.setEnabled(true);
                    if (msg != null && msg.obj != null) {
                        switch (msg.what) {
                            case 1: {
                                com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                                // Only a successful reply shows the toast and closes the screen.
                                // Any other reply, or a -1 message, leaves the form open with its
                                // input kept.
                                if (responseSuccess(message)) {
                                    Toast.makeText(getContext(), "已评价", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                                break;
                            }
                        }
                    }
                }
            });

        }
    }
}
