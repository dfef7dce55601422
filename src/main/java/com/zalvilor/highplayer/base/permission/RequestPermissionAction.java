/*
 * One link of the permission chain that asks for a single runtime permission. When the step after
 * it calls proceed, that step asks this one through shouldInterrupt; on Android M and later a
 * missing permission stops the chain there and, if canRequest is set, starts the system request.
 * The host must forward its onRequestPermissionsResult here. A grant calls perform, which hands
 * control to the next step. A denial calls onDenied or onAlwaysDenied, and both report the
 * rejection to the next step.
 */
package com.zalvilor.highplayer.base.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.tcl.framework.log.NLog;

import java.util.ArrayList;

public class RequestPermissionAction extends PermissionAction implements IPermissionAction {
    private final String tag = "IPermissionAction";

    public boolean enabled = true;
    /**
     * When false, a missing permission still stops the chain, but no request is made.
     */
    public boolean canRequest = true;
    public boolean cancelled = false;

    private ArrayList<IPermissionAction> requestCallbacks;
    private ArrayList<IPermissionAction> resultCallbacks;
    public Context context;

    private final int requestCode;
    private String permission;

    public RequestPermissionAction(Activity activity, String permission)
    {
        this(activity, permission, null);
    }

    public RequestPermissionAction(Activity activity, String permission, PermissionAction parent)
    {
        super(activity, parent);
        this.context = activity;
        this.permission = permission;
        this.requestCallbacks = new ArrayList<>();
        this.resultCallbacks = new ArrayList<>();
        // The request code comes from the permission name so that results can be matched back to
        // this action. A null or empty name gives 0, which makes shouldInterrupt skip the check.
        // Example: a name whose hashCode is -42 gets request code 42.
        if (TextUtils.isEmpty(permission)) {
            this.requestCode = 0;
        } else {
            this.requestCode = Math.abs(permission.hashCode());
        }
    }

    /**
     * Returns the stored context as an Activity, or null when that context is null or not an
     * Activity.
     */
    private Activity getContextActivity(){
        if(context != null && context instanceof Activity){
            return (Activity) context;
        } else {
            return null;
        }
    }

    /**
     * 添加 创建权限 回调
     */
    public void addRequestCallback(IPermissionAction action) {
        if (requestCallbacks != null)
            requestCallbacks.add(action);
    }

    /**
     * 设置是否可以进行权限申请
     * @param canRequest 是否可以进行权限申请
     */
    public void setCanRequest(boolean canRequest) {
        this.canRequest = canRequest;
    }

    /**
     * 检查权限打断
     *  true finish the proc, false  keep execute method
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected boolean shouldInterrupt() {
        // The chain is stopped only when the permission name is non-empty, the device runs M or
        // later, and the permission is not yet granted. Below M runtime permissions are granted at
        // install time, so false is returned.
        NLog.e(tag, "interrupt！");
        // 1,检查是否已经拥有响应权限
        if (requestCode != 0 && PermissionUtils.getSdkVersion() >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // 2，缺少响应权限 则

            if (getContextActivity() == null)
                NLog.e(tag, "PERMISSION_DENIED LScreenManager.getInstance().getActivity() == null");

            NLog.e(tag, canRequest + "");

            // True is returned in both branches, so with canRequest false the following step never
            // runs and no rejection callback is sent.
            if (canRequest) {
                // 3，进行权限申请
                NLog.e(tag, "没有相应权限,申请权限！");
                // The request is asynchronous: its answer arrives in the host's
                // onRequestPermissionsResult, which must be forwarded to this action for the chain
                // to continue.
                getContextActivity().requestPermissions(new String[]{permission}, requestCode);
                addRequestCallback(this);
            } else {
                NLog.e(tag, "没有相应权限,系统设置不去申请权限！");
            }
            // 4，打断该权限流程
            return true;
        }else {
            // 已经拥有响应权限，不打断
            return false;
        }
    }

    /**
     * 添加 请求权限返回EAction 回调
     */
    public void addResultCallback(IPermissionAction action) {
        if (requestCallbacks != null && resultCallbacks != null)
            resultCallbacks.add(action);
    }

    /**
     * 请求权限后的回调
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NLog.e(tag, "得到系统反馈申请权限结果" + requestCode);
        // Results with other request codes are ignored, so several actions can receive the same
        // forwarded callback and only the matching one reacts.
        if (requestCode == this.requestCode) {
            // 5，添加结果回调
            addResultCallback(this);
            // 6，处理对应权限的请求结果
            if (permissions != null && permissions.length > 0 && this.permission.equals(permissions[0])) {
                // Only the first permission and the first result are inspected, which matches the
                // one-element array sent by the request.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    NLog.e(tag, permissions[0] + "获取到系统权限回调");
                    // passToNext calls the next step's proceed, which asks this step's
                    // shouldInterrupt again; with the permission now granted that returns false
                    // and the next step performs.
                    perform();// 开始执行 权限创建回调 所在的对象
                } else if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    NLog.e(tag, permissions[0] + "未获取到系统权限回调");
                        // The rationale check is true after a plain denial and false once the user
                        // has chosen not to be asked again, and this selects between onDenied and
                        // onAlwaysDenied.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                            onDenied();
                        } else {
                            onAlwaysDenied();
                        }

                }
            }

        }
    }


    /**
     * Nothing more is done in this step itself, so running it moves control straight to the next
     * step.
     */
    @Override
    public void perform() {
        // 权限创建回调 所在的对象 开始执行回调，如果能执行回调则可以进行下一个流程
        passToNext();
    }


    /**
     * 始终被拒绝的权限
     */
    protected void onAlwaysDenied() {
        NLog.e(tag, permission + " permissionAlwaysDenied");
        // Both denial hooks forward to the next step's onRejected, so the step after a request is
        // the one that reacts to rejection.
        getNext().onRejected();
    }

    /**
     * 被拒绝的权限
     */
    protected void onDenied() {
        NLog.e(tag, permission + " permissionDenied");
        getNext().onRejected();
    }


}
