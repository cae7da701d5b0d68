package com.elnoren.reader.pdz;

import io.reactivex.functions.Consumer;

/**
 * Adapts an RxJava Consumer to the activity: a true check result continues into the activity,
 * false closes it.
 */
class PdgActivityClosure implements Consumer {

    final PdgActivity activity;

    PdgActivityClosure(PdgActivity activity) {
        this.activity = activity;
    }

    public void handleCheckResult(Boolean accept) throws Exception {
        if (accept) {
            activity.onCheckPassed();
        } else {
            activity.finish();
        }
    }

    @Override
    public void accept(Object o) throws Exception {
        // The emitted value must be a Boolean; any other type fails the cast, and a null fails
        // when unboxed.
        handleCheckResult((Boolean) o);
    }
}
