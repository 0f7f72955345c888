package app.adapters;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageBindingAdapter {
    public static void setImage(ImageView view, Drawable image) {
        view.setImageDrawable(image);
    }
}
