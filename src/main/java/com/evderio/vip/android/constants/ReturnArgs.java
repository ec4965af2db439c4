package com.evderio.vip.android.constants;

/**
 * 后台应答 data 中的约定值（以名字比较）
 */
public enum ReturnArgs {
    /** 需要输入验证码 */
    VERIFICATION,
    /** 验证码错误 */
    VERIFY_FAILURE
}
