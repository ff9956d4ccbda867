// Stand-in for OkGo's BodyRequest (not served here): a request with a body (text, JSON, form or multipart).
package com.lzy.okgo.request.base;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@SuppressWarnings("unchecked")
public abstract class BodyRequest<T, R extends BodyRequest> extends Request<T, R> {
    private String content;
    private MediaType mediaType;

    protected BodyRequest(String url) {
        super(url);
    }

    public R upJson(String json) {
        content = json;
        mediaType = MediaType.parse("application/json;charset=utf-8");
        return (R) this;
    }

    public R upString(String string) {
        content = string;
        mediaType = MediaType.parse("text/plain;charset=utf-8");
        return (R) this;
    }

    protected RequestBody generateRequestBody() {
        if (content != null) return RequestBody.create(mediaType, content);
        if (fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) multipart.addFormDataPart(e.getKey(), e.getValue());
        for (Map.Entry<String, File> e : fileParams.entrySet()) {
            File file = e.getValue();
            // Every file goes up as application/octet-stream here, unlike OkGo, which guesses the
            // part's type from the file name's extension.
            multipart.addFormDataPart(e.getKey(), file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        return multipart.build();
    }
}
