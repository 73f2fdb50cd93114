/**
 * Stand-in for the xUtils 2 library's second HTTP client (not served by any registry): like
 * HttpUtils, with a download that can be stopped through the returned HttpHandler and resumed
 * later into the same target file (autoResume sends a Range request for the missing part). The
 * finished file keeps the target's name (autoRename is not acted on: the app installs from it).
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpUtils2 extends HttpUtils {

    public HttpHandler<File> download(String url, String target, boolean autoResume,
            boolean autoRename, RequestCallBack<File> callBack) {
        return startDownload(url, target, autoResume, callBack);
    }
}
