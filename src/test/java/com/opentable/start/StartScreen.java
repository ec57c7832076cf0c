/*
 * Runs the app as a device would under Robolectric, with the StubServer up. It builds the launcher
 * activity, or the manifest activity that the uri system property resolves to. It then builds each
 * activity started along the way, breadth first in start order, until none are left or ten are
 * open. Each activity not finishing has its visible texts printed and its decor view drawn to a
 * PNG under target/screens. The server is stopped even when a step throws.
 */
package com.opentable.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import stubserver.StubServer;

/**
 * Starts the app as Android would, with the server stand-in up: the launcher activity (or the one a
 * deep-link URI resolves to through the manifest), then each activity it starts in turn. Every screen
 * left open is printed (its texts) and drawn to target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.start(app);
        try {
            // An unset property defaults to empty; both that and a value beginning with ${ fall
            // back to the launcher intent.
            String uri = System.getProperty("uri", "");
            Intent intent;
            if (uri.isEmpty() || uri.startsWith("${")) {
                intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            } else {
                // setPackage limits resolution to this app's manifest; the first match becomes the
                // explicit component, because buildActivity needs a class.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.getPackageName());
                List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
                if (found.isEmpty()) {
                    throw new IllegalArgumentException("no activity of the manifest handles " + uri);
                }
                intent.setClassName(app, found.get(0).activityInfo.name);
            }
            List<Activity> open = new ArrayList<>();
            Deque<Intent> started = new ArrayDeque<>();
            started.add(intent);
            // The cap of ten ends a chain of activities that keeps starting others.
            while (!started.isEmpty() && open.size() < 10) {
                Intent next = started.poll();
                // The intent must name a component, and that class must extend Activity; otherwise
                // this line throws.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                open.add(Robolectric.buildActivity(cls, next).setup().get());
                // Idling runs work the activity posted, including server answers and starts of
                // further activities.
                shadowOf(Looper.getMainLooper()).idle();
                // Robolectric hands back the last started first; they are started in their own order
                Deque<Intent> batch = new ArrayDeque<>();
                for (Intent more; (more = shadowOf(app).getNextStartedActivity()) != null; ) {
                    batch.push(more);
                }
                // Appended behind intents still waiting, so activities are built level by level.
                started.addAll(batch);
            }
            for (Activity activity : open) {
                // Finishing activities are skipped, since they leave no screen open.
                if (!activity.isFinishing()) {
                    show(activity);
                }
            }
        } finally {
            StubServer.stop();
        }
    }

    private void show(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        printTexts(decor);
        // The bitmap takes the decor's laid-out size; under w360dp-h640dp-xhdpi that is about 720
        // by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screens", activity.getClass().getSimpleName() + ".png");
        // The folder is created first, because opening the stream fails if it does not exist.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("-> " + out.getAbsolutePath());
    }

    private void printTexts(View view) {
        // A hidden view stops the walk, so nothing below it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
