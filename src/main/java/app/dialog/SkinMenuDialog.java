/*
 * A small menu for a picture skin passed through ArgsStore under "colorTheme". The skin_delete
 * view is wired up unless the skin's source type is 0, in which case it is hidden. Tapping it
 * passes the skin to the activity's setCurrentTheme. onSaveInstanceState puts the skin back so a
 * recreated dialog can take it again.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.music.activity.ActivityTheme;

import free.mediaplayer.mp3.audio.music.R;

import app.base.BaseDialog;

import app.util.ArgsStore;

import app.theme.PictureColorTheme;

public class SkinMenuDialog extends BaseDialog implements View.OnClickListener {

    private PictureColorTheme skin;

    public static SkinMenuDialog newInstance(PictureColorTheme skin) {
        SkinMenuDialog dialog = new SkinMenuDialog();
        ArgsStore.put("colorTheme", skin);
        return dialog;
    }

    @Override
    protected View onCreateContentView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // A null skin still wires the view, but onClick then does nothing beyond dismissing.
        skin = (PictureColorTheme) ArgsStore.take("colorTheme", true);
        View inflate = layoutInflater.inflate(R.layout.dialog_skin_menu, null);
        if (skin == null || skin.getSourceType() != 0) {
            inflate.findViewById(R.id.skin_delete).setOnClickListener(this);
        } else {
            inflate.findViewById(R.id.skin_delete).setVisibility(8);
        }
        return inflate;
    }

    @Override
    public void onClick(View view) {
        dismiss();
        // Requires the host activity to be an ActivityTheme.
        if (skin != null && view.getId() == R.id.skin_delete) {
            ((ActivityTheme) activity).setCurrentTheme(skin);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes the "colorTheme" entry again once the dialog resumes, matching the put in
        // onSaveInstanceState.
        ArgsStore.take("colorTheme", true);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        ArgsStore.put("colorTheme", skin);
    }
}
