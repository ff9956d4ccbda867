// Stand-in for OkGo's Request (not served here): url, tag, headers and params of one call, sent with OkHttp.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Map<String, File> fileParams = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, File file) {
        fileParams.put(key, file);
        return (R) this;
    }

    /** The OkHttp request with everything set so far. */
    protected abstract okhttp3.Request generateRequest();

    public Call getRawCall() {
        okhttp3.Request.Builder builder = generateRequest().newBuilder().tag(tag);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue() == null ? "" : header.getValue());
        }
        return OkGo.getInstance().getOkHttpClient().newCall(builder.build());
    }

    /** onStart runs first (it may add headers), then the call goes out on OkHttp's dispatcher; the answer comes back on the main thread. */
    public void execute(final AbsCallback<T> callback) {
        final Handler main = OkGo.getInstance().getDelivery();
        Runnable start = () -> {
            callback.onStart(this);
            Call call;
            try {
                call = getRawCall();
            } catch (RuntimeException e) {
                deliver(main, callback, com.lzy.okgo.model.Response.error(null, -1, e));
                return;
            }
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed call goes to onError at once here, unlike OkGo, which by default
                    // retries it up to three times first.
                    deliver(main, callback, com.lzy.okgo.model.Response.error(null, -1, e));
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) {
                    int code = response.code();
                    try {
                        T body = callback.convertResponse(response);
                        deliver(main, callback, response.isSuccessful()
                                ? com.lzy.okgo.model.Response.success(body, code)
                                : com.lzy.okgo.model.Response.error(body, code, new IOException("HTTP " + code)));
                    } catch (Throwable e) {
                        deliver(main, callback, com.lzy.okgo.model.Response.error(null, code, e));
                    } finally {
                        response.close();
                    }
                }
            });
        };
        if (Looper.myLooper() == Looper.getMainLooper()) start.run();
        else main.post(start);
    }

    private void deliver(Handler main, AbsCallback<T> callback, com.lzy.okgo.model.Response<T> response) {
        main.post(() -> {
            if (response.isSuccessful()) callback.onSuccess(response);
            else callback.onError(response);
            callback.onFinish();
        });
    }
}
