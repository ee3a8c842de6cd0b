package sound;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.prisario.music.entity.Effect;

import java.util.Arrays;

import app.dialog.builder.DialogBuilders;
import app.popup.ListDialog;
import dialog.DialogHelper;
import free.mediaplayer.mp3.audio.music.R;
import preset.EffectMenu;
import util.ToastUtil;

/** The video equalizer's dialogs: the reverb choice, saving the bands as an effect, editing a saved one. */
public class ReverbMenu {

    /** Hears the reverb choice, and the effect in use changing by a save or delete. */
    public interface Listener extends EffectMenu.Listener {
        void onReverbChanged(int id);
    }

    private final Activity activity;
    private Listener listener;

    public ReverbMenu(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Lists the reverb presets (video_equize_reverb); a tap uses one. */
    public void showReverbDialog() {
        ListDialog.ListDialogOptions options = DialogBuilders.createListOptions(activity, activity.getString(R.string.equalizer_reverb),
                Arrays.asList(activity.getResources().getStringArray(R.array.video_equize_reverb)));
        options.checkedIndex = PermissionChecker.getInstance().getReverbIndex();
        options.itemClickListener = (parent, view, position, id) -> {
            DialogHelper.dismiss();
            PermissionChecker.getInstance().setReverbIndex(position, true);
            listener.onReverbChanged(position);
        };
        ListDialog.show(activity, options);
    }

    /** Asks for a name and saves the current bands as an effect of the user's, which is then used. */
    public void showSaveDialog() {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint(R.string.equalizer_preset_name);
        new AlertDialog.Builder(activity).setTitle(R.string.equalizer_save_preset).setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = input.getText().toString().trim();
                        if (name.isEmpty()) {
                            ToastUtil.show(activity, R.string.equalizer_preset_name);
                            return;
                        }
                        listener.onEffectSelected(null, PermissionChecker.getInstance().saveEffect(name));
                    }
                }).show();
    }

    /** A saved effect (custom) may be deleted; a built-in one is kept, its bands can be saved under a new name. */
    public void showEditDialog(final Effect effect, boolean custom) {
        if (!custom) {
            showSaveDialog();
            return;
        }
        new AlertDialog.Builder(activity).setTitle(effect.getName()).setMessage(R.string.video_effect_delete_tip)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionChecker.getInstance().deleteEffect(effect);
                        listener.onEffectSelected(null, PermissionChecker.getInstance().getCurrentEffect());
                    }
                }).show();
    }
}
