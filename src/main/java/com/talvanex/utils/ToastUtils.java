/*
 * Shows a toast with the caller's duration, replacing null text with an empty string.
 */
package com.talvanex.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具
 */
public class ToastUtils {

    /**
     * text may be null (the server's "error" field); an empty toast is shown then.
     */
    public static void toastShow(Context context, String text, int duration) {
        Toast.makeText(context, text == null ? "" : text, duration).show();
    }
}
