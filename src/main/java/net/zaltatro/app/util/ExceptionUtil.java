/*
 * Turns a Throwable into text for the user. If the exception text already carries "errorCode", it
 * is passed through unchanged. Otherwise the exception's type picks a localized string resource
 * through the app context, and anything unmatched falls back to a generic message.
 */
package net.zaltatro.app.util;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import net.zaltatro.nuorui.R;

import org.json.JSONException;

public class ExceptionUtil
{
    /**
     * 获取异常信息
     * @param e 网络异常
     * @return  如果包含服务器错误码则原样返回,否则返回相应网络异常提示
     */
    public static String getErrorMessage(Throwable e) {
        String error = e.toString();
        // The check runs on toString(), so the marker may appear in either the class name or the
        // message.
        if (!error.contains("errorCode")) {
            // The specific network types are tested before IOException because each of them is an
            // IOException, and checked later they would get the generic I/O text.
            if (e instanceof UnknownHostException) {
                error = AppUtil.getAppContext().getString(R.string.base_exception_unknow_host);
            } else if (e instanceof SocketException) {
                error = AppUtil.getAppContext().getString(R.string.base_exception_socket);
            } else if (e instanceof SocketTimeoutException) {
                error = AppUtil.getAppContext().getString(R.string.base_exception_socket_timeout);
            } else if (e instanceof IOException) {
                error = AppUtil.getAppContext().getString(R.string.base_exception_io);
            } else if (e instanceof NullPointerException) {
                error = AppUtil.getAppContext().getString(R.string.base_exception_nullpointer);
            } else if (e instanceof JSONException) {
                error = AppUtil.getAppContext().getString(R.string.base_exception_json);
            } else {
                error = AppUtil.getAppContext().getString(R.string.base_exception);
            }
        }
        return error;
    }
}
