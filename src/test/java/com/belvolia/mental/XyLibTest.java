/*
 * Calls each helper of the bundled library once under Robolectric and checks its visible effect:
 * stored and removed cache entries, a download written through a .tmp file, socket pings and
 * reconnects, timer ticks on the main looper, span and resource lookups, snackbar, toast and
 * permission handling, storage sizes, view drawing maths and observer dispatch. Most tests build
 * their own input, such as a local server socket, a throwing stream or registered file-system
 * stats. The two nested BaseView subclasses call the same protected helpers on two copies of that
 * class and must give identical arrays.
 */
package com.belvolia.mental;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.widget.TextView;

import com.xy.exception.CustomException;
import com.xy.lib.app.NotificationCenter;
import com.xy.lib.app.PermissionHelper;
import com.xy.lib.app.ResUtils;
import com.xy.lib.common.DataHolder;
import com.xy.lib.common.FileCacheHelper;
import com.xy.lib.common.HtmlUtils;
import com.xy.lib.common.IoUtils;
import com.xy.lib.common.SnackbarHelper;
import com.xy.lib.common.ToastFactory;
import com.xy.lib.common.ltTimer;
import com.xy.lib.hz.PingClient;
import com.xy.lib.net.HttpFileDownloader;
import com.xy.lib.phone.DeviceDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The helper library's own calls, each once, on input the test makes. */
public class XyLibTest extends AppTest {

    private static String base() {
        // Read from the api.base system property; every URL below is that value with a path
        // appended.
        return System.getProperty("api.base");
    }

    @Test
    public void fileCacheAndDataHolderKeepWhatIsSet() throws Exception {
        FileCacheHelper cache = FileCacheHelper.Instance();
        cache.setData(new ArrayList<>(Arrays.asList("a", "b")), "xy_list");
        // The cached list comes back equal to what was stored.
        assertEquals(Arrays.asList("a", "b"), cache.<String>getData("xy_list"));
        cache.removeCache("xy_list");
        assertNull(cache.getData("xy_list"));
        // Counts this process's open descriptors through the Linux /proc directory; forty writes
        // may add fewer than twenty, so each write has to release its file.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 40; i++) cache.setData(new ArrayList<>(Arrays.asList("a")), "xy_list");
        assertTrue("file descriptors left open", new File("/proc/self/fd").list().length < open + 20);

        DataHolder holder = DataHolder.getInstance();
        Object value = new Object();
        holder.setData("k", value);
        // The holder hands back the same instance that was set.
        assertSame(value, holder.getData("k"));
        holder.remove("k");
        assertNull(holder.getData("k"));
    }

    @Test
    public void httpFileDownloaderSavesThroughTmpAndReadsText() {
        File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/app.apk");
        List<Integer> sizes = new ArrayList<>();
        String[] completed = new String[1];
        // Every progress report must give fileSize 65536, and the recorded finished counts let the
        // checks below see the first and last report.
        String error = new HttpFileDownloader(base() + "apk/app-1.1.0.apk", target.getPath(), new HttpFileDownloader.DownloadSizeListener() {
            @Override public void CompleteSize(int finished, int fileSize) {
                assertEquals(65536, fileSize);
                sizes.add(finished);
            }
            @Override public void Completed(String path) { completed[0] = path; }
        }).down();
        assertNull(error);
        assertEquals(65536, target.length());
        // The download is written to a .tmp sibling first, which must be gone once the target is
        // complete.
        assertFalse(new File(target.getPath() + ".tmp").exists());
        assertEquals(target.getPath(), completed[0]);
        assertEquals(65536, (int) sizes.get(sizes.size() - 1));
        // The first report comes after at most 1024 bytes, so progress arrives in small steps.
        assertTrue(sizes.get(0) > 0 && sizes.get(0) <= 1024);

        // With a null path and listener the downloader still fetches text; the reply for 1.0.0
        // must carry isLatest Y and mention 1.1.0.
        String json = new HttpFileDownloader(base() + "psych/ProjConfigsController/checkAndroidVersion?versionName=1.0.0", null, null)
                .downloadAsString();
        assertTrue(json, json.contains("\"isLatest\":\"Y\"") && json.contains("1.1.0"));
        // the error path: a missing file gives the message and leaves nothing behind
        File missing = new File(target.getParent(), "none.apk");
        // down returns null on success and a message starting with 下载失败： on failure.
        assertTrue(new HttpFileDownloader(base() + "none.apk", missing.getPath(), null).down().startsWith("下载失败："));
        assertFalse(missing.exists());
    }

    @Test
    public void pingClientReportsDelayAndQuitsOnQuitClient() throws Exception {
        // Both threads add to these lists, hence the synchronized wrappers.
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        Thread[] client = new Thread[1];
        // Binds port 22221 on loopback with a backlog of one, which the client connects to; the
        // test fails if the port is taken.
        try (ServerSocket server = new ServerSocket(22221, 1, InetAddress.getByName("127.0.0.1"))) {
            // The server side: answer the first connection, read two pings, end its output, then
            // accept the reconnect, read one ping and send QuitClient.
            Thread echo = new Thread(() -> {
                try (Socket first = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(first.getInputStream(), UTF_8));
                    first.getOutputStream().write("PingClient\n".getBytes(UTF_8));   // echo
                    received.add(in.readLine());
                    received.add(in.readLine());
                    first.shutdownOutput();                       // the server ends the stream: the client reconnects
                    client[0].interrupt();                        // cuts its 5 s pause short
                    try (Socket s = server.accept()) {
                        // The old socket is read with a 2 s limit, so a client that kept it open
                        // shows up as a timeout in received instead of hanging.
                        first.setSoTimeout(2000);
                        received.add(String.valueOf(first.getInputStream().read()));   // -1: the old socket is closed
                        in = new BufferedReader(new InputStreamReader(s.getInputStream(), UTF_8));
                        OutputStream out = s.getOutputStream();
                        received.add(in.readLine());
                        // QuitClient goes out without a newline, and the client must still act on
                        // it and close.
                        out.write("QuitClient".getBytes(UTF_8));
                        out.flush();
                        received.add(String.valueOf(in.read()));      // -1 once the client closes
                    }
                } catch (IOException e) {
                    received.add(e.toString());
                }
            });
            echo.start();
            List<Integer> delays = Collections.synchronizedList(new ArrayList<>());
            // The callback runs on the client thread, so the interrupt below lands on that thread.
            client[0] = new Thread(new PingClient(delay -> {
                delays.add(delay);
                if (delay >= 0) Thread.currentThread().interrupt();   // cuts the 5 s pause short
            }, "127.0.0.1"));
            client[0].start();
            // Bounded joins keep a client that never quits from hanging the test; isAlive then
            // reports it.
            client[0].join(15000);
            echo.join(5000);
            assertFalse("still pinging", client[0].isAlive());
            assertEquals(Arrays.asList("PingClient", "PingClient", "-1", "PingClient", "-1"), received);
            // One -1 and then a non-negative delay per connection, over two connections, gives
            // four reports.
            assertEquals(4, delays.size());
            assertEquals(Arrays.asList(-1, -1), Arrays.asList(delays.get(0), delays.get(2)));
            assertTrue(delays.toString(), delays.get(1) >= 0 && delays.get(3) >= 0);
        }
    }

    @Test
    public void ltTimerTicksEveryPeriodUntilStopped() {
        List<Long> ticks = new ArrayList<>();
        ltTimer timer = new ltTimer();
        long start = SystemClock.uptimeMillis();
        // First tick after 100 ms, then every 1000 ms: 100, 1100 and 2100 fall within 2200 ms and
        // the next is queued at start + 3100.
        timer.startTimer(t -> ticks.add(SystemClock.uptimeMillis() - start), 100, 1000);
        ShadowLooper.idleMainLooper(2200, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList(100L, 1100L, 2100L), ticks);
        assertEquals(start + 3100, shadowOf(android.os.Looper.getMainLooper()).getLastScheduledTaskTime().toMillis());
        // After stopTimer no queued tick fires, even well past 3100.
        timer.stopTimer();
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(3, ticks.size());
    }

    @Test
    public void ioUtilsWritesAndWrapsFailure() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With true the stream is closed even when the write fails, as closed[0] shows, and the
        // IOException comes back as the cause of a CustomException.
        IoUtils.write(out, false, "abc".getBytes(UTF_8));
        assertEquals("abc", out.toString("UTF-8"));
        boolean[] closed = new boolean[1];
        OutputStream broken = new OutputStream() {
            @Override public void write(int b) throws IOException { throw new IOException("disk full"); }
            @Override public void close() { closed[0] = true; }
        };
        try {
            IoUtils.write(broken, true, new byte[]{1});
            fail();
        } catch (CustomException e) {
            assertEquals("disk full", e.getCause().getMessage());
        }
        assertTrue(closed[0]);
    }

    @Test
    public void htmlAndResUtils() {
        // Tags are dropped and entities decoded.
        assertEquals("a & b", HtmlUtils.getStringFormHtml("<b>a</b> &amp; b"));
        Spanned colored = HtmlUtils.getSpannedFormHtml(HtmlUtils.getHtmlColorString(android.R.color.holo_red_light, "x")
                + HtmlUtils.getHtmlUnderLineString("y"));
        assertEquals("xy", colored.toString());
        // holo_red_light resolves to 0xffff4444, the same colour ResUtils prints as #FF4444 below.
        assertEquals(0xffff4444, colored.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(1, colored.getSpans(1, 2, UnderlineSpan.class).length);
        ImageSpan img = HtmlUtils.getImageSpannedFormHtml(HtmlUtils.getHtmlImageString(R.drawable.icon_tip) + "z")
                .getSpans(0, 1, ImageSpan.class)[0];
        // The image span's drawable must already have non-empty bounds.
        assertTrue(img.getDrawable().getBounds().width() > 0);

        assertEquals("#FF4444", ResUtils.getColorStrByRes(android.R.color.holo_red_light));
        assertEquals(0xff6b9a90, ResUtils.getColor("#6b9a90"));
        assertEquals("发现新版本1.1.0\n说明", ResUtils.getString(R.string.upgrade_hint, "1.1.0", "说明"));
        assertEquals("mental", ResUtils.getString(R.string.app_name));
        assertEquals(48, ResUtils.getDimens(android.R.dimen.app_icon_size));
        // An id with no resource gives 0 rather than an exception.
        assertEquals(0, ResUtils.getDimens(0x7f7fffff));
        assertEquals(R.drawable.icon_tip, ResUtils.getResourceId("icon_tip", ResUtils.DRAWABLE));
        // A missing name falls back to the given default.
        assertEquals(R.drawable.fh, ResUtils.getResourceId("no_such", ResUtils.DRAWABLE, R.drawable.fh));
        assertTrue(ResUtils.getDrawable(R.drawable.icon_tip).getIntrinsicWidth() > 0);
    }

    @Test
    public void snackbarToastAndPermissionsOnAnActivity() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SnackbarHelper.make(activity.findViewById(android.R.id.content), "已保存").messageCenter().show();
        // The snackbar's text view is polled for rather than looked up at once.
        waitFor(() -> activity.findViewById(com.xy.lib.R.id.snackbar_text) != null);
        TextView message = activity.findViewById(com.xy.lib.R.id.snackbar_text);
        assertEquals("已保存", message.getText().toString());
        // After messageCenter the text's gravity includes CENTER.
        assertEquals(Gravity.CENTER, message.getGravity() & Gravity.CENTER);

        ToastFactory toasts = new ToastFactory(activity);
        toasts.show("第一条");
        // String ids are resolved from resources before showing.
        assertEquals("第一条", ShadowToast.getTextOfLatestToast());
        toasts.show(R.string.app_name);
        assertEquals("mental", ShadowToast.getTextOfLatestToast());

        PermissionHelper permissions = new PermissionHelper(activity);
        List<Boolean> answers = new ArrayList<>();
        // Without the grant the first call requests CAMERA and reports false; after granting, the
        // second reports true, giving false then true.
        permissions.camera(answers::add);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        permissions.camera(answers::add);
        assertEquals(Arrays.asList(false, true), answers);
        // isGranted and the static isHavePermission agree on a granted permission, and an
        // ungranted one is false.
        assertTrue(permissions.isGranted(Manifest.permission.CAMERA) && PermissionHelper.isHavePermission(Manifest.permission.CAMERA));
        assertFalse(PermissionHelper.isHavePermission(Manifest.permission.READ_CONTACTS));

        activity.finish();
        // Once the activity is finishing the factory shows nothing, so the latest toast is still
        // mental.
        toasts.show("结束后");
        assertEquals("mental", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceDetailMultipliesBlocksInLong() {
        File ext = Environment.getExternalStorageDirectory();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 1,000,000 total, 400,000 free and 300,000 available blocks; the expected sizes
        // use 4096-byte blocks in long arithmetic, since 4096 × 1,000,000 already overflows an
        // int.
        ShadowStatFs.registerStats(ext, 1_000_000, 400_000, 300_000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 600_000, 500_000);
        DeviceDetail device = new DeviceDetail();
        assertEquals(4096L * 1_000_000, device.getExternalTotalSize());
        assertEquals(4096L * 300_000, device.getExternalAvailableSize());
        assertEquals(4096L * 2_000_000, device.getSysTotalSize());
        assertEquals(4096L * 500_000, device.getSysAvailableSize());
        // With external storage removed its sizes fall to 0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(0, device.getExternalTotalSize());
    }

    /** Both BaseView copies expose the same drawing helpers. */
    public static class LibView extends com.xy.lib.view.BaseView {
        public LibView(Context c) { super(c); }
        /**
         * Collects each helper's result in a fixed order so the two classes can be compared
         * element by element.
         */
        Object[] helpers(Paint p, GradientDrawable d) {
            return new Object[]{dip2px(3), sp2px(10), getFontY(100, p), getFontX("abc", p, 100), getFontX("abc", p, 0),
                    new Rect(setImageBounds(d, 50, 50, 40, 0).getBounds()), new Rect(setImageBounds(d, 50, 50, 0, 10).getBounds()),
                    new Rect(setImageBounds(d, 50, 50, 8, 6).getBounds())};
        }
        /**
         * Only this copy is checked for drawText, through a canvas that records where text lands.
         */
        void draw(Canvas c, Paint p) { drawText("abc", c, p, 100, 100); }
    }

    public static class CoreView extends com.xy.Base.BaseView {
        public CoreView(Context c) { super(c); }
        Object[] helpers(Paint p, GradientDrawable d) {
            return new Object[]{dip2px(3), sp2px(10), getFontY(100, p), getFontX("abc", p, 100), getFontX("abc", p, 0),
                    new Rect(setImageBounds(d, 50, 50, 40, 0).getBounds()), new Rect(setImageBounds(d, 50, 50, 0, 10).getBounds()),
                    new Rect(setImageBounds(d, 50, 50, 8, 6).getBounds())};
        }
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void baseViewDrawingHelpers() {
        Context context = RuntimeEnvironment.getApplication();
        Paint p = new Paint();
        p.setTextSize(20);
        Paint.FontMetrics fm = p.getFontMetrics();
        GradientDrawable d = new GradientDrawable();
        // The 200 × 100 drawable's 2:1 ratio is kept: width 40 with height 0 yields 40 × 20
        // centred on 50,50, i.e. Rect(30,40,70,60); height 10 alone gives 20 × 10; both 8 and 6
        // are taken as given.
        d.setSize(200, 100);
        // At hdpi the density is 1.5, so 3 dp is 4.5 and comes back as 5, and 10 sp is 15;
        // getFontY centres text vertically on 100 and getFontX horizontally on 100, while an x of
        // 0 gives 0.
        Object[] expected = {5, 15, (int) (100 - (fm.ascent + fm.descent) / 2), 100 - p.measureText("abc") / 2, 0f,
                new Rect(30, 40, 70, 60), new Rect(40, 45, 60, 55), new Rect(46, 47, 54, 53)};
        assertArrayEquals(expected, new LibView(context).helpers(p, d));
        assertArrayEquals(expected, new CoreView(context).helpers(p, d));
        float[] drawn = new float[2];
        // The canvas records drawText's coordinates instead of drawing, so they can be compared
        // with the helper results.
        new LibView(context).draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String text, float x, float y, Paint paint) { drawn[0] = x; drawn[1] = y; }
        }, p);
        assertArrayEquals(new float[]{(float) expected[3], (int) expected[2]}, drawn, 0f);
    }

    /**
     * Public one-argument methods that the notification center is given by name.
     */
    public static class Observer {
        final List<String> got = new ArrayList<>();
        public void onHello(Object o) { got.add("hello:" + o); }
        public void onHi(Object o) { got.add("hi:" + o); }
    }

    @Test
    public void notificationCenterAddSendRemove() {
        NotificationCenter center = new NotificationCenter();
        Observer a = new Observer();
        Observer b = new Observer();
        center.addObserver(a, "greet", "onHello");
        center.addObserver(b, "greet", "onHello");
        center.addObserver(a, "greet", "onHi");          // same observer again: only its method changes
        center.sendNotification("greet", 1);
        // a now receives only through onHi, and b through onHello.
        assertEquals(Arrays.asList("hi:1"), a.got);
        assertEquals(Arrays.asList("hello:1"), b.got);
        // Removing a from greet stops it there; removing b from everything then silences greet,
        // and other has no observers at all.
        center.removeObserver(a, "greet");
        center.sendNotification("greet", 2);
        center.removeObserver(b);
        center.sendNotification("greet", 3);
        center.sendNotification("other", 4);
        assertEquals(Arrays.asList("hi:1"), a.got);
        assertEquals(Arrays.asList("hello:1", "hello:2"), b.got);

        center.addObserver(a, "first", "onHello");
        center.addObserver(a, "second", "onHi");
        // The one-argument removeObserver drops a from every name it was added under.
        center.removeObserver(a);
        center.sendNotification("first", 5);
        center.sendNotification("second", 6);
        assertEquals(Arrays.asList("hi:1"), a.got);
    }
}
