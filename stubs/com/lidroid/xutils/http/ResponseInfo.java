/**
 * Stand-in for the xUtils 2 library (not served by any registry): the outcome handed to
 * RequestCallBack.onSuccess; result is the reply body (String) or the downloaded file (File).
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
