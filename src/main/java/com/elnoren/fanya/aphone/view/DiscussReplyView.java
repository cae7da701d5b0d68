/*
 * Inflates a reply box (text field plus send button) and posts its trimmed text as a reply to a
 * discussion. A click goes through sendReply, which the sending flag guards, into a ReplyLoader.
 * The loader's background step calls ChapterRemoteApi.replyDiscuss with the discussion id, rootId,
 * the message and the course and class ids held in CourseClazzHolder. loadSuccess ends in
 * onResult, which shows a toast and notifies the ReplyListener; loadErrorData reports failure
 * instead. setDiscuss must be called before a send can start, and the static CourseClazzHolder
 * fields must be filled by then.
 */
package com.elnoren.fanya.aphone.view;

import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.common.content.HttpAsyncLoader;
import com.android.common.widget.LoadingView;
import com.elnoren.fanya.common.VerifyCodeHelper;
import com.elnoren.fanya.common.api.ChapterRemoteApi;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.fanya.common.model.Discuss;
import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;

import org.json.JSONObject;

/**
 * 讨论评论视图
 */
public class DiscussReplyView extends LinearLayout {

    /**
     * Kept for the verify-code callback, which checks this context before handing it to
     * VerifyCodeHelper.
     */
    private Context context;

    public EditText etReply;
    private Button btnSend;
    private LoadingView loadingView;

    private Discuss discuss;
    private String rootId;

    private ReplyListener listener;
    /**
     * Set when a loader is queued and cleared in onResult or loadErrorData, so only one reply
     * request is in flight at a time.
     */
    private boolean sending = false;

    public DiscussReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_discuss_reply, this);

        etReply = (EditText) findViewById(R.id.et_reply);
        btnSend = (Button) findViewById(R.id.btn_reply_send);

        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setDiscuss supplies a discussion, because
                // sendInBackground reads discuss.id.
                if (discuss == null) {
                    return;
                }
                // Trimming makes whitespace-only input such as "   " count as empty and take the
                // error branch.
                String message = etReply.getText().toString().trim();
                if (!"".equals(message)) {
                    sendReply(message);
                } else {
                    // Wrapping the error text in red font markup and parsing it to a Spanned makes
                    // setError show it in colour.
                    Spanned problem = Html.fromHtml(String.format(
                            "<font color=#cc0000>%s</font>",
                            getContext().getString(
                                    R.string.cannot_empty)));
                    etReply.setError(problem);
                    // Clears any whitespace left in the field after the empty check failed.
                    etReply.setText("");
                }

            }
        });

    }

    private void sendReply(String message) {
        // A second tap while a request is pending is dropped without feedback.
        if (!sending) {
            sending = true;
            ReplyLoader loader = new ReplyLoader(getContext());
            loader.setLoadingView(loadingView);
            loader.execute(new String[]{message});
        }
    }

    /**
     * A new loader is built for each send; it carries the message from execute to the remote call.
     */
    private class ReplyLoader extends HttpAsyncLoader {

        public ReplyLoader(Context context) {
            super(context);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // params is the String[] passed to execute, so requests[0] is the trimmed message.
            return sendInBackground((String[]) params);
        }

        protected void onResult(Boolean success) {
            if (success) {
                Toast.makeText(DiscussReplyView.this.getContext(), R.string.reply_success,
                        Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                Toast.makeText(DiscussReplyView.this.getContext(), R.string.reply_fail,
                        Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onFailure();
                }
            }
            // Reset only after the listener has run, so a new send is accepted only once this
            // result has been handled.
            sending = false;

        }

        /**
         * Returns the API's Boolean, which loadSuccess passes to onResult; replyCallback is also
         * handed over for the verify-code result.
         */
        protected Boolean sendInBackground(String... requests) {
            return ChapterRemoteApi.replyDiscuss(DiscussReplyView.this.getContext(),
                    discuss.id, rootId, requests[0],
                    CourseClazzHolder.clazz.id,
                    CourseClazzHolder.course.id, replyCallback);
        }

        @Override
        protected void loadErrorData() {
            super.loadErrorData();
            // Without this reset a failed request would leave sending true and block every later
            // reply.
            sending = false;
            if (listener != null) {
                listener.onFailure();
            }
        }

        @Override
        protected void loadSuccess(Object result) {
            onResult((Boolean) result);
        }

    }

    public Discuss getDiscuss() {
        return discuss;
    }

    public void setDiscuss(Discuss discuss) {
        this.discuss = discuss;
    }

    public String getRootid() {
        return rootId;
    }

    public void setRootid(String rootid) {
        this.rootId = rootid;
    }

    public void setListener(ReplyListener listener) {
        this.listener = listener;
    }

    /**
     * This view calls onSuccess after an accepted reply and onFailure after a rejected or failed
     * request.
     */
    public interface ReplyListener {
        public void onSuccess();

        public void onFailure();
        
        public void onDismiss();

        public void onSubmit(Discuss discuss, String content, int position);
    }

    public void setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * Enabling both focus modes first lets the field take focus whether the device is in touch
     * mode or not.
     */
    public void focusInput() {
        etReply.setFocusable(true);
        etReply.setFocusableInTouchMode(true);
        etReply.requestFocus();
        etReply.requestFocusFromTouch();
    }

    /**
     * Created with the view, so it is bound to the looper of the constructing thread;
     * replyCallback posts through it.
     */
    private Handler handler = new Handler();
    private ChapterRemoteApi.ApiCallback replyCallback = new ChapterRemoteApi.ApiCallback() {
        @Override
        public void onResult(final JSONObject json, final boolean success) {
            // The API callback may arrive on another thread, so the UI handling is posted onto the
            // handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked when the posted task runs, so a page closed between the response and
                    // the post is skipped.
                    if (ActivityUtils.isFinishing(context)) {
                        return;
                    }
                    VerifyCodeHelper.handleVerifyResult(context, json, success);
                }
            });
        }
    };
}
