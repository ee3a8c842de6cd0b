/*
 * Shows one theme's download state as text and keeps it current by listening to the download
 * manager while the view is attached. bindTheme picks the url to follow and the starting state;
 * start, progress and finish events whose name equals that url then change the state and the text.
 */
package com.prisario.music.model.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.ThemeDownloader;
import app.theme.PictureColorTheme;
import free.mediaplayer.mp3.audio.music.R;
import util.StringUtil;

/**
 * Download state of a theme tile: "Download" (state 0), the percent while downloading (1), hidden
 * once the picture is at hand (3; themes that need no download are always 3).
 */
public class DownloadProgressView extends AppCompatTextView implements DownloadListener {
    private String url;
    private int state = 3;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void bindTheme(PictureColorTheme theme) {
        // Only a theme of source type 2 is followed; any other gets no url and starts hidden in
        // state 3.
        url = theme.getSourceType() == 2 ? theme.getDownloadUrl() : null;
        setState(url == null ? 3 : ThemeDownloader.getState(url));
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        setVisibility(state == 3 ? GONE : VISIBLE);
        // States 1 and 3 leave the text alone; in state 1 onDownloadProgress writes the percent
        // instead.
        if (state == 0) setText(R.string.download);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DownloadManager.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        DownloadManager.removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onDownloadStart(String name) {
        if (StringUtil.equals(url, name)) setState(1);
    }

    @Override
    public void onDownloadProgress(String name, long downloadSize, long totalSize) {
        // Integer percent of the bytes so far, e.g. 512 of 2048 bytes shows "25%".
        if (StringUtil.equals(url, name)) setText((int) (downloadSize * 100 / totalSize) + "%");
    }

    @Override
    public void onDownloadFinish(String name, int status) {
        // Status 0 means the picture is ready, so the view hides; any other status shows the
        // download prompt again.
        if (StringUtil.equals(url, name)) setState(status == 0 ? 3 : 0);
    }
}
