/*
 * Bottom-anchored input dialog whose send button is wired by the caller through
 * setClickSendListener.
 */
package com.talvanex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.talvanex.R;

/**
 * 底部评论输入框：输入框 et_content 和发送按钮
 */
public class CommentPopWin extends Dialog {

    private Button mBtnSend;

    public CommentPopWin(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comment);
        mBtnSend = (Button) findViewById(R.id.btn_send);
        // The window is set up after the layout: white background, pinned to the bottom edge, full
        // screen width with height fitted to the content, and the soft keyboard requested visible
        // when the window gets focus.
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    public void setClickSendListener(View.OnClickListener listener) {
        mBtnSend.setOnClickListener(listener);
    }
}
