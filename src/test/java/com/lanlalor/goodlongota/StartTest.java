/*
 * Launches the main activity under Robolectric with native drawing and waits for the home list to
 * fill from the stub server. It then checks that the home and me tabs are visible. Next it
 * measures and lays out the whole window at 480 by 800, prints every text it shows and requires
 * the short name of store item "1" among them. Last it draws that same view into a bitmap written
 * to target/start.png.
 */
package com.lanlalor.goodlongota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.lanlalor.goodlongota.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: the launcher activity comes up with its tab bar and loads the home tab from the server replacement.
 * README's start command runs this test alone: it prints the texts shown and saves target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestCase {

    @Test
    public void launcherShowsTabsAndHomeFromServer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View homeList = activity.findViewById(R.id.home_recyclerview);
        // Both parts must hold together: the activity's connect count back at zero and the home
        // list holding more than one item.
        waitFor(() -> activity.exchangeBase.getConnectCount() == 0
                && ((android.support.v7.widget.RecyclerView) homeList).getAdapter().getItemCount() > 1);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_home_rl).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_me_rl).getVisibility());

        View root = activity.getWindow().getDecorView();
        // Measuring with EXACTLY specs and then laying out gives every view a size, so the texts
        // read below and the drawing both come from this 480x800 pass. The bitmap uses the same
        // size, so the drawing is not cropped.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        List<String> texts = texts(root);
        System.out.println("Home tab shows: " + texts);
        assertTrue(texts.contains(server.store().recuperate("1").shortName));

        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The try-with-resources closes the file even if compress throws, so target/start.png is
        // not left open.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
