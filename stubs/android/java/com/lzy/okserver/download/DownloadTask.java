// Stand-in for OkServer's DownloadTask (not served here): streams one GET to a file on OkHttp's dispatcher.
package com.lzy.okserver.download;

import android.os.Handler;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask {
    public final Progress progress = new Progress();
    private final Request<File, ? extends Request> request;
    private final List<DownloadListener> listeners = new ArrayList<>();
    private final Handler main = OkGo.getInstance().getDelivery();

    public DownloadTask(String tag, Request<File, ? extends Request> request) {
        this.request = request;
        progress.tag = tag;
        progress.url = request.getUrl();
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    /**
     * Nothing is stored here, unlike OkServer, which writes the task to its database so it can be
     * listed and resumed later.
     */
    public DownloadTask save() {
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        if (listener != null) listeners.add(listener);
        return this;
    }

    public void start() {
        if (progress.folder == null) progress.folder = OkDownload.getInstance().getFolder();
        if (progress.fileName == null) {
            String path = android.net.Uri.parse(progress.url).getLastPathSegment();
            progress.fileName = path == null || path.isEmpty() ? String.valueOf(progress.url.hashCode()) : path;
        }
        final File file = new File(progress.folder, progress.fileName);
        progress.filePath = file.getAbsolutePath();
        main.post(() -> { for (DownloadListener l : listeners) l.onStart(progress); });
        Call call;
        try {
            call = request.getRawCall();
        } catch (RuntimeException e) {
            fail(e);
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) throw new IOException("HTTP " + response.code());
                    progress.totalSize = body.contentLength();
                    file.getParentFile().mkdirs();
                    // The file is always written from its start here, unlike OkServer, which
                    // resumes a partial download with a Range request.
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            progress.currentSize += n;
                            progress.fraction = progress.totalSize > 0 ? (float) progress.currentSize / progress.totalSize : 0;
                            // Listeners hear of every read here, unlike OkServer, which limits how
                            // often it reports progress.
                            main.post(() -> { for (DownloadListener l : listeners) l.onProgress(progress); });
                        }
                    }
                    progress.fraction = 1f;
                    main.post(() -> { for (DownloadListener l : listeners) l.onFinish(file, progress); });
                } catch (IOException | RuntimeException e) {
                    fail(e);
                }
            }
        });
    }

    private void fail(Throwable e) {
        progress.exception = e;
        main.post(() -> { for (DownloadListener l : listeners) l.onError(progress); });
    }
}
