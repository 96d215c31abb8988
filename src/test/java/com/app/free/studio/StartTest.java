/*
 * Builds whichever activity the launcher intent names, prints each list row's title and value, and
 * saves the window as a 480x800 PNG. It then starts KeyguardService in preview mode, takes the
 * last view added to the window manager as the lock window, prints its visible texts and saves it
 * too.
 */
package com.app.free.studio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.KeyguardService;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The README's start command: opens the launcher, then previews the lock screen, and saves a picture of each. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the launcher intent by reflection, so this works whichever activity
        // the manifest marks as the launcher.
        Activity settings = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ListView list = (ListView) settings.findViewById(R.id.list);
        System.out.println("Settings: " + ((TextView) settings.findViewById(R.id.title)).getText());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SettingsItemAdapter.ListItem item = (SettingsItemAdapter.ListItem) list.getAdapter().getItem(i);
            View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.textValue)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.item_value)).getText());
        }
        // Fails the run if the list has 10 rows or fewer.
        assertTrue(list.getAdapter().getCount() > 10);
        save(settings.getWindow().getDecorView(), "target/settings.png");

        // Creates the service and delivers one start with flags 0 and start id 1; extra_preview is
        // the only extra it gets.
        Robolectric.buildService(KeyguardService.class, new Intent().putExtra("extra_preview", true))
                .create().startCommand(0, 1);
        List<View> windows = TestSupport.windows();
        View lock = windows.get(windows.size() - 1);
        System.out.println("Lock window:");
        print(lock, "  ");
        save(lock, "target/lock.png");
    }

    private static void print(View v, String indent) {
        // Walks the tree depth-first and prints every visible, non-empty text at one fixed indent.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0)
            System.out.println(indent + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent);
    }

    private static void save(View v, String file) throws Exception {
        // Measures and lays the view out at exactly 480x800 before drawing, because a detached
        // window may have no size yet.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // The stream is closed even if compress fails; a missing target folder makes the
        // constructor throw, and PNG ignores the quality value.
        try (FileOutputStream o = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
