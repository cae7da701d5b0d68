/*
 * Wraps a single Result in a public, reassignable field so it can be passed around and replaced in
 * place.
 */
package com.elnoren.mobile.webapp.bean;

import com.gartetor.loader.Result;

public class ResultHolder {

    public Result result;

    public ResultHolder(Result result) {
        this.result = result;
    }
}
