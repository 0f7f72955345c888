/*
 * Gives dialog subclasses a no-title Holo light style, keeps the host activity in sticky immersive
 * mode, and sizes the dialog window when it starts. The immersive flags are set on resume, and
 * again from a decor-view listener each time system UI visibility changes, so bars the user
 * reveals are hidden again. Width depends on the screen width in dp. Narrow screens get the full
 * width less 50dp, and wider ones get a fixed 600dp.
 */
package app.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public abstract class BaseDialog extends androidx.fragment.app.DialogFragment {

    private void hideSystemUi() {
        // getActivity() is null once detached, so a late visibility callback does nothing.
        if (getActivity() == null) {
            return;
        }

        View decorView = getActivity().getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is set on the activity's decor view, replacing any earlier one there, and
        // hides the bars again on every visibility change.
        getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        hideSystemUi();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog != null) {

            // Get screen width in pixels
            DisplayMetrics metrics = new DisplayMetrics();
            Activity activity = getActivity();
            WindowManager windowManager = activity.getWindowManager();
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);

            // Set dialog width in pixels
            float dp = getResources().getDisplayMetrics().density;
            // Converts pixels to dp. For example, 1080 px at density 2.0 is 540 dp, which takes
            // the narrow branch below.
            float dialogWindowWidth = metrics.widthPixels / dp;
            if (dialogWindowWidth < 600) {
                // Using small margin when less than 600dp
                int width = (int) (metrics.widthPixels - (dp * 50f));
                dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                // 600dp at max width
                int width = (int) (dp * 600f);
                dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
