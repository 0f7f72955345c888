package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public class DrawableResolver {
    public static Drawable resolve(Context context, int drawableId) {
        return AppCompatResources.getDrawable(context, drawableId);
    }
}
