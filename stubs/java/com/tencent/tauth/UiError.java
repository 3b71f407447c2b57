/*
 * Stand-in for the QQ Open SDK (com.tencent.tauth, Tencent's open_sdk jar); no package registry
 * serves it. Only what the app uses.
 */
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
