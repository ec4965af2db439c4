/*
 * Robolectric tests of the app's custom widgets, number keyboards and code-dialog countdown. Each
 * test builds its widget on a plain Activity, sometimes with an attribute set from
 * Robolectric.buildAttributeSet. It then checks layout sizes, drawable radii, text sizes or the
 * text that key presses produce. The countdown tests move the main looper's clock with idleFor, so
 * posted ticks run without real waiting. The keyboard tests find the shown keys through the
 * application shadow's latest popup window and tap them by id.
 */
package com.evderio.vip.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.android.keyboard.NumberKayboard2;
import com.evderio.vip.android.keyboard.SplitNumberKayboard;
import com.evderio.vip.utils.PopupWindowFactory;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The widgets and keyboards: attributes, the count-down label and the keys. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh activity to use
     * as context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void imageButtonTakesWidthAndHeightFromTheirOwnAttributes() {
        // Values in px are not scaled by density, so 20px and 30px must come back unchanged as the
        // inner image view's layout params.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.imageWidth, "20px").addAttribute(R.attr.imageHeight, "30px").build();
        View image = new ImageButton(activity, attrs).getImageView();
        assertEquals(20, image.getLayoutParams().width);
        assertEquals(30, image.getLayoutParams().height);
    }

    @Test
    public void segmentControlTakesItsCornerRadiusFromItsOwnAttribute() {
        // The radius is again in px, so 9px must read back from the GradientDrawable background as
        // exactly 9f.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.items, "A|B")
                .addAttribute(R.attr.borderWidth, "2px").addAttribute(R.attr.cornerRadius, "9px").build();
        SegmentControl control = new SegmentControl(activity, attrs);
        assertEquals(9f, ((GradientDrawable) control.getBackground()).getCornerRadius(), 0f);
    }

    @Test
    public void verificationCodeLabelCountsDown() {
        PopupWindow pop = PopupWindowFactory.createVCodeDialog(activity, "138****0000", true, false);
        TextView send = (TextView) pop.getContentView().findViewById(R.id.send_vcode);
        // After 1 s of looper time the label reads 120, and 2 s later it reads 118. At t seconds
        // after creation it therefore shows 121 minus t.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("120秒后重发", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("118秒后重发", send.getText().toString());
    }

    @Test
    public void widgetsBuiltInCodeTakeTheDefaultsOfTheirAttributes() {
        // With no attribute set, SegmentControl gets no items and so no child views. MyActionBar
        // must still build its item views, because hideItems and the getters below use them
        // without a null check.
        assertEquals(0, new SegmentControl(activity).getChildCount());
        MyActionBar bar = new MyActionBar(activity);
        bar.hideItems();
        assertEquals(View.INVISIBLE, bar.getLeftItemImageView().getVisibility());
        assertEquals(View.INVISIBLE, bar.getRightItem().getVisibility());
        bar.getRightItemTextView().setText("保存");
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void rightItemTextTakesTheSizeItIsGivenOnce() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.rightItemText, "保存").build();
        assertEquals(32f, new MyActionBar(activity, attrs).getRightItemTextView().getTextSize(), 0f);
        attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.rightItemText, "保存")
                .addAttribute(R.attr.rightItemTextSize, "12sp").build();
        assertEquals(24f, new MyActionBar(activity, attrs).getRightItemTextView().getTextSize(), 0f);
    }

    /** The keys of the keyboard shown last. */
    private static View keys() {
        // Robolectric's shadow application records each PopupWindow shown, so this returns the
        // content of whichever keyboard show(...) opened last.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String dot() {
        // An empty label here means the dot key was disabled for the keyboard shown last.
        return ((TextView) keys().findViewById(R.id.number_key_dot)).getText().toString();
    }

    private static void press(View keys, int... ids) {
        for (int id : ids) {
            // performClick runs each key's click listener as a tap would, in the order the ids are
            // given.
            keys.findViewById(id).performClick();
        }
    }

    @Test
    public void splitNumberKeyboardTypesDigitsAndTheDot() {
        View window = activity.getWindow().getDecorView();
        EditText text = new EditText(activity);
        // With isString(true), the keys 1, dot, 2 must give the text 1.2.
        new SplitNumberKayboard(activity).isString(true).setEditText(text).show(window);
        press(keys(), R.id.number_key_1, R.id.number_key_dot, R.id.number_key_2);
        assertEquals("1.2", text.getText().toString());

        EditText number = new EditText(activity);
        new SplitNumberKayboard(activity).disableDot().setEditText(number).show(window);
        // keys() is read again on each pass, so every press goes to the latest keyboard. Twenty
        // nines exceed the largest long, 9223372036854775807, yet all 20 digits are expected to
        // stay in the text.
        for (int i = 0; i < 20; i++) {
            press(keys(), R.id.number_key_9);
        }
        assertEquals("99999999999999999999", number.getText().toString());
    }

    @Test
    public void disableDotBlanksTheDotOfItsOwnKeyboard() {
        View window = activity.getWindow().getDecorView();
        // Each kind of keyboard is built twice. Disabling the dot on the first must leave the dot
        // of the second shown, so the setting is held per instance.
        NumberKayboard2 first = new NumberKayboard2(activity);
        NumberKayboard2 second = new NumberKayboard2(activity);
        first.disableDot().show(window);
        assertEquals("", dot());
        second.show(window);
        assertEquals(".", dot());

        SplitNumberKayboard split = new SplitNumberKayboard(activity);
        SplitNumberKayboard other = new SplitNumberKayboard(activity);
        split.disableDot().show(window);
        assertEquals("", dot());
        other.show(window);
        assertEquals(".", dot());
    }

    @Test
    public void aSecondCodeDialogCountsDownOnItsOwn() {
        // The first dialog has run 10 s when the second opens. After 90 more seconds, a counter
        // shared with the first dialog would read 21 (121 minus 100). Counting from its own start,
        // the second reads 121 minus 90, which is 31.
        PopupWindowFactory.createVCodeDialog(activity, "138****0000", true, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        PopupWindow pop = PopupWindowFactory.createVCodeDialog(activity, "138****0000", true, false);
        TextView send = (TextView) pop.getContentView().findViewById(R.id.send_vcode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        assertEquals("31秒后重发", send.getText().toString());
    }
}
