package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.crop.ImageCrop;
import com.prisario.music.activity.ActivityArtworkSearch;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.model.image.artwork.ArtworkRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.audio.MusicUtil;
import app.base.BaseMenuDialog;
import app.base.MenuItems.MenuItem2;
import data.AsyncRunner;
import data.MusicDataManager;
import free.mediaplayer.mp3.audio.music.R;
import skin.SkinAttributes;
import util.ToastUtil;

/**
 * The cover menu of a song or a set: take a picture from the gallery, search one online, or go
 * back to the default cover. The picture comes back to the screen's onActivityResult, which hands
 * every request code on to handleActivityResult; the chosen picture is kept as the request's
 * artwork file (a playlist also keeps its path in the database).
 */
public class ArtworkDialog extends BaseMenuDialog {
    /** The gallery pick started from this menu. */
    public static final int REQUEST_PICK_IMAGE = 12303;
    /** The online search screen started from this menu. */
    public static final int REQUEST_SEARCH = 12304;
    /** The crop that the search screen starts on the picture it downloaded. */
    public static final int REQUEST_CROP = 12;

    /** Covers are scaled down to at most this many pixels on their longer side. */
    private static final int MAX_SIZE = 1024;

    /**
     * The song or set whose cover is being chosen, from the menu tap until the result arrives.
     * The gallery and the search screen only carry the picture, not the request.
     */
    private static ArtworkRequest pendingRequest;

    private ArtworkRequest request;
    private TextView titleView;

    public static ArtworkDialog newInstance(ArtworkRequest request) {
        ArtworkDialog dialog = new ArtworkDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("request", request);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void readArguments(Bundle bundle) {
        request = bundle.getParcelable("request");
    }

    @Override
    protected List<MenuItem2> createMenuItems() {
        List<MenuItem2> list = new ArrayList<>();
        list.add(MenuItem2.create(R.string.artwork_from_gallery, R.drawable.vector_artwork_gallery));
        list.add(MenuItem2.create(R.string.artwork_search_online, R.drawable.vector_artwork_search));
        // Reset is offered only while a cover of the user's own is in place.
        if (request != null && request.hasCustomArtwork(activity)) {
            list.add(MenuItem2.create(R.string.artwork_reset, R.drawable.vector_artwork_reset));
        }
        return list;
    }

    @Override
    protected void addHeader(LayoutInflater inflater, LinearLayout layout) {
        inflater.inflate(R.layout.dialog_artwork_header, layout, true);
        titleView = layout.findViewById(R.id.artwork_dialog_title);
        if (request != null) {
            titleView.setText(request.getTitle());
        }
    }

    @Override
    protected void onMenuItemClick(MenuItem2 item) {
        dismiss();
        if (request == null) {
            return;
        }
        if (item.getId() == R.string.artwork_from_gallery) {
            pendingRequest = request;
            MusicUtil.pickImage(activity, REQUEST_PICK_IMAGE);
        } else if (item.getId() == R.string.artwork_search_online) {
            pendingRequest = request;
            startSearch(activity, request.getSearchKeyword());
        } else if (item.getId() == R.string.artwork_reset) {
            resetArtwork(activity, request);
        }
    }

    /** Opens the online search screen for the keyword. */
    private static void startSearch(Activity activity, String keyword) {
        ActivityArtworkSearch.start(activity, keyword, REQUEST_SEARCH);
    }

    /**
     * Takes the results that belong to a cover change; other request codes are left alone. The
     * gallery's picture is kept at once. The search screen's crop result is kept and the search
     * screen closes; its own result then only ends the request.
     */
    public static void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PICK_IMAGE) {
            ArtworkRequest request = pendingRequest;
            pendingRequest = null;
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && request != null) {
                saveArtwork(activity, request, data.getData());
            }
        } else if (requestCode == REQUEST_CROP) {
            Uri output = getCropOutput(data);
            if (resultCode == Activity.RESULT_OK && output != null && pendingRequest != null) {
                saveArtwork(activity, pendingRequest, output);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        } else if (requestCode == REQUEST_SEARCH) {
            pendingRequest = null;
        }
    }

    /** The crop's picture: the result's data, else the crop screen's output extra. */
    private static Uri getCropOutput(Intent data) {
        if (data == null) {
            return null;
        }
        if (data.getData() != null) {
            return data.getData();
        }
        return ImageCrop.getOutput(data);
    }

    /** Keeps the picture as the request's cover in the background, then tells the lists. */
    public static void saveArtwork(Context context, final ArtworkRequest request, final Uri uri) {
        final Context app = context.getApplicationContext();
        AsyncRunner.execute(() -> {
            File file = request.getArtworkFile(app);
            boolean saved = writeArtwork(app, uri, file);
            if (saved) {
                updateSetCover(request, file.getAbsolutePath());
                notifyCoverChanged(request);
            }
            ToastUtil.show(app, saved ? R.string.artwork_changed : R.string.artwork_failed);
        });
    }

    /** Removes the request's own cover, so the default one shows again. */
    public static void resetArtwork(Context context, final ArtworkRequest request) {
        final Context app = context.getApplicationContext();
        AsyncRunner.execute(() -> {
            File file = request.getArtworkFile(app);
            if (file.exists() && !file.delete()) {
                ToastUtil.show(app, R.string.artwork_failed);
                return;
            }
            updateSetCover(request, null);
            notifyCoverChanged(request);
            ToastUtil.show(app, R.string.artwork_reset_done);
        });
    }

    /**
     * The lists re-read what they show; a song's queue entries count as changed, so the player's
     * page and panels of the current song load its cover again.
     */
    private static void notifyCoverChanged(ArtworkRequest request) {
        AudioController.getInstance().notifyDataChanged();
        if (request.isMusic()) {
            int id = request.getMusic().getMusicId();
            AudioController.getInstance().updateMusicBy((item, index) -> ((Music) item).getMusicId() == id, null);
        }
    }

    /** A playlist keeps its cover path in the database as well; other kinds have only the file. */
    private static void updateSetCover(ArtworkRequest request, String path) {
        if (request.isPlaylist()) {
            MusicSet set = request.getMusicSet();
            MusicDataManager.getInstance().updateSetCoverPath(set, path);
            set.setCoverPath(path);
        }
    }

    /**
     * Decodes the picture no larger than needed for MAX_SIZE and writes it as a JPEG. The write
     * goes to a temporary file first, so a loader never reads half a cover.
     */
    static boolean writeArtwork(Context context, Uri uri, File file) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return false;
            }
            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MAX_SIZE) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return false;
            }
            int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longSide > MAX_SIZE) {
                float scale = (float) MAX_SIZE / longSide;
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
                if (scaled != bitmap) {
                    bitmap.recycle();
                    bitmap = scaled;
                }
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                return false;
            }
            File temp = new File(file.getPath() + ".tmp");
            boolean written;
            try (OutputStream out = new FileOutputStream(temp)) {
                written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                bitmap.recycle();
            }
            return written && temp.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onThemeChanged(SkinAttributes skinAttributes) {
        super.onThemeChanged(skinAttributes);
        if (titleView != null) {
            titleView.setTextColor(skinAttributes.getTextColor());
        }
    }

    @Override
    public void onDestroyView() {
        titleView = null;
        super.onDestroyView();
    }
}
