// Stand-in for the Tencent XG push SDK's shown-notification result (no registry serves the SDK).
package com.tencent.android.tpush;

public class XGPushShowedResult {

    private final String customContent;

    public XGPushShowedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
