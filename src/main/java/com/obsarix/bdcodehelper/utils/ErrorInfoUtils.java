/*
 * Maps a request failure to a fixed Chinese message by exception type, checked in order. An HTTP
 * error carries its status code, e.g. 404 gives "服务器错误(404)".
 */
package com.obsarix.bdcodehelper.utils;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit.HttpException;

/**
 * Turns a failed request into a short readable reason.
 */
public class ErrorInfoUtils {

    public static String parseHttpErrorInfo(Throwable e) {
        if (e instanceof HttpException) {
            return "服务器错误(" + ((HttpException) e).code() + ")";
        }
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时";
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return "网络连接失败";
        }
        if (e instanceof JsonParseException) {
            return "数据解析错误";
        }
        // Any other error falls back to its own message, which may be null.
        return e.getMessage();
    }
}
