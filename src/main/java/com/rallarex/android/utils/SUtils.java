/*
 * Date formatting and folder-path helpers rooted at a GULALA folder on external storage.
 */
package com.rallarex.android.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件处理
 */
public class SUtils {
    public final static String FILEPATH = Environment.getExternalStorageDirectory() + "/GULALA/"; // 文件存储的路径

    public static String dateFormat(String formatRule, Date date) {
        // A new SimpleDateFormat is built per call, so each caller may pass a different pattern.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formatRule);
        return simpleDateFormat.format(date);
    }

    public static String path(String folders) {
        // folders is appended directly after FILEPATH, which already ends in "/"; path("img/")
        // yields FILEPATH + "img/".
        File file = new File(FILEPATH + folders);
        if (!file.exists()) {
            // mkdirs also creates any missing parent folders.
            file.mkdirs();
        }
        return FILEPATH + folders;
    }
}
