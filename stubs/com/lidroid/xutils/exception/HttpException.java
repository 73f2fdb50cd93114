/**
 * Stand-in for the xUtils 2 library (not served by any registry): checked exception handed to
 * RequestCallBack.onFailure; it carries the HTTP status code of a non-2xx reply (0 for an I/O
 * error).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(exceptionCode + " " + message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
