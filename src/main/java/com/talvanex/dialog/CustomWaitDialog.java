/*
 * Title-less wait dialog with a transparent window background; instances come only from
 * createDialog because the constructor is private.
 */
package com.talvanex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.talvanex.R;

/**
 * 菊花加载对话框，居中显示
 */
public class CustomWaitDialog extends Dialog {

    private CustomWaitDialog(Context context) {
        super(context);
    }

    public static CustomWaitDialog createDialog(Context context) {
        CustomWaitDialog dialog = new CustomWaitDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_custom_wait);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Works on any instance because createDialog, the only way to get one, has already set the
     * layout that holds tv_wait_message.
     */
    public void setMessage(String message) {
        ((TextView) findViewById(R.id.tv_wait_message)).setText(message);
    }
}
