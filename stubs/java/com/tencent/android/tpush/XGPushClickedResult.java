// Stand-in for the Tencent XG push SDK's notification-click result (no registry serves the SDK).
package com.tencent.android.tpush;

public class XGPushClickedResult {

    /** The notification was opened. */
    public static final long NOTIFACTION_CLICKED_TYPE = 0;
    /** The notification was cleared. */
    public static final long NOTIFACTION_DELETED_TYPE = 2;

    private final long actionType;
    private final String customContent;

    public XGPushClickedResult(long actionType, String customContent) {
        this.actionType = actionType;
        this.customContent = customContent;
    }

    public long getActionType() {
        return actionType;
    }

    public String getCustomContent() {
        return customContent;
    }
}
