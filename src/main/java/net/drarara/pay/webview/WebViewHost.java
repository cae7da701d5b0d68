/*
 * Views and a loading toggle that JsBridge hands to its payment and SDK-info JS APIs.
 */
package net.drarara.pay.webview;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public interface WebViewHost {

    ImageView getIconView();

    TextView getTitleView();

    ViewGroup getContentContainer();

    void setLoadingVisible(boolean visible);

}
