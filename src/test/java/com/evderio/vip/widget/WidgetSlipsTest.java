package com.evderio.vip.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.utils.PopupWindowFactory;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The slips mended in the widgets: attribute indexes and the count-down label. */
@RunWith(RobolectricTestRunner.class)
public class WidgetSlipsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void imageButtonTakesWidthAndHeightFromTheirOwnAttributes() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.imageWidth, "20px").addAttribute(R.attr.imageHeight, "30px").build();
        View image = new ImageButton(activity, attrs).getImageView();
        assertEquals(20, image.getLayoutParams().width);
        assertEquals(30, image.getLayoutParams().height);
    }

    @Test
    public void segmentControlTakesItsCornerRadiusFromItsOwnAttribute() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.items, "A|B")
                .addAttribute(R.attr.borderWidth, "2px").addAttribute(R.attr.cornerRadius, "9px").build();
        SegmentControl control = new SegmentControl(activity, attrs);
        assertEquals(9f, ((GradientDrawable) control.getBackground()).getCornerRadius(), 0f);
    }

    @Test
    public void verificationCodeLabelCountsDown() {
        PopupWindow pop = PopupWindowFactory.createVCodeDialog(activity, "138****0000", true, false);
        TextView send = (TextView) pop.getContentView().findViewById(R.id.send_vcode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("120秒后重发", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("118秒后重发", send.getText().toString());
    }

    @Test
    public void aSecondCodeDialogCountsDownOnItsOwn() {
        PopupWindowFactory.createVCodeDialog(activity, "138****0000", true, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        PopupWindow pop = PopupWindowFactory.createVCodeDialog(activity, "138****0000", true, false);
        TextView send = (TextView) pop.getContentView().findViewById(R.id.send_vcode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals("31秒后重发", send.getText().toString());
    }
}
