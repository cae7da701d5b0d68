/*
 * No-op StatusCallback whose success, failure and cancel handlers ignore every event.
 */
package com.elnoren.study.account;

public class EmptyAccountStateListener implements StatusCallback {
    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onCancel() {

    }
}
