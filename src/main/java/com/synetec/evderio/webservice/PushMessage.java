/*
 * Holds one push notification: its payload, the name of the class that receives it, its event and
 * a numeric event type. setEvent also copies the constant's name into eventName, which is the
 * string sent over the wire, while setEventName sets only the string and leaves event as it was.
 * getEventTitle reads the title from event, so it needs setEvent to have been called first.
 */
package com.synetec.evderio.webservice;

public class PushMessage {

    /**
     * Values for eventType; a new message starts as EVENTTYPE_PUSH_MESSAGE (2).
     */
    public static final int EVENTTYPE_MESSAGE = 1;
    public static final int EVENTTYPE_PUSH_MESSAGE = 2;

    private Object data;
    private String className;
    private String eventName;
    private Event event;
    /**
     * Boxed, so setEventType(null) is allowed and getEventType then returns null.
     */
    private Integer eventType = EVENTTYPE_PUSH_MESSAGE;

    /**
     * 获取附加数据
     *
     * @return
     */
    public Object getData() {
        return data;
    }

    /**
     * 设置附加数据
     *
     * @param data
     */
    public void setData(Object data) {
        this.data = data;
    }

    /**
     * 消息接收者类名称
     *
     * @return
     */
    public String getClassName() {
        return className;
    }

    /**
     * 消息接收者类名称
     *
     * @param className
     */
    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * 获取事件
     *
     * @return
     */
    public Event getEvent() {
        return event;
    }

    /**
     * 设置事件
     *
     * @param event
     */
    public void setEvent(Event event) {
        this.event = event;
        // A null event throws NullPointerException here; TOPUP, for example, sets eventName to
        // "TOPUP".
        this.eventName = event.name();
    }

    /**
     * 事件名称(远程通讯使用)
     *
     * @param eventName
     */
    public void setEventName(String eventName) {
        // event is not updated here, so it and eventName can disagree.
        this.eventName = eventName;
    }

    /**
     * 事件名称(远程通讯使用)
     *
     * @return
     */
    public String getEventName() {
        return eventName;
    }

    /**
     * 获取事件标题
     *
     * @return
     */
    public String getEventTitle() {
        // Throws NullPointerException if no event has been set.
        return event.title;
    }

    /**
     * 数据类型(远程通讯使用)
     *
     * @return
     */
    public Integer getEventType() {
        return eventType;
    }

    /**
     * 设置数据类型(远程通讯使用)
     *
     * @param eventType
     */
    public void setEventType(Integer eventType) {
        this.eventType = eventType;
    }

    /**
     * 执行事件类型
     */
    public enum Event {
        /**
         * Each constant carries a display title and an action; most actions are class names,
         * several constants share one action, and ORDER_DELIVERIED uses the plain string
         * "express_message".
         */
        USER_FORCED_EXIT("账号在其他设备登录", "com.evderio.vip.android.activity.LoginActivity"),
        USER_DISABLE("账号已被禁用", "com.evderio.vip.android.activity.LoginActivity"),
        SYSTEM_MESSAGE("系统消息", "com.evderio.vip.android.activity.push.SystemMessage"),
        TOPUP("充值已到账", "com.evderio.vip.android.activity.push.MyAssetsMessage"),
        WITHDRAWAL("提现已到账", "com.evderio.vip.android.activity.push.MyAssetsMessage"),
        TRANSFER_IN("豆种子转入", "com.evderio.vip.android.activity.push.MyAssetsMessage"),
        TRANSFER_OUT("豆种子转出", "com.evderio.vip.android.activity.push.MyAssetsMessage"),
        PAYMENT_GOLDCOIN("金豆兑换", "com.evderio.vip.android.activity.push.MyAssetsMessage"),
        PAYMENT_YJCOIN("支付信息", "com.evderio.vip.android.activity.push.MyAssetsMessage"),
        PAYMENT_SPCOIN("支付信息", "com.evderio.vip.android.activity.push.MyAssetsMessage"),
        ORDER_DELIVERIED("发货通知", "express_message");

        /**
         * These fields are public and not final, so writing to one changes that constant for every
         * message.
         */
        public String title;
        public String action;

        private Event(String title, String action) {
            this.title = title;
            this.action = action;
        }
    }
}
