/*
 * Backs an AdapterView with the address list. Each position serves as its own id, and each picture
 * is loaded through AlbumArtHelper.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.prisario.music.view.square.SquareImageView;

import java.util.List;

import app.artwork.AlbumArtHelper;

/**
 * The album picture screen's grid: one square picture per found address.
 */
class AlbumAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The list is used as given; its size is the grid's item count.
     */
    private final List<String> urls;

    AlbumAdapter(Context context, List<String> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public String getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because this adapter only ever hands out SquareImageView instances, which
        // are ImageViews. The picture is loaded again on every call, since a reused view may still
        // show another address.
        ImageView view = convertView != null ? (ImageView) convertView : new SquareImageView(context, null);
        AlbumArtHelper.loadAlbumArt(view, getItem(position));
        return view;
    }
}
