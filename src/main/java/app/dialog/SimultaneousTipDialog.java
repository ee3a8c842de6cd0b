/*
 * Shows a one-button tip: a fixed message string under a square header image, in a view with 12dp
 * rounded corners. The header's proportion depends on dark mode, and a press of the OK button
 * dismisses the dialog.
 */
package app.dialog;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.music.view.square.SquareImageView;
import com.prisario.music.view.square.SquareSpec;

import free.mediaplayer.mp3.audio.music.R;

import skin.SkinAttributes;

import app.base.BaseDialog2;

import util.CornerUtils;

import util.DensityUtils;
import util.DrawableUtils;
import util.ViewUtil;

public class SimultaneousTipDialog extends BaseDialog2 implements View.OnClickListener {

  /**
   * This field is set only in onCreateView, so it is null before the view exists.
   */
  private SquareImageView squareImage;

  public static SimultaneousTipDialog newInstance() {
    return new SimultaneousTipDialog();
  }

  @Override
  protected void updateSquareSize(boolean dark) {
    if (squareImage != null) {
      // The ratio comes from the darkMode field: 0.24 in dark mode and 0.3 otherwise.
      squareImage.setSquare(SquareSpec.create(0, darkMode ? 0.24f : 0.3f));
    }
  }

  @Override
  public void onClick(View view) {
    // This listener is attached only to the OK button, and it dismisses the dialog.
    dismiss();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_simultaneous_tip, null);
    CornerUtils.setCornerRadius(view, DensityUtils.dpToPx(activity, 12));
    // The view with id dialog_title is the square header image.
    squareImage = view.findViewById(R.id.dialog_title);
    view.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
    String text = activity.getString(R.string.simultaneous_play_dialog_msg_2);
    TextView message = view.findViewById(R.id.dialog_message);
    message.setText(text);
    // The square size is applied once the image is found, so it matches the current mode when
    // first shown.
    updateSquareSize(darkMode);
    return view;
  }

  @Override
  public boolean applySkin(SkinAttributes skinAttribute, Object object, View view) {
    if ("dialogButtonOK".equals(object)) {
      // The OK button gets a round ripple in the main color, with a 1000dp radius converted to
      // pixels.
      int round = DensityUtils.dpToPx(view.getContext(), 1000);
      ViewUtil.setBackground(
          view,
          DrawableUtils.createRoundRipple(
              skinAttribute.getMainColor(), 452984831, round));
      return true;
    } else if ("dialogImage".equals(object)) {
      int radius = DensityUtils.dpToPx(view.getContext(), 12);
      GradientDrawable gradientDrawable = new GradientDrawable();
      gradientDrawable.setColor(skinAttribute.getMainColor());
      // GradientDrawable takes x/y radius pairs for top-left, top-right, bottom-right and
      // bottom-left, so only the top corners are rounded by 12dp.
      gradientDrawable.setCornerRadii(
          new float[] {radius, radius, radius, radius, 0, 0, 0, 0});
      ViewUtil.setBackground(view, gradientDrawable);
      return true;
    }
    // Tags not handled above fall through to the base dialog's skinning.
    return super.applySkin(skinAttribute, object, view);
  }
}
