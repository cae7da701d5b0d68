package com.elnoren.mobile.group.ui;

class CreateNewGroupActivityClosure3 implements Runnable {
    final CreateNewGroupActivity activity;

    CreateNewGroupActivityClosure3(CreateNewGroupActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // Reads pendingItem at the moment the task runs, not when it was posted, so a later change
        // to the field is what gets handled.
        this.activity.handlePending(this.activity.pendingItem);
    }
}
