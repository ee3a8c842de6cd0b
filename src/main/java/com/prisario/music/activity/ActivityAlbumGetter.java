/*
 * Finds album cover images online for an AlbumData passed through ArgsStore and shows them in a
 * grid. Tapping an image saves its URL through AlbumImageManager and leaves the screen. initView
 * shows a cancellable progress dialog and starts AlbumSearchThread. fetchAlbumList makes the HTTP
 * request, with AlbumImageSource building the search URL and parsing the JSON reply into the URL
 * list. onDestroy dismisses every open dialog.
 */
package com.prisario.music.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.model.image.AlbumData;
import com.prisario.music.model.image.AlbumImageManager;
import com.prisario.music.model.image.AlbumImageSource;
import util.ViewUtil;
import dialog.DialogHelper;
import com.lb.library.progress.ProgressHelper;
import com.lb.library.progress.ProgressOption;

import free.mediaplayer.mp3.audio.music.R;
import app.util.ArgsStore;
import util.CommonUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class ActivityAlbumGetter extends BaseActivity implements AdapterView.OnItemClickListener {

    GridView gridView;
    AlbumAdapter adapter;
    AlbumData albumData;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ViewUtil.fitStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.album_from_net);
        toolbar.setNavigationOnClickListener(new AlbumGetterBackListener(this));

        // Without album data the screen finishes before any list or search is set up.
        this.albumData = (AlbumData) ArgsStore.get("AlbumData", false);
        if (this.albumData == null) {
            finish();
            return;
        }
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        this.gridView = findViewById(R.id.grid);
        // Portrait shows 4 columns and any other orientation shows 6.
        this.gridView.setNumColumns(isPortrait ? 4 : 6);
        this.gridView.setOnItemClickListener(this);
        TextView descriptionView = findViewById(R.id.album_getter_description);
        String descriptionString = getString(R.string.net_picture_description_1);
        String descriptionSourceString = getString(R.string.net_picture_description_2);
        // The link covers only the second string. For example, with parts of 20 and 10 characters,
        // the span runs from index 20 to 30.
        SpannableString spannableString = new SpannableString(descriptionString + descriptionSourceString);
        AlbumImageSource source = createImageSource();
        // the second part of the description links to the search page
        spannableString.setSpan(
                new URLSpan(source.buildSearchUrl(this.albumData.title, this.albumData.artist)),
                descriptionString.length(),
                descriptionString.length() + descriptionSourceString.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        descriptionView.setText(spannableString);
        // LinkMovementMethod is what makes the URLSpan respond to taps.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        ProgressOption option = ProgressOption.create(this);
        option.message = getString(R.string.searching);
        option.cancelable = true;
        option.cancelOnTouchOutside = true;
        option.dimEnabled = false;
        // The dialog can be cancelled by back or by an outside touch, which reaches
        // AlbumSearchCancelListener.
        option.cancelListener = new AlbumSearchCancelListener(this);
        ProgressHelper.show(this, option);
        TextView emptyTextView = findViewById(R.id.empty_text);
        new AlbumSearchThread(this, emptyTextView).start();
    }

    /**
     * Returns null when there is no network, when the final status is not 200, or when anything
     * throws; otherwise it returns what parseResult gives. Connect and read each time out after 5
     * seconds.
     */
    List fetchAlbumList(String title, String artist, AlbumImageSource source) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            return null;
        }
        List urls = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(source.buildSearchUrl(title, artist)).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            int responseCode = connection.getResponseCode();
            // follow a single temporary redirect
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                // With no Location header, new URL(null) throws and the method returns null. A
                // second redirect ends with a non-200 status and also yields null.
                String location = connection.getHeaderField("Location");
                // The first connection is closed before the redirect target is opened, because the
                // finally block only sees the last one.
                connection.disconnect();
                connection = (HttpURLConnection) new URL(location).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.connect();
                responseCode = connection.getResponseCode();
            }
            if (responseCode == HttpURLConnection.HTTP_OK) {
                String json = CommonUtils.readString(connection.getInputStream(), null);
                urls = source.parseResult(json);
            }
        } catch (Exception exception) {
            // Errors are only printed, so the caller receives null, or the list parsed before the
            // failure.
            exception.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return urls;
    }

    /**
     * Builds a new source on each call; the one in initView is used only for the description link.
     */
    final AlbumImageSource createImageSource() {
        return new AlbumImageSource();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_album_getter;
    }

    @Override
    protected void onDestroy() {
        // Closes the searching progress dialog so it does not outlive the activity.
        DialogHelper.dismissAll();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        String url = adapter.getItem(position);
        // The chosen URL is applied to the album, then the screen closes through onBackPressed.
        AlbumImageManager.setAlbumImage(albumData, url);
        onBackPressed();
    }
}
