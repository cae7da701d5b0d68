/*
 * Base for the attachment cards. It holds the bound attachment, a tap callback, remove listeners,
 * a display status and a style, and leaves filling the child views to each subclass's bindData.
 * Callers set these through the setters before calling bindData, because subclasses read
 * attachment and status there. setRightMargin lets subclasses leave room on the right of their
 * content for the remove button.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gartetor.util.DensityUtils;

import java.util.HashSet;
import java.util.Set;

public abstract class AttachmentView extends FrameLayout {
    /**
     * 显示 风格
     */
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_COMPACT = 1;

    protected Attachment attachment;
    /**
     * Opens the attachment the view currently holds, not the argument passed in, and does nothing
     * when none is set.
     */
    protected OperationCallback defaultCallback = new OperationCallback() {
        @Override
        public void onOperation(Attachment attachment) {
            if (AttachmentView.this.attachment != null) {
                AttachmentOpener.openAttachment(getContext(), AttachmentView.this.attachment);
            }
        }
    };
    /**
     * Starts as defaultCallback. setOperationCallback can replace it with any value, null
     * included.
     */
    protected OperationCallback callback = defaultCallback;
    /**
     * Created on the first addRemoveListener call. Because it is a HashSet, adding the same
     * listener twice keeps one copy, and the order of notification is not fixed.
     */
    protected Set<RemoveListener> removeListeners;
    /**
     * 显示 选项
     **/
    protected int status = STATUS_DEFAULT;
    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_EDITABLE = 1;
    protected int style = STYLE_DEFAULT;

    public AttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public AttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void bindData();

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public void setOperationCallback(OperationCallback callback) {
        this.callback = callback;
    }

    public void addRemoveListener(RemoveListener l) {
        if (removeListeners == null) {
            removeListeners = new HashSet<>();
        }
        removeListeners.add(l);
    }

    public void clearRemoveListeners() {
        if (removeListeners != null) {
            removeListeners.clear();
        }
    }

    public void notifyRemove() {
        if (removeListeners != null) {
            for (RemoveListener l : removeListeners) {
                // Null entries are skipped, and each listener receives the attachment held at the
                // time of the call.
                if (l != null)
                    l.onRemove(attachment);
            }
        }
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 重置View的状态
     */
    public void resetView() {
        // Resets listeners only; child views keep the text, images and visibility from the last
        // bind.
        clearRemoveListeners();
        setOnClickListener(null);
        setOnLongClickListener(null);
    }

    protected int dpToPx(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 13dp at density 1.5 gives 19.5
        // + 0.5 = 20px.
        return (int) (dpValue * scale + 0.5);
    }

    protected void setRightMargin(View removeView, ViewGroup container) {
        if (removeView == null || container == null) return;
        // The margin is 12dp without the remove button and 26dp when the button is visible.
        int axPadding = 12;
        if (removeView.getVisibility() == VISIBLE) {
            axPadding = 26;
        }
        ViewGroup.LayoutParams params = container.getLayoutParams();
        if (params == null) {
            // Creates params only when the container has none. The cast below expects existing
            // params to be MarginLayoutParams.
            params = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        ((ViewGroup.MarginLayoutParams) params).rightMargin = DensityUtils.dpToPx(removeView.getContext(), axPadding);
        container.setLayoutParams(params);
    }

    public interface OperationCallback {
        void onOperation(Attachment attachment);
    }

    public interface RemoveListener {
        void onRemove(Attachment attachment);
    }

}
