/*
 * Shows a static about page in a dialog. The layout is inflated, the window background is made
 * transparent, a close button dismisses the dialog, and a WebView renders a bundled HTML asset
 * with JavaScript enabled. BaseDialog supplies window sizing and immersive mode.
 */
package app.ui.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import app.api.ApiClient;
import app.api.UserSettings;

import com.dorlavel.siol.R;

public class AboutDialog extends BaseDialog {

    private View rootView;
    private ApiClient apiClient;
    private UserSettings settingsStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = new ApiClient(getContext());
        settingsStore = new UserSettings(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_about, container, false);
        // A transparent window background lets the inflated layout's own shape show, without a
        // dialog frame drawn behind it.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageButton button = rootView.findViewById(R.id.close_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        WebView wv = rootView.findViewById(R.id.web_view);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.web_view_background));
        wv.loadUrl("file:///android_asset/about_us.html");

        return rootView;
    }
}
