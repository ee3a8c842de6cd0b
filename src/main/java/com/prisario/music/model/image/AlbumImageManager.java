package com.prisario.music.model.image;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.lb.library.AppManager;

import java.io.File;

import app.dialog.ArtworkDialog;
import data.AsyncRunner;
import free.mediaplayer.mp3.audio.music.R;
import util.DebugConfig;
import util.ToastUtil;

/**
 * Makes a picture from the web the cover of the album data's song or set.
 */
public class AlbumImageManager {

    /**
     * Fetches the picture (Glide's download cache; a local file or data url works too) in the
     * background, then keeps it as the cover the way the cover menu does.
     */
    public static void setAlbumImage(AlbumData data, String url) {
        Context context = AppManager.getInstance().getContext();
        AsyncRunner.execute(() -> {
            try {
                File file = Glide.with(context).downloadOnly().load(url).submit().get();
                ArtworkDialog.saveArtwork(context, data.request, Uri.fromFile(file));
            } catch (Exception e) {
                DebugConfig.logError("AlbumImageManager", e);
                ToastUtil.show(context, R.string.artwork_failed);
            }
        });
    }
}
