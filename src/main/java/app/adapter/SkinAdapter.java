/*
 * Shows picture themes as thumbnails, marking the current theme with a check and giving each row a
 * download progress control. Tapping an unchecked thumbnail whose progress state is 3 starts
 * applying that theme: ThemeApplyTask runs on TaskExecutor's executor and loads the theme. On
 * success, ThemeUiUpdate switches the skin and calls setCurrentTheme, which refreshes only the
 * check marks through an "updateState" payload.
 */
package app.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.AlbumArtHelper;
import app.download.ThemeDownloader;
import image.ImageLoader;
import skin.SkinAttributes;
import skin.SkinAwareItem;
import app.theme.ThemeManager;
import app.theme.PictureColorTheme;
import util.DensityUtils;
import util.StringUtil;
import util.ViewUtil;

import com.prisario.music.activity.base.BMusicActivity;
import com.prisario.music.model.download.DownloadProgressView;

import com.lb.library.ListUtil;

import db.TaskExecutor;

import free.mediaplayer.mp3.audio.music.R;

import java.util.List;

public class SkinAdapter extends RecyclerView.Adapter {

	private PictureColorTheme currentTheme;
	private List themes;

	BMusicActivity activity;

    public SkinAdapter(BMusicActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return ListUtil.size(themes);
    }

	public void setThemes(List list) {
		themes = list;
		notifyDataSetChanged();
	}

	public void setCurrentTheme(PictureColorTheme skin) {
		// The check marks are refreshed only when the current theme reference actually changes.
		// The `updateState` payload makes bound rows update just the check mark.
		if (currentTheme != skin) {
			currentTheme = skin;
			int itemCount = getItemCount();
			// An empty list gets no notification.
			if (itemCount > 0) {
				notifyItemRangeChanged(0, itemCount, "updateState");
			}
		}
	}

	public PictureColorTheme getCurrentTheme() {
		return currentTheme;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		((SkinHolder) holder).bind((PictureColorTheme) themes.get(position));
	}

	private void applyTheme(final PictureColorTheme colorSkin) {
		// The task receives colorSkin.copy(false) rather than the bound theme object.
		PictureColorTheme copyOf = colorSkin.copy(false);
		TaskExecutor.getExecutor().execute(new ThemeApplyTask(this, copyOf));
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new SkinHolder(activity.getLayoutInflater().inflate(R.layout.dialog_skin_item, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, List payloads) {
		// Any non-empty payload, not only "updateState", takes the check-only path; an empty
		// payload list gets the full bind.
		if (payloads.isEmpty()) {
			super.onBindViewHolder(holder, position, payloads);
		} else {
			((SkinHolder) holder).updateCheck();
		}

	}

	private class SkinHolder extends RecyclerView.ViewHolder implements SkinAwareItem, View.OnClickListener {
        PictureColorTheme theme;

		ImageView image;
		ImageView check;
		DownloadProgressView progress;

		public SkinHolder(View view) {
            super(view);
            image = view.findViewById(R.id.theme_image);
            check = view.findViewById(R.id.theme_check);
            progress = view.findViewById(R.id.theme_progress);
            image.setOnClickListener(this);
            progress.setOnClickListener(this);
        }

        void bind(PictureColorTheme skin) {
            this.theme = skin;
            // 4dp converted to pixels, passed to ImageLoader.load for sources that are neither
            // drawables nor resource ids.
            int dip2px = DensityUtils.dpToPx(activity, 4);
            ThemeManager.getInstance().applySkin(itemView, skin, this);
            ViewUtil.setGone(check, !StringUtil.isEqual(currentTheme, skin));
            // The source may be a Drawable, an Integer resource id, or any other object whose
            // toString() is loaded. That load falls back to a light or dark default picture chosen
            // by the current skin.
            Object image = skin.getImageSource(1);
            if (image instanceof Drawable) {
                AlbumArtHelper.setDrawable(this.image, (Drawable) image);
            } else if (image instanceof Integer) {
                AlbumArtHelper.setResource(this.image, (Integer) image);
            } else {
                ImageLoader.load(this.image, image.toString(), dip2px, ThemeManager.defaultPicRes(ThemeManager.getInstance().getSkinAttributes().isDark()));
            }
            progress.bindTheme(skin);
        }

		public void updateCheck() {
			ViewUtil.setGone(check, !StringUtil.isEqual(theme, currentTheme));
		}

		@Override
		public void onClick(View v) {
			if (v == image) {
                boolean stateEquals = progress.getState() == 3;
				boolean checkVisible = check.getVisibility() == View.VISIBLE;
				// A thumbnail tap applies the theme only when the progress state is 3 and the
				// check is hidden, so tapping the current theme, or one in another state, does
				// nothing.
				if (stateEquals && !checkVisible) {
					applyTheme(theme);
				}

			} else if (v == progress && progress.getState() == 0) {
				// A progress tap in state 0 sets state 1 before starting the download of the
				// theme's picture path; in any other state the tap is ignored.
				progress.setState(1);
				ThemeDownloader.download(theme.getPicturePath(), null);
			}
		}

        @Override
        public boolean applySkin(@Nullable SkinAttributes attributes, @Nullable Object item, View view) {
            return false;
        }
    }
}
