/*
 * Stand-in for the QQ Open SDK (com.tencent.tauth, Tencent's open_sdk jar); no package registry
 * serves it. Only what the app uses.
 */
package com.tencent.tauth;

/**
 * Has none of the QQ SDK's errorCode, errorMessage and errorDetail fields.
 */
public class UiError {
}
