package com.jalbeno.kpmarket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.jalbeno.kpmarket.activity.WelcomePageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README), the host's part only: with the stand-in server up, it launches the
 * manifest's launcher activity as on a later run (the guide was left once, so "flag" is stored),
 * lets the welcome timer move on, starts the activity it asks for, prints that activity and the
 * texts on its screen, and saves a picture of the screen to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in server at " + server.baseUrl());
        RuntimeEnvironment.getApplication().getSharedPreferences("kpmarket", Context.MODE_PRIVATE)
                .edit().putBoolean("flag", true).commit();
        final Activity welcome = Robolectric.buildActivity(WelcomePageActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(cls, next[0]).setup().get();
        final View root = main.getWindow().getDecorView();
        Thread.sleep(2000);
        waitFor(() -> true);
        System.out.println("activity reached: " + cls.getName());
        System.out.println("texts on its screen:\n" + texts(root));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen saved to " + png.getAbsolutePath());
    }
}
