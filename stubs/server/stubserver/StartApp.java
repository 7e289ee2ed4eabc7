// The start command (README "Start"): MainActivity under Robolectric against the stub server; prints the
// home screen's texts and saves it as target/home.png. Not a *Test, so the default test run skips it.
package stubserver;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belvolia.mental.AppTest;
import com.belvolia.mental.MainActivity;
import com.belvolia.mental.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        System.out.println("stub server: " + System.getProperty("api.base"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = activity.findViewById(R.id.listView);
        // the home screen's three replies: banner, category grid, gauge rows
        waitFor(() -> activity.findViewById(R.id.banner).getVisibility() == View.VISIBLE
                && ((android.view.ViewGroup) activity.findViewById(R.id.category)).getChildCount() > 0
                && ((com.xy.pullrefresh.PullToRefreshListView) list).getRefreshableView().getCount() > 1);
        waitForReplies();
        // and the images Glide loads from the stub (the banner's first page)
        android.widget.ImageView page = (android.widget.ImageView) ((android.view.ViewGroup) ((android.view.ViewGroup) activity.findViewById(R.id.banner)).getChildAt(0)).getChildAt(0);
        waitFor(() -> page.getDrawable() != null);
        View root = activity.getWindow().getDecorView();
        System.out.println("screen texts: " + texts(root));

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("screen saved: " + png.getAbsolutePath());
    }
}
