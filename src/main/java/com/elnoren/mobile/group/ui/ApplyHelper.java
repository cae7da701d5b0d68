package com.elnoren.mobile.group.ui;

import com.elnoren.mobile.group.Group;
import com.gartetor.to.TData;

/**
 * Holds the callback of an application to join a group (see JoinGroupHelper.showApplyDialog).
 */
public final class ApplyHelper {

    private ApplyHelper() {
    }

    public interface Callback {
        void onApplySuccess(Group group, String message);

        void onApplyFailed(String message);

        void onApplyStart();

        void onApplyFinished();

        void onApplyResult(TData<String> result);
    }
}
