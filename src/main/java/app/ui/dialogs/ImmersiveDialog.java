/*
 * A dialog with close, learn, read and game buttons that keeps the host activity in sticky
 * immersive full-screen mode while it is shown. The three action buttons share one listener
 * supplied by the caller, so the caller tells them apart by the clicked view. The full-screen
 * flags are applied on resume and again every time the system bars change visibility, which puts
 * them back after the user swipes them into view.
 */
package app.ui.dialogs;

import com.dorlavel.siol.R;

import androidx.fragment.app.DialogFragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ImmersiveDialog extends DialogFragment {
    /**
     * Read when the view is built, so setClickListener must be called before onCreateView. A later
     * call does not reach buttons that are already bound.
     */
    private View.OnClickListener clickListener;
    
    /**
     * Does nothing while the fragment has no activity. The LAYOUT flags keep content laid out as
     * if the bars were gone, so it does not shift when they show or hide.
     */
    private void hideSystemUi() {
        if(getActivity() != null) {
            View decorView = getActivity().getWindow().getDecorView();
            decorView.setBackgroundColor(Color.BLACK);
            
            int flags = 0;

            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            
            decorView.setSystemUiVisibility(flags);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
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
        // Must run before the dialog is created, which is why it sits in onCreate rather than
        // onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.options_dialog, container, false);
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                requireDialog().dismiss();
            }
        });
        
        view.findViewById(R.id.learn_button).setOnClickListener(clickListener);
        view.findViewById(R.id.read_button).setOnClickListener(clickListener);
        view.findViewById(R.id.game_button).setOnClickListener(clickListener);

        return view;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        hideSystemUi();
    }
}
