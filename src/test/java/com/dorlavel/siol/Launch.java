/*
 * Runs the app once from splash to home screen and reports what it shows. It prints the splash
 * version text, whether each of the four book buttons is shown, and the title of each visible
 * drawer item. It then draws the window into a PNG file. The intro video's completion listener is
 * called by hand to move on to MainActivity. The native graphics mode and the 640x360 landscape
 * qualifiers make the drawing produce real pixels at that size.
 */
package com.dorlavel.siol;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;


/**
 * The launcher (not a test; `mvn test` leaves it out): splash, intro video, home screen, screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class Launch extends AppTest {
    @Test
    public void start() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        System.out.println("Splash version: " + ((TextView) splash.findViewById(R.id.version_text)).getText());
        VideoView video = splash.findViewById(R.id.intro_video);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();

        System.out.println("Home screen:");
        for (int i = 1; i <= 4; i++) {
            // Looks up btn_book1 to btn_book4 by name at run time, so the loop counter builds each
            // id.
            int id = main.getResources().getIdentifier("btn_book" + i, "id", main.getPackageName());
            ImageButton book = main.findViewById(id);
            System.out.println("  Book " + i + " button, shown: " + book.isShown());
        }
        NavigationView nav = main.findViewById(R.id.navigation_view);
        for (int i = 0; i < nav.getMenu().size(); i++) {
            if (nav.getMenu().getItem(i).isVisible()) {
                System.out.println("  drawer item: " + nav.getMenu().getItem(i).getTitle());
            }
        }

        // The root's width and height after setup() and idle() give the bitmap size, and root.draw
        // paints the whole window into it.
        View root = main.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; try-with-resources closes the stream once
        // the PNG is written.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}
