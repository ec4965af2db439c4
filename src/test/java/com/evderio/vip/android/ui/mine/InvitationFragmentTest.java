/*
 * Checks that the invitation screen's link and its QR code agree. The test logs in one user and
 * opens the invitation fragment in SubActivity. It checks that the link text is the invite URL
 * with the user id as uid. It then taps the QR entry and waits for the dialog's image to get a
 * drawable. The image's pixels are decoded with ZXing, and the decoded text must equal the same
 * link.
 */
package com.evderio.vip.android.ui.mine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.beans.User;
import com.evderio.vip.testutil.Backend;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.synetec.evderio.webservice.Gateway;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode makes bitmaps carry real drawn pixels, which the QR decoding below needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvitationFragmentTest {

    @Test
    public void theInvitationQrCodeDecodesBackToTheUsersLink() throws Exception {
        User user = Backend.login("bob", "bob12345");
        SubActivity activity = Robolectric.buildActivity(SubActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                        .putExtra("FRAGMENT_", new InvitationFragment())).setup().get();
        // The expected link is built from the invite address, a uid query and the logged-in user's
        // id.
        String link = Gateway.INVITE + "?uid=" + user.getId();
        assertEquals(link, ((TextView) activity.findViewById(R.id.invitation_link)).getText().toString());

        activity.findViewById(R.id.invitation_qrcode).performClick();
        ImageView qrcode = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.profile_qrcode);
        // The dialog's image is set later, so the test runs the looper until a drawable appears.
        Backend.await(() -> qrcode.getDrawable() != null);
        Bitmap bitmap = ((BitmapDrawable) qrcode.getDrawable()).getBitmap();
        // getPixels fills the array row by row with the width as stride, so pixel (x, y) lands at
        // y * width + x.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // RGBLuminanceSource turns the ARGB pixels into luminance and HybridBinarizer thresholds
        // them into black and white for the reader. A code that cannot be found throws, which
        // fails the test.
        String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals(link, decoded);
    }
}
