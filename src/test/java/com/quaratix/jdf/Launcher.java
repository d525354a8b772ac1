/*
 * Boots the app once under Robolectric and reports what its first screen shows. main hands the
 * nested Start test to JUnit, prints each failure's trace and exits with 0 only when the test
 * passed, so a build step that runs it fails along with the test.
 */
package com.quaratix.jdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The start: runs the backend stand-in, then MainActivity under Robolectric pointed at it, lets
 * the splash pass to the home screen, prints the title and the menu shown, and saves a screenshot
 * to target/screen.png. Not a test; run by `mvn test-compile exec:exec@start`.
 */
public class Launcher {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes drawing the decor view into the bitmap produce real pixels for
     * the PNG.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Start extends AppTestBase {
        @Test
        public void start() throws Exception {
            startApp();
            System.out.println("Server: " + server().url());
            System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.tbMainToolbar)).getTitle());
            RecyclerView menu = (RecyclerView) activity.findViewById(R.id.rvHomeMenu);
            List<String> items = texts(menu);
            // Rows can yield empty strings, and these are dropped so only labels are printed; this
            // needs texts to return a modifiable list.
            items.removeIf(String::isEmpty);
            System.out.println("Menu: " + items);
            View decor = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, and createBitmap throws if either
            // side is zero.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screen.png");
        }
    }
}
