/*
 * Sends form POST or query-string GET requests through xUtils and hands the string answer to an
 * HttpCallback, tagged with the code the caller passed in. Both methods copy every map entry into
 * RequestParams and pass a StringCallback that holds the code and the caller's callback. Only
 * success and error reach the caller; cancel and finish are dropped.
 */
package com.talvanex.utils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Map;

/**
 * 网络请求工具：每个请求带一个标识 code（"1001"...），回调时原样带回
 */
public class HttpUtils {

    public interface HttpCallback {
        void onSuccess(String result, String code);

        void onError(String errorMsg, String code);
    }

    /**
     * POST 请求，参数作为表单字段
     */
    public void Post(String code, String url, Map<String, String> params, HttpCallback cb) {
        RequestParams requestParams = new RequestParams(url);
        // params must not be null; an empty map sends the request with no fields.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.addBodyParameter(entry.getKey(), entry.getValue());
        }
        x.http().post(requestParams, new StringCallback(code, cb));
    }

    /**
     * GET 请求，参数放在查询串
     */
    public void Get(String code, String url, Map<String, String> params, HttpCallback cb) {
        RequestParams requestParams = new RequestParams(url);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.addQueryStringParameter(entry.getKey(), entry.getValue());
        }
        x.http().get(requestParams, new StringCallback(code, cb));
    }

    /**
     * xUtils calls back on the UI thread; the answer goes to the caller with its code.
     */
    private static class StringCallback implements Callback.CommonCallback<String> {
        private final String code;
        private final HttpCallback cb;

        StringCallback(String code, HttpCallback cb) {
            this.code = code;
            this.cb = cb;
        }

        @Override
        public void onSuccess(String result) {
            cb.onSuccess(result, code);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // The caller gets only the Throwable's message, which may be null; LogUtils and
            // ToastUtils both accept null text.
            cb.onError(ex.getMessage(), code);
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
