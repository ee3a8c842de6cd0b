package com.lb.library.web;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import free.mediaplayer.mp3.audio.music.R;

import webview.OnStackChangedListener;

/**
 * A web page inside the app: a WebView with a thin load progress bar over it and an error text
 * that is shown when the page fails to load (a tap on it loads the page again). After each
 * visited page the listener hears whether the history can go back. Skins find the parts by their
 * tags: simpleWebViewContainer, simpleWebView, simpleWebProgressBar, simpleWebErrorContainer.
 */
public class SimpleWebView extends FrameLayout {
    private final WebView webView;
    private final ProgressBar progressBar;
    private final TextView errorView;
    private OnStackChangedListener stackListener;

    public SimpleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTag("simpleWebViewContainer");
        webView = new WebView(context);
        webView.setTag("simpleWebView");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                errorView.setVisibility(GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    errorView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                if (stackListener != null) {
                    stackListener.onStackChanged(view.canGoBack(), view.canGoForward());
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? VISIBLE : GONE);
            }
        });
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setTag("simpleWebProgressBar");
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (3 * getResources().getDisplayMetrics().density)));
        errorView = new TextView(context);
        errorView.setTag("simpleWebErrorContainer");
        errorView.setText(R.string.web_load_failed);
        errorView.setGravity(android.view.Gravity.CENTER);
        errorView.setVisibility(GONE);
        errorView.setOnClickListener(v -> webView.reload());
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return webView;
    }

    /** Long presses on the page go to the listener (e.g. a WebLongClickHandler). */
    public void setOnWebLongClickListener(OnLongClickListener listener) {
        webView.setOnLongClickListener(listener);
    }

    public void setOnStackChangedListener(OnStackChangedListener listener) {
        this.stackListener = listener;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void pause() {
        webView.onPause();
    }

    public void resume() {
        webView.onResume();
    }

    /** Stops loading and frees the page; the view is not used afterwards. */
    public void release() {
        webView.stopLoading();
        removeView(webView);
        webView.destroy();
    }

    public void onPause() {
        pause();
    }

    public void onResume() {
        resume();
    }

    public void destroy() {
        release();
    }
}
