/*
 * Receives the outcome of a read-status update: onSuccess carries no data, and onFailure carries a
 * message.
 */
package com.elnoren.mobile.mobileoa.approval;

public interface UpdateCallback {

    void onSuccess();

    void onFailure(String msg);

}
