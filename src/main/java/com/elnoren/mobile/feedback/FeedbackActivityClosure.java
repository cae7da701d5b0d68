package com.elnoren.mobile.feedback;

/**
 * Forwards ForwardApi messages to the wrapped FeedbackActivity through its synthetic accessor.
 */
class FeedbackActivityClosure implements ForwardApi.OnMessageListener {
    final FeedbackActivity activity;

    FeedbackActivityClosure(FeedbackActivity feedbackactivity) {
        activity = feedbackactivity;
    }

    @Override
    public void onMessage(FeedbackMessage feedbackmessage) {
        FeedbackActivity.access$10400(activity, feedbackmessage);
    }
}
