/*
 * Starts the local content server, then resolves the first launcher activity of the app's package
 * and runs it through Robolectric's full lifecycle. It waits up to 15 s for that activity to start
 * another one, then builds the new screen from the captured intent. Once the main looper has been
 * drained, the screen's decor view is drawn into an ARGB bitmap and written as a PNG file. Printed
 * lines name each screen and the file.
 */
package com.pelbevex.birthday.videomaker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (see README): serves the content server's stand-in, launches the manifest's
 * launcher activity, follows it to the screen it opens and saves a picture of that screen to
 * target/screens/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // start returns at once if a server already runs, so other tests in the same JVM can call
        // it as well.
        ContentServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first match and throws if the package declares no launcher activity.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity first = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        System.out.println("Launched " + first.getClass().getSimpleName());

        final Activity from = first;
        // peek leaves the intent queued, so getNextStartedActivity below can still take it.
        Waits.until("the next screen", 15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(first).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Runs the work the new screen posted to the main thread before it is drawn.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("Shown: " + shown.getClass().getSimpleName());

        File screens = new File("target/screens");
        screens.mkdirs();
        android.view.View decor = shown.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the decor view must be laid out by
        // now.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File file = new File(screens, "home.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Picture: " + file.getAbsolutePath());
        ContentServer.stop();
    }
}
