package com.elnoren.mobile.webapp.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * The reading float: a small round logo kept over every screen of the app in a window of its own (the overlay
 * permission is checked by ReadSubjectFloatManager before it is made). A tap tells the listener.
 */
public class ReadSubjectFloatView {

    public interface FloatClickListener {
        void onFloatClick();
    }

    private final Context context;
    private final WindowManager windowManager;
    private final ImageView logoView;
    private FloatClickListener listener;
    private boolean attached;

    public ReadSubjectFloatView(Context context) {
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.logoView = new ImageView(this.context);
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFloatClick();
                }
            }
        });
    }

    /**
     * Adds the float's window at the right edge, about a third down the screen.
     */
    public void show() {
        if (attached) {
            return;
        }
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(size, size,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.END | Gravity.TOP;
        lp.y = context.getResources().getDisplayMetrics().heightPixels / 3;
        try {
            windowManager.addView(logoView, lp);
            attached = true;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void setLogo(String logoUrl) {
        if (TextUtils.isEmpty(logoUrl)) {
            return;
        }
        Glide.with(context).load(logoUrl).into(logoView);
    }

    public void setOnClickListener(FloatClickListener listener) {
        this.listener = listener;
    }

    public boolean isFloatViewVisible() {
        return attached && logoView.getVisibility() == View.VISIBLE;
    }

    public void showFloatView() {
        if (!attached) {
            show();
        }
        logoView.setVisibility(View.VISIBLE);
    }

    public void hideFloatView() {
        logoView.setVisibility(View.GONE);
    }

    /**
     * Removes the float's window; the view is not shown again after this.
     */
    public void dismiss() {
        if (attached) {
            try {
                windowManager.removeView(logoView);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            attached = false;
        }
        listener = null;
    }
}
