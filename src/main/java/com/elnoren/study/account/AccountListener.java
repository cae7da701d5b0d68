/*
 * Callback contract for an account request: it reports completion, a success message or a failure
 * message.
 */
package com.elnoren.study.account;

public interface AccountListener {

    void onComplete();

    void onSuccess(String message);

    void onFailure(String message);
}
