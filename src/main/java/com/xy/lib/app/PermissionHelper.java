/*
 * Runtime permission helper for one activity. Requests go through RxPermissions, and the outcome
 * is passed to a listenerResult as a single boolean. Below API 23 permissions are granted at
 * install, so every helper reports success without asking. The static members read the global
 * ltLibrary.context, so ltLibrary.init must run before they are used.
 */
package com.xy.lib.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.xy.lib.listener.listenerResult;
import com.xy.lib.ltLibrary;

import io.reactivex.functions.Consumer;

public class PermissionHelper {

    private RxPermissions rxPermissions;

    private Activity act;

    public PermissionHelper(AppCompatActivity act) {
        super();
        this.act = act;
        // RxPermissions is bound to the activity passed in here, so requests and checks apply to
        // that activity.
        rxPermissions = new RxPermissions(act);
    }

    /**
     * 请求权限
     *
     * @param listener        权限回调
     * @param permissionNames 权限名称
     */
    public void requestPermission(final listenerResult listener, String... permissionNames) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) //判断版本是否大于等于23
        {
            // RxPermissions emits one Boolean for the whole request, true only when every listed
            // permission is granted.
            rxPermissions.request(permissionNames)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (listener != null) {
                                listener.isSuccess(aBoolean);
                            }
                        }
                    });
        } else if (listener != null) {
            // Below M the listener is called at once, on the calling thread, with true.
            listener.isSuccess(true);
        }
    }


    /**
     * 读写sd卡权限
     *
     * @param listener
     */
    public void sdCard(final listenerResult listener) {
        requestPermission(listener, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 拍照权限
     *
     * @param listener
     */
    public void camera(final listenerResult listener) {
        requestPermission(listener, Manifest.permission.CAMERA);
    }

    /**
     * 判断权限是否开启
     *
     * @param permissionName
     * @return
     */
    public boolean isGranted(String permissionName) {
        return rxPermissions.isGranted(permissionName);
    }




    /**
     * 跳转手机该应用授权界面
     */
    private static void startAppSettings() {
        // Opens the system detail screen for this package, where the user can change its
        // permissions. It is started from the application context held by ltLibrary.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + ltLibrary.context.getPackageName()));
        ltLibrary.context.startActivity(intent);
    }


    /**
     * 判断是否有该权限
     *
     * @param permissionStr 权限
     */
    public static boolean isHavePermission(String permissionStr) {
        // Starts as true, so devices below M always report the permission as held.
        boolean isHave = true;
        //不到M不申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 判断是否已经赋予权限
            if (ltLibrary.context.checkCallingOrSelfPermission(permissionStr) ==
                    PackageManager.PERMISSION_GRANTED) {
                isHave = true;
            } else {
                isHave = false;
            }
        }

        return isHave;

    }

    /**
     * 检查是否有安装apk权限
     *
     * @return true:有权限
     */
    public boolean haveInstallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O, installing packages needs this per-app grant; earlier versions have
            // no such check, so they report true.
            return act.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }


}
