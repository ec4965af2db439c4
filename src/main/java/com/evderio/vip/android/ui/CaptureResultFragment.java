package com.evderio.vip.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.Result;
import com.evderio.vip.android.ActionBarFragment;

/**
 * A screen holding the decode callback contract; it appends no content view of its own.
 */
public class CaptureResultFragment extends ActionBarFragment {

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves only the action bar provided by the base class.
        return null;
    }

    /**
     * Callback for decoded capture results.
     */
    public interface CaptureListener {

        /**
         * Handler to call when images are decoded.
         *
         * @param context        Context.
         * @param rawResult      The result of decoding a barcode image.
         * @param barcode        Bitmap of the captured image.
         * @param scaleFactor    amount by which thumbnail was scaled
         */
        void handleDecode(Context context, Result rawResult, Bitmap barcode, float scaleFactor);

    }
}
