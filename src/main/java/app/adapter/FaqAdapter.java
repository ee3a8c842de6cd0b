/*
 * Lists FAQ entries as expandable cards whose open state, vote and action are kept on each
 * FaqItem, so they survive rebinding. Binding fills the numbered question and the answer texts,
 * while refreshView applies the state-dependent parts: panel visibility, arrow, card background,
 * vote tint and action button. Header and vote clicks change the bound FaqItem and call
 * refreshView directly. The action button hands off to a FaqListener method chosen by the item's
 * mode: 1 for permission, 2 for scanning, 3 for hidden folders.
 */
package app.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;

import free.mediaplayer.mp3.audio.music.R;

import app.dialog.builder.PermissionHelper;
import app.ui.FaqItem;
import app.ui.FaqTextFormatter;
import skin.SkinAttributes;
import skin.SkinAwareItem;
import app.theme.ThemeManager;
import util.DensityUtils;
import util.ToastUtil;
import util.ViewUtil;

public class FaqAdapter extends ItemListAdapter {
    /**
     * Skin handler registered with ThemeManager for each row when it is bound.
     */
    private final SkinAwareItem settingsProvider;
    /**
     * May be null; action clicks then do nothing.
     */
    private final FaqListener faqListener;

    public FaqAdapter(LayoutInflater inflater, SkinAwareItem provider, FaqListener listener) {
        super(inflater);
        this.settingsProvider = provider;
        this.faqListener = listener;
    }

    @Override
    public FaqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_faq, parent, false);
        return new FaqViewHolder(this, itemView);
    }

    /**
     * 回调
     */
    public interface FaqListener {
        /**
         * Called for mode 1 items; the two methods below serve modes 2 and 3.
         */
        void onPermissionRequest();

        void onScanMusic();

        void onShowHiddenFolders();
    }

    public class FaqViewHolder extends ItemListAdapter.ItemHolder {
        private final TextView question;
        private final ImageView arrow;
        private final TextView answer;
        private final TextView answerExtra;
        private final TextView actionButton;
        private final View expandPanel;
        private final View header;
        private final View card;
        private final View helpfulButton;
        private final View unhelpfulButton;
        private final ImageView helpfulIcon;
        private final ImageView unhelpfulIcon;
        private final TextView helpfulText;
        private final TextView unhelpfulText;

        public FaqViewHolder(ItemListAdapter adapter, View itemView) {
            super(adapter, itemView);
            // Leaves the row itself without a click handler so only the header and buttons
            // respond.
            itemView.setOnClickListener(null);
            card = itemView.findViewById(R.id.faq_card);
            header = itemView.findViewById(R.id.faq_header);
            question = itemView.findViewById(R.id.faq_question);
            arrow = itemView.findViewById(R.id.faq_arrow);
            expandPanel = itemView.findViewById(R.id.faq_expand_panel);
            answer = itemView.findViewById(R.id.faq_answer);
            answerExtra = itemView.findViewById(R.id.faq_answer_extra);
            actionButton = itemView.findViewById(R.id.faq_btn_action);
            helpfulButton = itemView.findViewById(R.id.faq_btn_helpful);
            unhelpfulButton = itemView.findViewById(R.id.faq_btn_unhelpful);
            helpfulIcon = itemView.findViewById(R.id.faq_btn_helpful_icon);
            helpfulText = itemView.findViewById(R.id.faq_btn_helpful_text);
            unhelpfulIcon = itemView.findViewById(R.id.faq_btn_unhelpful_icon);
            unhelpfulText = itemView.findViewById(R.id.faq_btn_unhelpful_text);
            ViewUtil.setClipRadius(header, DensityUtils.dpToPx(header.getContext(), 16.0f));
            // Flips the stored expanded flag and redraws at once; a holder with no data bound
            // ignores the click.
            header.setOnClickListener(v -> {
                if (boundData == null) {
                    return;
                }
                ((FaqItem) boundData).setExpanded(!((FaqItem) boundData).isExpanded());
                refreshView();
            });
            actionButton.setOnClickListener(v -> {
                if (boundData == null || faqListener == null) {
                    return;
                }
                // Modes other than 1, 2 and 3 send nothing; updateActionButton hides the button
                // for them anyway.
                if (((FaqItem) boundData).getMode() == 1) {
                    faqListener.onPermissionRequest();
                } else if (((FaqItem) boundData).getMode() == 2) {
                    faqListener.onScanMusic();
                } else if (((FaqItem) boundData).getMode() == 3) {
                    faqListener.onShowHiddenFolders();
                }
            });
            // Records the vote as highlight 1 on the item (the unhelpful button uses 2) and
            // retints both buttons through refreshView before thanking the user.
            helpfulButton.setOnClickListener(v -> {
                if (boundData == null) return;
                ((FaqItem) boundData).setHighlight(1);
                refreshView();
                ToastUtil.show(v.getContext(), R.string.faq_helpful_thanks, 0);
            });
            unhelpfulButton.setOnClickListener(v -> {
                if (boundData == null) return;
                ((FaqItem) boundData).setHighlight(2);
                refreshView();
                ToastUtil.show(v.getContext(), R.string.faq_unhelpful_thanks, 0);
            });
        }

        public void bindFaq(FaqItem item) {
            int rank = getAdapterPosition();
            // Numbers questions from their list position, so position 0 reads "1. "; if the holder
            // has no position yet (negative), the item's id is used instead.
            question.setText((rank >= 0 ? rank + 1 : item.getItemId()) + ". " + itemView.getResources().getString(item.getQuestionRes()));
            answer.setText(FaqTextFormatter.getAnswerText(itemView.getContext(), item));
            CharSequence secondAnswer = FaqTextFormatter.getSecondAnswerText(itemView.getContext(), item);
            // The second answer is optional; its view is hidden when the formatter returns null.
            if (secondAnswer != null) {
                answerExtra.setText(secondAnswer);
                ViewUtil.setGone(answerExtra, false);
            } else {
                ViewUtil.setGone(answerExtra, true);
            }
            ThemeManager.getInstance().registerView(itemView, settingsProvider);
        }

        private void updateActionButton(FaqItem item) {
            int displayMode = item.getMode();
            // Mode 1 offers background-play permission and hides the button once PermissionHelper
            // reports it allowed.
            if (displayMode == 1) {
                boolean permitted = PermissionHelper.isBackgroundPlayAllowed(itemView.getContext());
                actionButton.setText(R.string.faq_allow_background_playing);
                ViewUtil.setGone(actionButton, permitted);
                return;
            }
            if (displayMode == 2) {
                actionButton.setText(R.string.scan_music);
                ViewUtil.setGone(actionButton, false);
                return;
            }
            if (displayMode == 3) {
                actionButton.setText(R.string.hidden_folders);
                ViewUtil.setGone(actionButton, false);
                return;
            }
            // Any other mode has no action, so the button is hidden.
            ViewUtil.setGone(actionButton, true);
        }

        private void setVoteTint(ImageView icon, TextView label, int tintColor) {
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(tintColor));
            label.setTextColor(tintColor);
        }

        private void updateCardBackground() {
            SkinAttributes attrs = ThemeManager.getInstance().getSkinAttributes();
            // A new rounded drawable is built on every refresh, so a switch between night and day
            // skin shows on the next refreshView.
            int radius = DensityUtils.dpToPx(itemView.getContext(), 10.0f);
            int fillColor = attrs.isNightMode() ? 0x8000000 : 0x1AFFFFFF;
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(radius);
            bg.setColor(fillColor);
            card.setBackground(bg);
        }

        private void updateVoteState(int currentHighlight) {
            SkinAttributes attrs = ThemeManager.getInstance().getSkinAttributes();
            // Unchosen buttons use the text colour at alpha 128 of 255, about half opacity;
            // highlight values other than 1 and 2 leave both buttons in this tint.
            int inactiveTint = ColorUtils.setAlphaComponent(attrs.getTextColor(), 128);
            int activeTint = attrs.getThemeColor();
            boolean isHelpful = currentHighlight == 1;
            boolean isUnhelpful = currentHighlight == 2;
            setVoteTint(helpfulIcon, helpfulText, isHelpful ? activeTint : inactiveTint);
            setVoteTint(unhelpfulIcon, unhelpfulText, isUnhelpful ? activeTint : inactiveTint);
        }

        @Override
        public void refreshView() {
            // Nothing to draw before data is bound.
            if (boundData == null) return;
            boolean expanded = ((FaqItem) boundData).isExpanded();
            expandPanel.setVisibility(expanded ? View.VISIBLE : View.GONE);
            arrow.setSelected(expanded);
            updateCardBackground();
            updateVoteState(((FaqItem) boundData).getHighlight());
            updateActionButton((FaqItem) boundData);
        }

        @Override
        public void bindData(Object data) {
            bindFaq((FaqItem) data);
        }
    }
}
