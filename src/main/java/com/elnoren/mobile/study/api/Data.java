package com.elnoren.mobile.study.api;

/**
 * The reply envelope under the name the study APIs import it here; the same shape as
 * com.elnoren.mobile.study.model.Data.
 */
public class Data<T> extends com.elnoren.mobile.study.model.Data<T> {
}
