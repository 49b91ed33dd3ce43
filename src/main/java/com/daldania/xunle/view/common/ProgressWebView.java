/*
 * WebView that draws a thin horizontal progress bar as its own child and updates it from page-load
 * progress. Its chrome client shows the bar while loading and hides it at 100, and scroll changes
 * move the bar so it stays at the visible top.
 */
package com.daldania.xunle.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 带进度条的WebView
 */
public class ProgressWebView extends WebView {

    private ProgressBar progressbar;

    @SuppressWarnings("deprecation")
    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        /**设置进度条**/
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width, 5 pixels tall, placed at (0,0) inside the web view's absolute layout.
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                LayoutParams.FILL_PARENT, 5, 0, 0));
        addView(progressbar);
        // Replacing this chrome client later stops the bar from updating, since a WebView holds
        // only one.
        setWebChromeClient(new WebChromeClient());
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Children scroll with the content, so the bar is moved to the new scroll offset to stay
        // at the visible top.
        LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides at 100 and reappears when a new load reports less than 100.
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE)
                    progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
