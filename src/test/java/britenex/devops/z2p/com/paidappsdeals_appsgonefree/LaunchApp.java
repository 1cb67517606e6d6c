/*
 * Brings the app up as a user would: launch() starts the splash through start(), then keeps
 * calling idle() until the splash asks for another activity, starts that one and waits until its
 * results counter has text. idle() both sleeps and advances the main looper by the same time, so
 * work off the main thread and callbacks posted to the main looper both move forward. Rows are
 * printed by having the adapter create and bind each position itself, and screenshot() draws
 * whatever the decor view shows at that moment.
 */
package britenex.devops.z2p.com.paidappsdeals_appsgonefree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with Robolectric as the Android host: it launches the manifest's launcher
 * activity, starts each activity that the app asks for, prints what the list screen shows and
 * writes a PNG of each screen under target/. Run by the README's start command, not by mvn test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the package manager, so whichever activity the manifest
        // marks as launcher is the first screen.
        Activity splash = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        screenshot(splash, "splash");

        Intent next = null;
        // Polls for up to 10 s in 50 ms steps and stops as soon as the splash has asked for an
        // activity.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            idle(50);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // On timeout the run ends here without failing, after the splash screenshot was already
        // written.
        if (next == null) {
            System.out.println("The splash screen opened nothing (no network, or the old app's dialog).");
            return;
        }
        Activity list = start(next);
        TextView number = list.findViewById(R.id.resultsnumber);
        // Waits up to 20 s for the counter text; the list sets it even when the feed answers with
        // an error, as ListTest's 404 case shows, so an empty text means no answer yet.
        for (long end = System.currentTimeMillis() + 20000; number.getText().length() == 0 && System.currentTimeMillis() < end; ) {
            idle(50);
        }
        // Adds about 1 s of both real and looper time.
        for (int i = 0; i < 20; i++) {
            idle(50); // lets Picasso deliver the icons
        }
        System.out.println(number.getText());
        RecyclerView recyclerView = list.findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Binding each position directly reaches every item, not only those a laid-out
        // RecyclerView would show on screen.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View row = holder.itemView;
            // A row without an app name view is printed as an ad row.
            if (row.findViewById(R.id.appname) == null) {
                System.out.println(i + ": [ad]");
                continue;
            }
            System.out.println(i + ": " + text(row, R.id.appname) + " | " + text(row, R.id.devlopper) + " | "
                    + text(row, R.id.downloads) + " downloads | rating " + text(row, R.id.rating) + " | "
                    + text(row, R.id.time_left) + " left | " + text(row, R.id.install));
        }
        screenshot(list, "list");
    }

    private static Activity start(Intent intent) throws Exception {
        // The intent must name an explicit component, or getComponent() is null and this throws; a
        // class that is not an Activity fails in asSubclass.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Starting " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle(long millis) throws InterruptedException {
        // Sleeping first gives other threads real time, then the looper catches up by the same
        // amount, keeping both clocks in step.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static CharSequence text(View row, int id) {
        // Assumes the id is a TextView in this row; an absent view throws NullPointerException.
        return ((TextView) row.findViewById(id)).getText();
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, which follows the w411dp-h891dp screen
        // set in @Config.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/" + name + ".png");
    }
}
