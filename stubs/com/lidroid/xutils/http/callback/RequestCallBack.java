/**
 * Stand-in for the xUtils 2 library (not served by any registry): receives the progress and
 * outcome of an HttpUtils request, always on the main thread. onStart comes first, then
 * onLoading (downloads only), then either onSuccess or onFailure.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
