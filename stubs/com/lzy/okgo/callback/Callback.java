// Part of the OkGo replacement (stubs): what a background request reports.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * Lacks OkGo's onFinish, onCacheSuccess and uploadProgress, so nothing is called after onSuccess
 * or onError.
 */
public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    /** Runs on the request's thread; turns the body into the result. */
    T convertResponse(okhttp3.Response response) throws Throwable;

    void downloadProgress(Progress progress);

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
