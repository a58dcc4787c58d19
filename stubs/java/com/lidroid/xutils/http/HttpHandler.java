// Stand-in for xUtils 2 HttpHandler: runs one request (or download) and reports to its callback on the main looper.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class HttpHandler<T> implements Runnable {

    // java.net.http rather than HttpURLConnection: it sends a GET with a body as a GET, as xUtils does.
    private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final int timeout;
    private final File target;
    private final boolean autoResume;
    private final RequestCallBack<T> callBack;
    private volatile boolean cancelled;

    public HttpHandler(HttpMethod method, String url, RequestParams params, int timeout, File target,
                       boolean autoResume, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.timeout = timeout;
        this.target = target;
        this.autoResume = autoResume;
        this.callBack = callBack;
    }

    /**
     * This only sets a flag: the request is not aborted, callbacks not yet run are dropped, and
     * nothing like xUtils' onCancelled follows, where xUtils aborts the connection and calls the
     * callback's onCancelled.
     */
    public void cancel() {
        cancelled = true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        post(() -> callBack.onStart());
        try {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofMillis(timeout));
            long current = 0;
            if (target != null) {
                target.getParentFile().mkdirs();
                if (autoResume && target.exists()) {
                    current = target.length();
                    request.header("Range", "bytes=" + current + "-");
                }
            }
            HttpRequest.BodyPublisher body = HttpRequest.BodyPublishers.noBody();
            if (params != null) {
                for (String[] header : params.getHeaders()) {
                    request.header(header[0], header[1] == null ? "" : header[1]);
                }
                HttpEntity entity = params.getEntity();
                if (entity != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    entity.writeTo(out);
                    body = HttpRequest.BodyPublishers.ofByteArray(out.toByteArray());
                    if (entity.getContentType() != null) {
                        request.header("Content-Type", entity.getContentType().getValue());
                    }
                }
            }
            HttpResponse<InputStream> response = CLIENT.send(request.method(method.name(), body).build(),
                    HttpResponse.BodyHandlers.ofInputStream());
            try (InputStream in = response.body()) {
                int code = response.statusCode();
                if (code >= 300) {
                    fail(new HttpException(code, "HTTP " + code));
                    return;
                }
                // The body is always decoded as UTF-8 here, whereas xUtils first takes the charset
                // from the response's Content-Type.
                Object result = target == null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                        : save(response, in, current);
                if (result != null) {
                    ResponseInfo<T> info = new ResponseInfo<T>((T) result);
                    post(() -> callBack.onSuccess(info));
                }
            }
        } catch (IOException | InterruptedException | IllegalArgumentException e) {
            fail(new HttpException(e));
        }
    }

    private File save(HttpResponse<InputStream> response, InputStream in, long current) throws IOException {
        boolean append = response.statusCode() == 206;
        if (!append) {
            current = 0;
        }
        long total = current + response.headers().firstValueAsLong("Content-Length").orElse(-1);
        try (OutputStream out = new FileOutputStream(target, append)) {
            byte[] buffer = new byte[8192];
            long last = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (cancelled) {
                    return null;
                }
                out.write(buffer, 0, n);
                current += n;
                if (System.currentTimeMillis() - last >= 1000) {
                    last = System.currentTimeMillis();
                    loading(total, current);
                }
            }
        }
        loading(total, current);
        return target;
    }

    /**
     * Progress is reported only for downloads; xUtils also reports upload progress, with
     * isUploading set to true.
     */
    private void loading(long total, long current) {
        post(() -> callBack.onLoading(total, current, false));
    }

    private void fail(HttpException e) {
        post(() -> callBack.onFailure(e, e.getMessage()));
    }

    private void post(Runnable r) {
        if (callBack != null) {
            main.post(() -> {
                if (!cancelled) {
                    r.run();
                }
            });
        }
    }
}
