/*
 * Lists a fixed set of sound effects below a caller-supplied header view. Each row has an icon, a
 * name and a use button that reflects the effect currently set in EqualizerManager. Tapping a
 * button sets or resets that effect, then refreshSelection pushes an "updateState" payload to
 * every effect row so each one recomputes its button from the equalizer config.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.equalizer.EqualizerManager;
import app.theme.ThemeManager;
import util.ColorStateUtil;
import util.DensityUtils;
import util.DrawableUtils;
import util.ViewUtil;

import free.mediaplayer.mp3.audio.music.R;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter {
	
	/**
	 * Passed in already built and reused as the header holder's view instead of being inflated.
	 */
	private View headerView;
	private LayoutInflater inflater;
	
	private final List effects;
	
	public EffectAdapter(LayoutInflater inflater, View headerView) {
		this.inflater = inflater;
		this.headerView = headerView;
		// Built once per adapter. Ids run 0 to 5 in list order and are compared with the equalizer
		// config's effect value.
		effects = buildEffects();
	}

	private static List buildEffects() {
		List list = new ArrayList();
		list.add(new EffectItem(R.drawable.vector_sound_electronic_tube, R.string.equalizer_effect_electronic_tube, 0));
		list.add(new EffectItem(R.drawable.vector_sound_3d_rotate, R.string.equalizer_effect_3d_rotate, 1));
		list.add(new EffectItem(R.drawable.vector_sound_tone_low, R.string.equalizer_effect_tone_low, 2));
		list.add(new EffectItem(R.drawable.vector_sound_surround_sound, R.string.equalizer_effect_surround_sound, 3));
		list.add(new EffectItem(R.drawable.vector_sound_magic_sound, R.string.equalizer_effect_magic_sound, 4));
		list.add(new EffectItem(R.drawable.vector_sound_live_treble, R.string.equalizer_effect_Live_treble, 5));
		return list;
	}
	
	public void refreshSelection() {
		// Starts at position 1 to skip the header: with six effects the range covers positions 1
		// through 6.
		notifyItemRangeChanged(1, getItemCount() - 1, "updateState");
	}

	@Override
	public int getItemCount() {
		// Adds one for the header at position 0, so effect index i sits at position i + 1.
		return effects.size() + 1;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Type 2 marks the header; every other position uses the superclass default type.
		return position == 0 ? 2 : super.getItemViewType(position);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, List payloads) {
		// Only the first payload is checked. On an effect row, "updateState" refreshes just the
		// button; header rows and other payloads fall through to the two-argument bind.
		if (holder.getItemViewType() != 2 && !payloads.isEmpty() && "updateState".equals(payloads.get(0))) {
			((EffectHolder) holder).updateState();
		} else {
			super.onBindViewHolder(holder, position, payloads);
		}
	}
	
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		if (viewType == 2) {
			return new EffectHeaderHolder(headerView);
		}
		return new EffectHolder(inflater.inflate(R.layout.activity_effect_group_item, parent, false));
	}
	
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// The header view needs no binding; effect rows subtract one from the position to skip it.
		if (holder.getItemViewType() == 2) {
			return;
		}
		((EffectHolder) holder).bind((EffectItem) effects.get(position - 1));
	}
	
	private class EffectHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		
		private EffectItem effect;
		
		private final ImageView icon;
		private final TextView name;
		private final TextView useButton;
		
		public EffectHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.group_effect_item_icon);
			name = itemView.findViewById(R.id.group_effect_item_name);
			useButton = itemView.findViewById(R.id.group_effect_item_use);
			useButton.setOnClickListener(this);
			int accentColor = ThemeManager.getInstance().getSkinAttributes().getAccentColor();
			int corner = DensityUtils.dpToPx(itemView.getContext(), 100);
			int strokeWeight = DensityUtils.dpToPx(itemView.getContext(), 1.5f);
			// Builds a pill-shaped button whose two states share a translucent white fill and
			// differ in stroke, accent color versus half-transparent white. The text colors are
			// paired the same way, and the 100dp corner keeps the ends fully rounded.
			ViewUtil.setBackground(useButton, ColorStateUtil.createSelectorDrawable(
				DrawableUtils.createRoundRect(corner, strokeWeight, accentColor, 0x1AFFFFFF),
				DrawableUtils.createRoundRect(corner, strokeWeight, 0x80FFFFFF, 0x1AFFFFFF), null));
			useButton.setTextColor(ColorStateUtil.createTextColor(accentColor, 0x80FFFFFF));
		}
		
		public void bind(EffectItem effect) {
			this.effect = effect;
			icon.setImageResource(effect.iconRes);
			name.setText(effect.nameRes);
			updateState();
		}
		
		public void updateState() {
			// A row is in use when the config's effect equals its id. Since ids are distinct, at
			// most one row shows the in-use label.
			boolean isUsing = EqualizerManager.getInstance().getConfig().getEffect() == effect.id;
			useButton.setSelected(isUsing);
			useButton.setText(isUsing ? R.string.in_use : R.string.use);
		}

		@Override
		public void onClick(View v) {
			// A selected button means this effect is in use, so the tap resets it; on any other
			// row the tap switches to this effect. Every row is then refreshed because the
			// previously used row must change too.
			if (!useButton.isSelected()) {
				EqualizerManager.getInstance().setEffect(effect.id, true);
			} else {
				EqualizerManager.getInstance().resetEffect(false, true);
			}
			refreshSelection();
		}
	}
	
	private class EffectHeaderHolder extends RecyclerView.ViewHolder {
		public EffectHeaderHolder(@NonNull View itemView) {
			super(itemView);
		}
	}
	
	private static class EffectItem {
		int iconRes;
		int nameRes;
		int id;

		public EffectItem(int iconRes, int nameRes, int id) {
			this.iconRes = iconRes;
			this.nameRes = nameRes;
			this.id = id;
		}
	}
	
}
