package preset;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import com.prisario.music.entity.Effect;

import java.util.ArrayList;
import java.util.List;

import free.mediaplayer.mp3.audio.music.R;
import sound.EffectNames;
import sound.PermissionChecker;

/**
 * The video equalizer's effect menu: the built-in effects and the user's saved ones in a popup
 * list. A tap uses one; a long press on a saved one asks the listener to edit it.
 */
public class EffectMenu {
    /** Icons of the built-in effects, for types 2 and up. */
    public static final int[] EFFECT_ICONS = {R.drawable.video_vector_effect_normal, R.drawable.video_vector_effect_classical,
            R.drawable.video_vector_effect_dance, R.drawable.video_vector_effect_flat, R.drawable.video_vector_effect_folk,
            R.drawable.video_vector_effect_heavy_metal, R.drawable.video_vector_effect_hip_hop, R.drawable.video_vector_effect_jazz,
            R.drawable.video_vector_effect_pop, R.drawable.video_vector_effect_rock};

    /** Hears the effect choices of the menu and the changes they make. */
    public interface Listener {
        /** The name and type of the effect in use changed (type -1: bands just set by hand). */
        void onEffectTypeChanged(String typeName, int type);

        void onEffectSelected(EffectMenu menu, Effect effect);

        /** The bands of the effect in use changed. */
        void onEffectValuesChanged(Effect currentEffect);

        /** A saved effect (custom) or a built-in one is to be edited. */
        void onEffectEdit(EffectMenu menu, Effect effect, boolean custom);
    }

    private final Activity activity;
    private Listener listener;

    public EffectMenu(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Shows the effects under anchor. */
    public void show(View anchor) {
        final List<Effect> effects = new ArrayList<>(EffectNames.getPresets());
        final int builtIn = effects.size();
        effects.addAll(PermissionChecker.getInstance().getUserEffects());
        List<String> names = new ArrayList<>();
        for (Effect effect : effects) {
            names.add(effect.getName());
        }
        final ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                PermissionChecker.getInstance().setCurrentEffect(effects.get(position));
                if (listener != null) {
                    listener.onEffectSelected(EffectMenu.this, effects.get(position));
                }
            }
        });
        popup.show();
        popup.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                if (listener != null) {
                    listener.onEffectEdit(EffectMenu.this, effects.get(position), position >= builtIn);
                }
                return true;
            }
        });
    }
}
