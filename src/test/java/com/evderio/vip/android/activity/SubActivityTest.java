/*
 * Confirms that SubActivity shows whatever fragment arrives in its FRAGMENT_ extra, using the
 * password settings screen. Its action bar title and both menu rows must render, and tapping the
 * forgotten-password row must start another SubActivity carrying the first step of the reset flow.
 */
package com.evderio.vip.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.android.ui.mine.UpdatePasswordFragment;
import com.evderio.vip.android.ui.mine.UpdatePasswordStep1Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubActivityTest {

    @Test
    public void showsTheScreenItIsGivenAndOpensTheNextOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .putExtra("FRAGMENT_", new UpdatePasswordFragment());
        SubActivity activity = Robolectric.buildActivity(SubActivity.class, intent).setup().get();

        assertEquals("登录密码", ((TextView) activity.findViewById(R.id.actionbar_title)).getText().toString());
        View reset = activity.findViewById(R.id.reset_password);
        View forget = activity.findViewById(R.id.forget_password);
        assertEquals("修改密码", ((TextView) reset.findViewById(R.id.title_textView)).getText().toString());
        assertEquals("忘记密码", ((TextView) forget.findViewById(R.id.title_textView)).getText().toString());
        // isShown checks the whole ancestor chain, so both rows are actually visible, not just
        // present in the layout.
        assertTrue(reset.isShown() && forget.isShown());

        forget.performClick();
        // The next screen travels the same way, as a fragment inside a new SubActivity intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getSerializableExtra("FRAGMENT_") instanceof UpdatePasswordStep1Fragment);
    }
}
