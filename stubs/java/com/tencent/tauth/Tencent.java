/*
 * Stand-in for the QQ Open SDK (com.tencent.tauth, Tencent's open_sdk jar); no package registry
 * serves it. It is a plain stand-in for the QQ app and its sign-in/share service, not a rebuild:
 * there is no QQ on this device, so no session is ever valid and every share reports an error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return false;
    }

    public String getOpenId() {
        return null;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError());
    }

    /**
     * Never calls the listener and always returns false, unlike the QQ SDK, which passes a sign-in
     * or share result on to it.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
