// Stand-in for OkGo's AbsCallback (not served here): the callback of one request, on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {
    /** Called before the request is sent; it may still add headers or params. */
    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }

    /** Runs on OkHttp's thread: turns the raw answer into the body. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
