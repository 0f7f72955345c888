package app.adapters;

import android.widget.TextView;

public class TextBindingAdapter {
    public static void setText(TextView view, String text) {
        view.setText(text);
    }
}
