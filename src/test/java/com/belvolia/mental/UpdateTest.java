/*
 * Walks the upgrade path that starts from the update dialog's right button. tapUpgrade sets
 * whether the package manager allows installs, starts MainActivity and taps the button. With
 * installs allowed, the test runs the main looper one task at a time to record the download
 * dialog's progress, until UpdateHelper calls System.exit, which ExitGuard turns into a
 * SecurityException. Without permission it checks the permission request, and then a download from
 * a missing URL, started directly through UpdateHelper, which ends in an error dialog.
 */
package com.belvolia.mental;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvolia.mental.util.UpdateHelper;
import com.belvolia.mental.view.DialogFactory;
import com.belvolia.mental.view.DialogFileDown;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update dialog's "立刻升级" → install permission → APK download with progress → installer. */
public class UpdateTest extends AppTest {

    /** Starts MainActivity and taps "立刻升级" on the update dialog the stub's 1.1.0 brings up. */
    private MainActivity tapUpgrade(boolean installAllowed) {
        // The install flag must be set before the dialog is tapped, since it decides between
        // downloading and asking for permission.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(installAllowed);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the update dialog itself, picked out by its type and its "立刻升级" text, not just
        // any dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogFactory
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("立刻升级"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        return activity;
    }

    /** Keeps UpdateHelper's System.exit(0) from ending the test JVM: it throws instead, only while installed. */
    private static final class ExitGuard extends SecurityManager {
        /**
         * Turns the exit into an exception that unwinds out of the looper task calling it.
         */
        @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        /**
         * Every other permission check passes, so only exiting is stopped while the guard is
         * installed.
         */
        @Override public void checkPermission(Permission perm) { }
        @Override public void checkPermission(Permission perm, Object context) { }
    }

    @Test
    public void upgradeDownloadsApkAndStartsInstaller() throws Exception {
        // The downloaded APK is expected in the app's cache directory under this name.
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "xyblock.apk");
        MainActivity activity = tapUpgrade(true);
        Dialog down = ShadowDialog.getLatestDialog();
        assertTrue(down instanceof DialogFileDown);
        assertTrue(texts(down.getWindow().getDecorView()).containsAll(List.of("1.1.0", "修复已知问题，优化答题体验")));
        ProgressBar bar = down.findViewById(R.id.progressbar);
        List<Integer> progress = new ArrayList<>();
        String exit = null;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Installed only around the loop and removed in finally, so exits outside this window
        // behave normally.
        System.setSecurityManager(new ExitGuard());
        try {
            long end = System.currentTimeMillis() + 10000;
            // A progress value is read after every task; the loop ends on the exit exception or
            // after 10 seconds, leaving exit null in that case.
            while (System.currentTimeMillis() < end) {   // one posted callback at a time, to see each step
                if (main.isIdle()) Thread.sleep(5);
                else {
                    main.runOneTask();
                    progress.add(bar.getProgress());
                }
            }
        } catch (SecurityException e) {
            // The message carries the exit status, expected to be 0.
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals("exit 0", exit);
        // The recorded values must begin at 0, end at 100, pass through at least one value in
        // between and never go down, since a sorted copy must equal them.
        assertTrue(progress.toString(), progress.size() > 3 && progress.get(0) == 0 && progress.get(progress.size() - 1) == 100
                && progress.stream().anyMatch(p -> p > 0 && p < 100) && progress.stream().sorted().toList().equals(progress));
        // The size label shows the 65536-byte file as 64KB.
        assertEquals("64KB", ((TextView) down.findViewById(R.id.tv_size)).getText().toString());
        assertEquals(64 * 1024, apk.length());
        // No .tmp file may remain once the download has finished.
        assertFalse(new File(apk.getPath() + ".tmp").exists());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed to the installer through a FileProvider content URI for the cache
        // path, not as a file URI.
        assertEquals("content://com.belvolia.mental.fileprovider/cache/xyblock.apk", install.getData().toString());
        assertFalse(down.isShowing());
        waitForToast("正在安装程序");
    }

    @Test
    public void upgradeWithoutInstallPermissionAsksAndFailedDownloadSaysSo() {
        MainActivity activity = tapUpgrade(false);
        waitForToast("升级需要“安装未知应用”的许可,请打开权限后重试");
        // Only the install-packages permission is requested, with request code 10010.
        assertArrayEquals(new String[]{"android.permission.REQUEST_INSTALL_PACKAGES"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(10010, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Robolectric records the permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // The update goes straight through UpdateHelper with a URL the stub does not serve, under
        // the stub's base URL from "api.base".
        new UpdateHelper(activity).update(System.getProperty("api.base") + "missing.apk", "1.1.0", "x");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogFactory && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("升级出现错误，下载失败"));
        // A failed download must not start the installer.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
