/*
 * Title-less dialog with a camera button and a gallery button; what each click does is left to the
 * caller through the two setters.
 */
package com.talvanex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.talvanex.R;

/**
 * 自定义选择相机，相册的Dialog
 */
public class ChooseImageDialog extends Dialog {

    private Button mBtnCamera;
    private Button mBtnGallery;

    public ChooseImageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The listeners are set after show(), so the views exist from the start.
        setContentView(R.layout.dialog_choose_image);
        // Both buttons are found once here, so each setter only attaches the caller's listener,
        // and calling a setter again replaces the earlier listener.
        mBtnCamera = (Button) findViewById(R.id.btn_camera);
        mBtnGallery = (Button) findViewById(R.id.btn_gallery);
    }

    public void setClickCameraListener(View.OnClickListener listener) {
        mBtnCamera.setOnClickListener(listener);
    }

    public void setClickGalleryListener(View.OnClickListener listener) {
        mBtnGallery.setOnClickListener(listener);
    }
}
