/**
 * Stand-in for the xUtils 2 library (not served by any registry): one request of HttpUtils, run
 * on a background thread over java.net.HttpURLConnection. It posts the callbacks to the main
 * thread; after cancel() the transfer stops and no further callback is delivered.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

    /** Least time between two onLoading calls, in milliseconds. */
    private static final long LOADING_INTERVAL = 500;

    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callBack;
    private final int connTimeout;
    private final int soTimeout;
    private final String userAgent;
    private final File target;
    private final boolean autoResume;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled;
    private HttpURLConnection connection;

    /**
     * Built by HttpUtils. target is null for a text request; otherwise the reply is written to
     * it (appended to the part already there when autoResume is set and the server answers a
     * Range request with 206).
     */
    public HttpHandler(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<T> callBack, int connTimeout, int soTimeout, String userAgent,
            File target, boolean autoResume) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
        this.connTimeout = connTimeout;
        this.soTimeout = soTimeout;
        this.userAgent = userAgent;
        this.target = target;
        this.autoResume = autoResume;
    }

    /** Stops the request; no callback is delivered after this. */
    public void cancel() {
        // Unlike xUtils, whose cancel also calls the callback's onCancelled, this stub delivers no
        // callback at all once cancelled, and the RequestCallBack here has no onCancelled method.
        cancelled = true;
        HttpURLConnection conn;
        synchronized (this) {
            conn = connection;
        }
        if (conn != null) {
            conn.disconnect();
        }
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            synchronized (this) {
                connection = conn;
            }
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(soTimeout);
            conn.setRequestMethod(method.name());
            if (userAgent != null) {
                conn.setRequestProperty("User-Agent", userAgent);
            }
            long existing = 0;
            if (target != null && autoResume && target.exists()) {
                existing = target.length();
                if (existing > 0) {
                    conn.setRequestProperty("Range", "bytes=" + existing + "-");
                }
            }
            if (method == HttpRequest.HttpMethod.POST) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                if (params != null) {
                    String contentType = params.getContentType();
                    if (contentType != null) {
                        conn.setRequestProperty("Content-Type", contentType);
                    }
                    params.writeBody(body);
                }
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.size());
                OutputStream out = conn.getOutputStream();
                try {
                    body.writeTo(out);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                String message = conn.getResponseMessage();
                fail(new HttpException(code, message), message);
                return;
            }
            Object result;
            if (target == null) {
                result = readText(conn);
            } else {
                result = download(conn, code == 206 ? existing : 0);
            }
            if (cancelled) {
                return;
            }
            final ResponseInfo<T> info = new ResponseInfo<T>(cast(result));
            post(new Runnable() {
                @Override
                public void run() {
                    callBack.onSuccess(info);
                }
            });
        } catch (IOException e) {
            fail(new HttpException(e), e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private T cast(Object result) {
        return (T) result;
    }

    private String readText(HttpURLConnection conn) throws IOException {
        String charset = "UTF-8";
        String contentType = conn.getContentType();
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    charset = part.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = conn.getInputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while (!cancelled && (n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return new String(bytes.toByteArray(), charset);
    }

    /** Writes the reply to target, from byte offset start; returns the (renamed) file. */
    private File download(HttpURLConnection conn, long start) throws IOException {
        File dir = target.getAbsoluteFile().getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        long length = conn.getContentLengthLong();
        final long total = length < 0 ? -1 : start + length;
        long current = start;
        long lastLoading = 0;
        InputStream in = conn.getInputStream();
        OutputStream out = new FileOutputStream(target, start > 0);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while (!cancelled && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                current += n;
                long now = System.currentTimeMillis();
                if (now - lastLoading >= LOADING_INTERVAL) {
                    lastLoading = now;
                    postLoading(total, current);
                }
            }
        } finally {
            out.close();
            in.close();
        }
        if (cancelled) {
            return target;
        }
        postLoading(total, current);
        return target;
    }

    private void postLoading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                // isUploading is always false here: this stub reports progress only while a
                // download is written to its target file, never while a POST body is sent. xUtils
                // also reports upload progress, with isUploading set to true.
                callBack.onLoading(total, current, false);
            }
        });
    }

    private void fail(final HttpException error, final String msg) {
        if (cancelled) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(error, msg);
            }
        });
    }

    /** Runs the callback on the main thread unless there is no callback or it was cancelled. */
    private void post(final Runnable runnable) {
        if (callBack == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    runnable.run();
                }
            }
        });
    }
}
