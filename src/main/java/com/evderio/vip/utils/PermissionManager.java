/*
 * Requests Android runtime permissions for an Activity or a Fragment and sorts the outcome into
 * granted and denied lists. Each requestPermissions overload stores its caller and request code in
 * static fields and keeps only the permissions that checkPermission finds not yet granted. It then
 * hands them to requestPermission, which asks the system and clears the stored caller. The host
 * must forward its onRequestPermissionsResult callback to the method of the same name here,
 * passing an object that implements OnRequestPermissionCallback. All state is static, so only one
 * request can be tracked at a time.
 */
package com.evderio.vip.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Android 运行时权限帮助类
 */

public final class PermissionManager {
    /**
     * The caller's Activity or Fragment is kept in a static field only while its request is made,
     * and cleared after it; the request code stays for the result.
     */
    private static Activity mActivity;
    private static Fragment mFragment;
    /**
     * Holds the code of the latest request. If a second request starts before the first result
     * arrives, the first result's code no longer matches and that result is ignored.
     */
    private static int mRequestCode;
    /*
    当使用Activity为参数进行权限请求时调用该方法
    即调用如下形式：
    PermissionManager.requestPermissions(this, REQUEST_CODE_A, permissionsA);
    mActivity：Activity类型
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions) {
        mActivity = activity;
        mRequestCode = requestCode;
        //需要申请权限的权限列表
        List<String> permission2request = new ArrayList<>();
        // Must run after mActivity is set, because checkPermission finds the caller through the
        // static fields.
        for (String curr : permissions) {
            if (!checkPermission(curr)) {
                //因为没有此权限，因此需要请求此权限
                permission2request.add(curr);
            }
        }
        requestPermission(permission2request.toArray(new String[permission2request.size()]));
    }
    /*
    发起权限请求，用于参数是Activity或是Fragment的版本
     */
    private static void requestPermission(String[] permission2request) {
        // When every permission is already held, the array is empty and no request is sent, so the
        // system delivers no result and the callback is not invoked for this call.
        if (permission2request.length > 0) {
            // A stored Fragment takes priority, and the request goes through its host Activity.
            if(mFragment != null){
                ActivityCompat.requestPermissions(mFragment.getActivity(), permission2request, mRequestCode);
            } else if(mActivity != null){
                ActivityCompat.requestPermissions(mActivity, permission2request, mRequestCode);
            }
        }
        // Cleared after every call, whether or not a request was sent, so the next call starts
        // with no leftover caller.
        mActivity = null;
        mFragment = null;
    }
    /*
    当使用Fragment为参数进行权限请求时调用该方法
    即调用如下形式：
    PermissionManager.requestPermissions(this, REQUEST_CODE_A, permissionsA);
     */
    public static void requestPermissions(Fragment fragment, int requestCode, String[] permissions) {
        mFragment = fragment;
        mRequestCode = requestCode;
        //需要申请权限的权限列表
        List<String> permission2request = new ArrayList<>();
        for (String curr : permissions) {
            if (!checkPermission(curr)) {
                //因为没有此权限，因此需要请求此权限
                permission2request.add(curr);
            }
        }
        requestPermission(permission2request.toArray(new String[permission2request.size()]));
    }
    /*
    检查是否已获得权限
     */
    private static boolean checkPermission(String permission) {
        if(mFragment != null){
            return ContextCompat.checkSelfPermission(mFragment.getActivity(), permission) == PackageManager.PERMISSION_GRANTED;
        } else if(mActivity != null){
            return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
        }
        // With no stored caller, the permission is reported as not granted, so it would be
        // requested.
        return false;
    }

    /*
    处理权限请求结果，需在回调方法onRequestPermissionsResult()实现中调用此方法
     */
    public static void onRequestPermissionsResult(Object onRequestPermissionCallback, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        if(mRequestCode == requestCode){
            //申请结果重新分类整理
            List<String> permissionsGrantedResult = new ArrayList<>();
            List<String> permissionsDeniedResult = new ArrayList<>();
            // grantResults is read at the same index as permissions. For example, permissions
            // {CAMERA, RECORD_AUDIO} with results {GRANTED, DENIED} give granted [CAMERA] and
            // denied [RECORD_AUDIO].
            for (int i = 0; i < permissions.length; i++) {
                if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    permissionsGrantedResult.add(permissions[i]);
                } else {
                    permissionsDeniedResult.add(permissions[i]);
                }
            }
            // Both callbacks run, granted first, even when one of the lists is empty; an object
            // that does not implement the interface gets no call.
            if(onRequestPermissionCallback instanceof OnRequestPermissionCallback){
                OnRequestPermissionCallback cb = (OnRequestPermissionCallback) onRequestPermissionCallback;
                cb.onRequestPermissionGranted(mRequestCode, permissionsGrantedResult);
                cb.onRequestPermissionDenied(mRequestCode, permissionsDeniedResult);
            }
        }
    }
    public interface OnRequestPermissionCallback {
        void onRequestPermissionGranted(int requestCode, List<String> permission);
        void onRequestPermissionDenied(int requestCode, List<String> permission);
    }
}
