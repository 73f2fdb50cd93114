/**
 * Stand-in for the xUtils 2 library (not served by any registry): checked exception handed to
 * RequestCallBack.onFailure; its message names the HTTP status of a non-2xx reply.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(int exceptionCode, String message) {
        super(exceptionCode + " " + message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
