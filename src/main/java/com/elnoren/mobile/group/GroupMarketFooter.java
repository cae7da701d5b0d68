/*
 * Builds a footer from the footer_group_market layout whose tip line ends in a tappable link that
 * opens an in-app web page through WebAppViewerActivity. Each constructor runs initView, which
 * inflates the layout into this LinearLayout, keeps the tip TextView and sets up the link text;
 * hide and show toggle the inflated root.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

public class GroupMarketFooter extends LinearLayout {

    private View rootView;
    private TextView tipView;

    public GroupMarketFooter(Context context) {
        super(context);
        initView(context);
    }

    public GroupMarketFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GroupMarketFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }



    protected void initView(Context context) {
        // With attachToRoot true, inflate returns this view itself, so rootView is the footer and
        // hide or show affect the whole footer.
        rootView = LayoutInflater.from(context).inflate(R.layout.footer_group_market, this, true);
        tipView = rootView.findViewById(R.id.tv_tip);
        setupTipText();
    }

    private void setupTipText() {
        String text = "更多热门优质小组尽在小组广场>>";
        SpannableString spannableString = new SpannableString(text);
        // Coloring starts at the prefix length: the prefix has 10 characters and the full text 16,
        // so indices 10 to 16 cover the trailing link words and the arrows.
        spannableString.setSpan(new ForegroundColorSpan(0xFF0099FF), "更多热门优质小组尽在".length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // When CommonUtils.isFastClick() reports true the tap is ignored, so a quick
                // repeat does not open the page again.
                if (CommonUtils.isFastClick()) {
                    return;
                }
                GroupMarketFooter.this.openMarket();
                GroupMarketFooter.this.setupTipText();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in the same color as the foreground span and without the default
                // ClickableSpan underline.
                ds.setColor(0xFF0099FF);
                ds.setUnderlineText(false);
            }
        }, "更多热门优质小组尽在".length(), text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod routes touches on the TextView to the ClickableSpan; without it
        // onClick would not fire.
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
        tipView.setText(spannableString);
    }

    public void hide() {
        rootView.setVisibility(View.GONE);
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
    }

    private void openMarket() {
        // Nothing opens while AccountManager reports the account as incomplete.
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setTitle("小组广场");
        params.setUrl("http://groups.example/app/circle/market");
        params.setUseClientTool(1);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        getContext().startActivity(intent);

    }
}
