/*
 * Feeds the scanner a camera frame drawn from a ZXing-encoded QR code and checks which screen it
 * starts. A link in the app's own scheme opens a goods detail, a web address opens a web page, and
 * other text opens a result screen. Each opens as a SubActivity carrying a fragment. Two more
 * tests check that a refused camera permission and a close broadcast both finish the scanner.
 */
package com.evderio.vip.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.android.ui.MyAgentViewFragment;
import com.evderio.vip.android.ui.discover.store.GoodsDetailFragment;
import com.evderio.vip.testutil.Backend;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QRCodeCaptureActivityTest {

    /** A 640x480 NV21 preview frame (the shadow camera's preview size) showing text's QR code. */
    private static byte[] frame(String text) throws Exception {
        int w = 640, h = 480;
        // The code is drawn at 400x400 so it fits inside the 480-pixel height with a margin. UTF-8
        // is set so non-ASCII text, such as the plain-text test's string, survives encoding.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 is a full-size luminance plane followed by a half-size interleaved chroma plane, so
        // 640*480*3/2 = 460800 bytes. Filling with 128 leaves the chroma neutral grey.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // The code sits at offset (120, 40), which centres it: (640 - 400) / 2 = 120 and
                // (480 - 400) / 2 = 40. Every other luminance byte becomes 255, giving a white
                // border.
                int qx = x - 120, qy = y - 40;
                boolean dark = qx >= 0 && qx < 400 && qy >= 0 && qy < 400 && code.get(qx, qy);
                nv21[y * w + x] = (byte) (dark ? 0 : 255);
            }
        }
        return nv21;
    }

    /** Scans text with camera permission granted; returns the screen the scanner opened. */
    private static Intent scan(String text) throws Exception {
        // With CAMERA granted, setup opens the camera whose mCamera field is read next. Without
        // the grant the activity asks for the permission instead, as the refused-camera test
        // shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRCodeCaptureActivity activity = Robolectric.buildActivity(QRCodeCaptureActivity.class).setup().get();
        // The camera is read from the private field so its shadow can deliver the frame as if the
        // preview had produced it.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        shadowOf(camera).invokePreviewCallback(frame(text));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aGoodsLinkOpensThatGoodsDetail() throws Exception {
        Intent next = scan("evderio://vip/gi_detail?gid=3");
        assertTrue(next.getSerializableExtra("FRAGMENT_") instanceof GoodsDetailFragment);
        SubActivity detail = Robolectric.buildActivity(SubActivity.class, next).setup().get();
        // The test waits until the name view exists, which needs the detail's request to Backend
        // to be answered.
        Backend.await(() -> detail.findViewById(R.id.goods_detail_g_name) != null);
        TextView name = (TextView) detail.findViewById(R.id.goods_detail_g_name);
        assertEquals("Walnut Cake", name.getText().toString()); // the seeded goods 3
    }

    @Test
    public void aWebAddressOpensTheWebPage() throws Exception {
        Intent next = scan("http://portal.example/index.php/home/index/pure_news");
        assertTrue(next.getSerializableExtra("FRAGMENT_") instanceof MyAgentViewFragment);
        SubActivity page = Robolectric.buildActivity(SubActivity.class, next).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.fragment_container)).getChildAt(0);
        assertEquals("http://portal.example/index.php/home/index/pure_news", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void plainTextShowsTheResultScreen() throws Exception {
        Intent next = scan("欢迎光临 evderio");
        SubActivity result = Robolectric.buildActivity(SubActivity.class, next).setup().get();
        assertEquals("欢迎光临 evderio", ((TextView) result.findViewById(R.id.capture_result_text)).getText().toString());
    }

    @Test
    public void aRefusedCameraClosesTheScanner() {
        QRCodeCaptureActivity activity = Robolectric.buildActivity(QRCodeCaptureActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCloseBroadcastClosesTheScanner() {
        // Export-flag validation is on only while setup runs, so the activity's receiver
        // registration is checked under it. The finally block clears it even if setup throws, so
        // later tests run without it.
        System.setProperty("robolectric.validateReceiverExportFlags", "true"); // Android 14's check of registerReceiver
        QRCodeCaptureActivity activity;
        try {
            activity = Robolectric.buildActivity(QRCodeCaptureActivity.class).setup().get();
        } finally {
            System.clearProperty("robolectric.validateReceiverExportFlags");
        }
        activity.sendBroadcast(new Intent("com.evderio.vip.android.QRCodeCapture.close"));
        // Idling the main looper delivers the broadcast to the registered receiver before the
        // check.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
