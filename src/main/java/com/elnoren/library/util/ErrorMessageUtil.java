/*
 * Maps a Throwable to a localized message from the app's string resources, chosen by the
 * exception's own type only; a cause wrapped inside it is not looked at. Returns null when the
 * context or throwable is null, or when reading the string throws.
 */
package com.elnoren.library.util;

import android.content.Context;

import com.elnoren.library.Globals;
import com.elnoren.library.R;
import com.google.gson.JsonSyntaxException;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

/**
 * 错误消息帮助类
 */
public class ErrorMessageUtil {

    private ErrorMessageUtil() {
    }

    /**
     * 根据上下文和异常获取错误提示信息
     */
    public static String getErrorMessage(Context context, Throwable e) {
        // Stays null unless a resource string was read.
        String message = null;
        if (context != null && e != null) {
            try {
                // Each listed type gets its own string resource. None of these types is a subclass
                // of another, so the order of the checks does not change the result.
                if (e instanceof UnknownHostException) {
                    message = context.getString(R.string.cl_exception_unknown_host_exception);
                } else if (e instanceof SocketTimeoutException) {
                    message = context.getString(R.string.cl_exception_socket_timeout_exception);
                } else if (e instanceof ConnectException) {
                    message = context.getString(R.string.cl_exception_connect_exception);
                } else if (e instanceof SSLHandshakeException) {
                    message = context.getString(R.string.cl_exception_ssl_handshake_exception);
                } else if (e instanceof NoRouteToHostException) {
                    message = context.getString(R.string.cl_exception_no_route_to_host_exception);
                } else if (e instanceof ProtocolException) {
                    message = context.getString(R.string.cl_exception_protocol_exception);
                } else if (e instanceof NullPointerException) {
                    message = context.getString(R.string.cl_exception_null_pointer_exception);
                } else if (e instanceof JsonSyntaxException) {
                    message = context.getString(R.string.cl_exception_json_syntax_exception);
                } else {
                    // The class name is appended only when Globals.enabled is true; for example,
                    // an IllegalStateException gives the unknown text followed by
                    // (IllegalStateException).
                    String simpleName = Globals.enabled ? "(" + e.getClass().getSimpleName() + ")" : "";
                    message = context.getString(R.string.cl_exception_unknown) + simpleName;
                }
            } catch (Exception ignore) {
            }
        }
        return message;
    }
}
