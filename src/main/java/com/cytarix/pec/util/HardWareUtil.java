/*
 * Reports whether the device declares a rear or front camera feature through PackageManager,
 * logging which case applied; either feature alone is enough to return true.
 */
package com.cytarix.pec.util;

import android.content.Context;
import android.content.pm.PackageManager;

import singlewolf.logtofile.Log;

/**
 * 硬件信息获取工具类
 */
public class HardWareUtil {
    public static boolean getCameraSupport(Context context) {
        boolean support;
        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            Log.i("camera support");
            support = true;
        } else {
            Log.i("camera non-support");
            support = false;
        }
        return support;
    }
}
