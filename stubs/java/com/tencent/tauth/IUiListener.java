/*
 * Stand-in for the QQ Open SDK (com.tencent.tauth, Tencent's open_sdk jar); no package registry
 * serves it. Only what the app uses.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
