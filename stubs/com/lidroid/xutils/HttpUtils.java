/**
 * Stand-in for the xUtils 2 library (not served by any registry): sends HTTP requests over
 * java.net.HttpURLConnection on a shared background thread pool and reports to a RequestCallBack
 * on the main thread (a null callback is allowed). send gives the reply body as a String;
 * download writes the reply to a file. A reply outside 2xx, or an I/O error, ends in onFailure.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpUtils {

    private static final int DEFAULT_TIMEOUT = 15 * 1000;
    private static final int DEFAULT_POOL_SIZE = 3;

    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(DEFAULT_POOL_SIZE,
            DEFAULT_POOL_SIZE, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "HttpUtils");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    static {
        EXECUTOR.allowCoreThreadTimeOut(true);
    }

    private int connTimeout = DEFAULT_TIMEOUT;
    private int soTimeout = DEFAULT_TIMEOUT;
    private String userAgent;

    public HttpUtils() {
    }

    /** Sets both the connect and the read timeout, in milliseconds. */
    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
        this.soTimeout = connTimeout;
    }

    /** Connect timeout in milliseconds. */
    public HttpUtils configTimeout(int timeout) {
        this.connTimeout = timeout;
        return this;
    }

    /** Read timeout in milliseconds. */
    public HttpUtils configSoTimeout(int timeout) {
        this.soTimeout = timeout;
        return this;
    }

    public HttpUtils configUserAgent(String userAgent) {
        this.userAgent = userAgent;
        return this;
    }

    /** Number of requests (of all HttpUtils) that may run at once. */
    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        synchronized (EXECUTOR) {
            if (threadPoolSize > EXECUTOR.getMaximumPoolSize()) {
                EXECUTOR.setMaximumPoolSize(threadPoolSize);
                EXECUTOR.setCorePoolSize(threadPoolSize);
            } else {
                EXECUTOR.setCorePoolSize(threadPoolSize);
                EXECUTOR.setMaximumPoolSize(threadPoolSize);
            }
        }
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url,
            RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    /** params is the POST body; a GET sends no body. */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url,
            RequestParams params, RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack, connTimeout,
                soTimeout, userAgent, null, false);
        EXECUTOR.execute(handler);
        return handler;
    }

    /** GETs url into the file target (replacing it); onSuccess gets the File. */
    public HttpHandler<File> download(String url, String target,
            RequestCallBack<File> callBack) {
        return startDownload(url, target, false, callBack);
    }

    /**
     * Like download, but the returned HttpHandler can stop it and a later call with autoResume
     * goes on into the same target file (a Range request for the missing part). The finished
     * file keeps the target's name (autoRename is not acted on: the app installs from it).
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume,
            boolean autoRename, RequestCallBack<File> callBack) {
        return startDownload(url, target, autoResume, callBack);
    }

    HttpHandler<File> startDownload(String url, String target, boolean autoResume,
            RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(HttpRequest.HttpMethod.GET, url, null,
                callBack, connTimeout, soTimeout, userAgent, new File(target), autoResume);
        EXECUTOR.execute(handler);
        return handler;
    }
}
