package com.elnoren.mobile.study.model;

import com.gartetor.to.TData;

/**
 * The envelope the study servers wrap a reply in: result (1 success), the payload under "data",
 * and the message under "msg" or "errorMsg" — the shape of {@link TData}, under the name the study
 * api callers use.
 */
public class Data<T> extends TData<T> {
}
