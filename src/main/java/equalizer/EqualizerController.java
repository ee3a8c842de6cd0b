/*
 * Builds the list and alert dialogs of the equalizer screen and passes each choice to the
 * EqualizerModel held by EqualizerManager. The list dialogs share the show helper, which takes a
 * title, the item names, the row to mark and a click listener; each click listener dismisses
 * through DialogHelper and then applies the tapped row. showTypeDialog is static and works with
 * any Activity, while the other dialogs use the ActivityEqualizer given to the constructor.
 */
package equalizer;

import android.app.Activity;
import android.widget.EditText;

import com.prisario.music.activity.ActivityEqualizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.builder.DialogBuilders;
import app.equalizer.EqualizerManager;
import app.equalizer.EqualizerModel;
import app.equalizer.Preset;
import app.popup.ListDialog;
import dialog.AlertDialog;
import dialog.DialogHelper;
import free.mediaplayer.mp3.audio.music.R;
import util.ToastUtil;

/**
 * The dialogs of the equalizer screen: choose a preset, save the bands as a preset, delete saved
 * presets, choose the reverb, the band mode, and the help text.
 */
public class EqualizerController {
    private final ActivityEqualizer activity;

    public EqualizerController(ActivityEqualizer activity) {
        this.activity = activity;
    }

    /**
     * Read anew on each call rather than kept in a field.
     */
    private static EqualizerModel model() {
        return EqualizerManager.getInstance().getEqualizer();
    }

    /** Lists the built-in and saved presets; a tap uses one. */
    public void showPresetDialog() {
        final List<Preset> presets = model().getPresets();
        List<String> names = new ArrayList<>();
        // Stays -1, which marks no row, when no preset matches the one in use or it has been
        // edited.
        int checked = -1;
        Preset current = model().getPreset();
        for (Preset preset : presets) {
            names.add(preset.getName());
            // Matched by id; an edited preset is left unmarked even though its id matches.
            if (preset.getId() == current.getId() && !current.isEdited()) {
                // Names are added in the same order as presets, so the name's index is also the
                // preset's index.
                checked = names.size() - 1;
            }
        }
        show(activity, activity.getString(R.string.equalizer_preset), names, checked, (parent, view, position, id) -> {
            DialogHelper.dismiss();
            // position indexes the presets list taken when the dialog opened, in the same order as
            // the names.
            model().setPreset(presets.get(position));
        });
    }

    /** Asks for a name and saves the current bands as a new preset. */
    public void showSaveDialog() {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setHint(R.string.equalizer_preset_name);
        AlertDialog.AlertDialogOptions options = DialogBuilders.alertBuilder(activity);
        options.title = activity.getString(R.string.equalizer_save_preset);
        options.view = input;
        options.positiveText = activity.getString(android.R.string.ok);
        options.negativeText = activity.getString(android.R.string.cancel);
        options.positiveListener = (dialog, which) -> {
            String name = input.getText().toString().trim();
            // After trim a name of only spaces counts as empty; a toast shows the hint text and
            // the method returns without dismissing or saving.
            if (name.isEmpty()) {
                ToastUtil.show(activity, R.string.equalizer_preset_name);
                return;
            }
            dialog.dismiss();
            model().savePreset(name);
        };
        options.negativeListener = (dialog, which) -> dialog.dismiss();
        AlertDialog.show(activity, options);
    }

    /** Lists the saved presets; a tap deletes one. */
    public void showEditDialog() {
        final List<Preset> presets = model().getUserPresets();
        // With no saved presets a toast is shown instead of an empty dialog.
        if (presets.isEmpty()) {
            ToastUtil.show(activity, R.string.equalizer_no_saved_preset);
            return;
        }
        List<String> names = new ArrayList<>();
        for (Preset preset : presets) {
            names.add(preset.getName());
        }
        // -1 marks no row, since a tap here deletes rather than chooses.
        show(activity, activity.getString(R.string.equalizer_delete_preset), names, -1, (parent, view, position, id) -> {
            DialogHelper.dismiss();
            model().deletePreset(presets.get(position));
        });
    }

    public void showReverbDialog() {
        List<String> names = Arrays.asList(activity.getResources().getStringArray(R.array.equalizer_free_verb));
        // The reverb index in use marks its row; a tapped position is the index into the
        // equalizer_free_verb array.
        show(activity, activity.getString(R.string.equalizer_reverb), names, EqualizerManager.getInstance().getReverbIndex(), (parent, view, position, id) -> {
            DialogHelper.dismiss();
            EqualizerManager.getInstance().setReverbIndex(position, true);
            // The screen is told the new index after the manager has it.
            activity.showReverbPreset(position);
        });
    }

    public void showHelpDialog() {
        AlertDialog.AlertDialogOptions options = DialogBuilders.alertBuilder(activity);
        options.title = activity.getString(R.string.help);
        options.message = activity.getString(R.string.equalizer_help);
        options.positiveText = activity.getString(android.R.string.ok);
        options.positiveListener = (dialog, which) -> dialog.dismiss();
        AlertDialog.show(activity, options);
    }

    /** Chooses 5 or 10 bands; onChanged runs after a change. */
    public static void showTypeDialog(Activity activity, Runnable onChanged) {
        List<String> names = Arrays.asList(activity.getResources().getStringArray(R.array.equalizer_band_modes));
        // Read once before the dialog opens; it marks the checked row and is compared with the
        // tapped row.
        final int mode = model().getConfig().getBandMode();
        show(activity, activity.getString(R.string.equalizer_type), names, mode, (parent, view, position, id) -> {
            DialogHelper.dismiss();
            // Tapping the mode already in use only closes the dialog; otherwise the mode is
            // toggled and onChanged runs, once per change.
            if (position != mode) {
                model().toggleBandMode();
                onChanged.run();
            }
        });
    }

    private static void show(Activity activity, String title, List<String> items, int checked,
                             android.widget.AdapterView.OnItemClickListener listener) {
        // The options come from DialogBuilders.listBuilder; only the four fields below are set
        // here.
        ListDialog.ListDialogOptions options = DialogBuilders.listBuilder(activity);
        options.title = title;
        options.items = items;
        options.checkedIndex = checked;
        options.itemClickListener = listener;
        ListDialog.show(activity, options);
    }
}
