/*
 * Shows a full-screen dialog holding a close button, plays a click sound each time its view is
 * created, and tells an optional listener when it is dismissed. Unlike AboutDialog, ConfirmDialog
 * and MessageDialog, it extends DialogFragment directly and gets no BaseDialog sizing. Instead,
 * applyFullscreen paints the activity's decor view black and sets the immersive flags on resume
 * and again on every system UI visibility change.
 */
package app.ui.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dorlavel.siol.R;

public class FullscreenDialog extends androidx.fragment.app.DialogFragment {

    private View rootView;
    private FullscreenDismissListener dismissListener;

    private void applyFullscreen() {
        // Returns early once detached, because the decor-view visibility listener can still fire
        // after getActivity() returns null.
        if (getActivity() == null) {
            return;
        }

        View decorView = getActivity().getWindow().getDecorView();
        // Black is set on the activity's decor view, behind the transparent dialog window set in
        // onCreateView.
        decorView.setBackgroundColor(Color.BLACK);

        // Hide the status bar.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Applies the flags again whenever the system bars change visibility, hiding them after
        // the user reveals them.
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        applyFullscreen();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_fullscreen, container, false);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageButton closeButton = rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // Runs on every view creation, so a recreated view plays the click again.
        playClickSound();
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is held only in a field and is optional; with none set, a dismissal reports
        // nothing.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyFullscreen();
    }

    public void playClickSound() {
        // A new MediaPlayer is created per call and released once the click has played.
        MediaPlayer audio = MediaPlayer.create(getContext(), R.raw.click_sound);
        audio.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        audio.start();
    }

    public void setDismissListener(FullscreenDismissListener listener) {
        this.dismissListener = listener;
    }

    public interface FullscreenDismissListener {
        void onDismiss();
    }
}
