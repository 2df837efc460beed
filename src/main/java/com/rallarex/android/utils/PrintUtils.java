/*
 * Helpers for log calls and short Toast messages. The Result overloads show the result's error
 * message text. The String-only variants take the current activity from ActivityManager and show
 * nothing when there is none. httpParam builds a URL string and hands it to log.
 */
package com.rallarex.android.utils;

import android.app.Activity;
import android.widget.Toast;

import com.rallarex.android.common.ActivityManager;
import com.rallarex.android.http.Result;

import net.tsz.afinal.http.AjaxParams;

/**
 * 打印工具
 */

public class PrintUtils {

    /**
     * 本地打印
     */
    public static void log(String tag, String msg) {
    }

    public static void log(Object msg) {
        // Passes to the two-argument log with the fixed tag "--->"; String.valueOf turns a null
        // msg into "null".
        log("--->", String.valueOf(msg));
    }

    public static void ToastMakeText(Activity context, Result result) {
        ToastMakeText(context, result.getErrorMsg());
    }

    public static void ToastMakeText(Result result) {
        ToastMakeText(result.getErrorMsg());
    }

    public static void ToastMakeText(Activity context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void ToastMakeText(String text) {
        // Without an explicit Activity, the toast is tied to whatever ActivityManager reports as
        // current.
        Activity activity = ActivityManager.getManager().getActivity();
        if (activity != null) {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void httpParam(String url, AjaxParams params) {
        if (params != null) {
            // The query part is whatever params.toString() returns, appended after "?".
            log(url + "?" + params.toString());
        } else {
            log(url);
        }
    }

}
