/*
 * Builds the launcher activity through Robolectric's full lifecycle, walks its view tree printing
 * visible texts, and renders the decor view into a PNG. The qualifiers fix a 360 by 640 dp
 * portrait screen at xhdpi, and native graphics mode makes drawing produce real pixels.
 */
package com.dorvonix.datacubeper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the suite): starts the API replacement, launches the app
 * through its MAIN/LAUNCHER intent in Robolectric (the app's host here), prints the first screen's
 * texts and writes it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        // The intent is made explicit with the resolved class, so the built activity receives the
        // same MAIN/LAUNCHER intent a launcher would send.
        main.setClassName(launcher.packageName, launcher.name);
        // setup runs create, start, post-create, resume and visible, so the window is attached and
        // laid out before it is printed and drawn.
        Activity screen = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), main).setup().get();
        System.out.println("application " + app.getClass().getName() + ", API replacement at http://127.0.0.1:" + api.server.port() + "/");
        System.out.println("first screen " + launcher.name + ":");
        View decor = screen.getWindow().getDecorView();
        print(decor);

        // xhdpi is density 2, so 360 by 640 dp comes to roughly 720 by 1280 pixels for the decor
        // view.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture " + png.getAbsolutePath());
    }

    /**
     * Depth-first in child order; an invisible or gone view hides its whole subtree. A TextView
     * with no text prints its hint in parentheses, and one with neither prints nothing.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "(" + t.getHint() + ")";
            if (!text.isEmpty()) System.out.println("  " + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
