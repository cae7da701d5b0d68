package com.elnoren.mobile.downloadcenter.tools;

import com.elnoren.mobile.downloadcenter.util.ToastHelper;

/**
 * The chapter lists' name for {@link ToastHelper}: the same toasts.
 */
public class ToastUtil extends ToastHelper {
}
