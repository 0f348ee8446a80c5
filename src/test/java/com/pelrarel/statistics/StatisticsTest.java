/*
 * Robolectric tests of the statistics reporting and of the update offer, run against the stub
 * server in Servers. setUp resets the Statistics singleton and its stored queue through reflection
 * before every test. reported() then reads back only the server's reports for this test's device
 * id, and waitFor polls while running the main looper. The update tests go through offeredUpdate,
 * which opens the login screen under a prepared environment, and through signed, which sets the
 * package signatures the installer check compares.
 */
package com.pelrarel.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.pelrarel.statistics.common.Common;
import com.rentarex.client.ActivityLogin;
import com.rentarex.client.net.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import stub.Servers;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * nanoTime makes the id differ per test, so reports left on the shared server by other tests
     * are never counted and the server has not registered this device.
     */
    private final String uid = "device-" + System.nanoTime();

    /**
     * Each test is a new process on a new device: a fresh instance with an empty queue, a device id the
     * server has not seen. An instance Qishi made before the id was set first saves its boot report.
     */
    @Before
    public void setUp() throws Exception {
        // The server must run before anything is sent.
        Servers.start();
        Field instance = Statistics.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            Field queue = StatisticsImp.class.getDeclaredField("mMessageManager");
            queue.setAccessible(true);
            CountDownLatch saved = new CountDownLatch(1);
            // The looper handles posts in order, so once this latch opens, all work queued earlier
            // on that thread has run, including the save of the boot report. If the queue were
            // cleared first, that save could write it back.
            new Handler(((MessageManager) queue.get(instance.get(null))).getLooper()).post(saved::countDown);
            saved.await();
        }
        // commit writes synchronously, so the next instance loads an empty queue.
        app.getSharedPreferences("statistics_queue", Context.MODE_PRIVATE).edit().clear().commit();
        instance.set(null, null);
        // reported() filters by this value, so the uid the app sends is expected to come from
        // ANDROID_ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, uid);
    }

    /**
     * Makes up to seconds × 20 passes of 50 ms and runs due main-looper work on each pass. For
     * example, 45 gives 900 passes, about 45 s plus the work itself. The final assert fails the
     * test if the condition never held.
     */
    private static void waitFor(Callable<Boolean> done, int seconds) throws Exception {
        for (int i = 0; i < seconds * 20 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Collects the key's values, in the server's order, from the reports carrying this uid.
     * Reports without the key are skipped.
     */
    private List<String> reported(String key) throws Exception {
        List<String> values = new ArrayList<>();
        JSONArray reports = Servers.reports();
        for (int i = 0; i < reports.length(); i++) {
            JSONObject r = reports.getJSONObject(i);
            if (uid.equals(r.optString("uid")) && r.has(key)) values.add(r.getString(key));
        }
        return values;
    }

    /** The first report meets 401, the device registers and the queue is sent again in its order. */
    @Test
    public void reportsReachTheServerInOrderAfterRegistering() throws Exception {
        Statistics.init(app);
        Statistics.event("open_paper", "p1");
        Statistics.feedback("nice");
        // The wait ends once a report with msg has arrived; the assertions below expect it after
        // both events.
        waitFor(() -> reported("msg").size() == 1, 45);
        // init queues a boot event first, so three reports are expected: two events and then the
        // feedback.
        assertEquals(List.of("event", "event", "feedback"), reported("kind"));
        assertEquals(List.of("__boot__", "open_paper"), reported("event"));
        // Only the two events' comments are compared; the boot event's comment is empty.
        assertEquals(List.of("", "p1"), reported("comment").subList(0, 2));
    }

    /** On a device that registered before. */
    @Test
    public void crashIsReportedThenHandedOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // The earlier default handler is put back at the end.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        // Registering the uid directly means the crash report does not meet a 401.
        HttpRequest registered = new HttpRequest(app, Common.API_URL_REGISTER, HttpRequest.HTTP_METHOD_POST);
        registered.addStringParm("uid", uid);
        registered.excute();
        Statistics.init(app, false);
        Statistics.onError();
        // An uncaught exception is dispatched on the dying thread before it ends, so join returns
        // only after every handler has run.
        Thread crashing = new Thread(() -> { throw new IllegalStateException("boom"); });
        crashing.start();
        crashing.join();
        waitFor(() -> reported("stacktrace").size() == 1, 10);
        assertTrue(reported("stacktrace").get(0).contains("IllegalStateException: boom"));
        // The handler that was installed before onError still receives the same exception.
        assertEquals("boom", handedOn.get(0).getMessage());
        Thread.setDefaultUncaughtExceptionHandler(before);
    }

    /**
     * The sender reads the head while the handler thread saves a queue grown past 500, which drops
     * it: the sender finds no message instead of failing.
     */
    @Test
    public void senderFindsNoMessageWhenAnOverfullQueueIsDropped() throws Exception {
        MessageManager queue = new MessageManager(app);
        Field messages = MessageManager.class.getDeclaredField("mMessages");
        Field lock = MessageManager.class.getDeclaredField("lock");
        Method save = MessageManager.class.getDeclaredMethod("saveToStorage");
        messages.setAccessible(true);
        lock.setAccessible(true);
        save.setAccessible(true);
        // Awaiting a post to the manager's looper makes sure the work queued at construction has
        // finished before the list is filled.
        CountDownLatch loaded = new CountDownLatch(1);
        new Handler(queue.getLooper()).post(loaded::countDown);
        loaded.await();
        // 501 entries is one past the 500 at which saving drops the queue.
        for (int i = 0; i < 501; i++) {
            ((List<MessageManager.Message>) messages.get(queue)).add(new MessageManager.Message(new JSONObject(), Common.API_URL_EVENT));
        }
        // The placeholder differs from null, so assertNull proves that getMessage ran and returned
        // null rather than throwing or never finishing.
        Object[] head = { "none yet" };
        Thread sender = new Thread(() -> {
            try { head[0] = queue.getMessage(); } catch (RuntimeException e) { head[0] = e; }
        });
        // The test holds the manager's lock, so the sender stops as BLOCKED inside getMessage. The
        // save, invoked from this thread, reenters the monitor and drops the queue before the
        // sender reads the head.
        synchronized (lock.get(queue)) {
            sender.start();
            while (sender.getState() != Thread.State.BLOCKED) Thread.sleep(5);
            save.invoke(queue);
        }
        sender.join();
        assertNull(head[0]);
        // Stops the manager's looper thread.
        queue.quit();
    }

    /** The login screen asks for updates; the device has external storage and shows that screen. */
    private AlertDialog offeredUpdate(boolean force) throws Exception {
        // The stub server answers the update check with the forced flag given here.
        Servers.setForceUpdate(force);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ActivityLogin.class);
        // The running-task list reports ActivityLogin as the top activity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Statistics.init(app, false);
        Robolectric.setupActivity(ActivityLogin.class);
        // The update offer arrives as an alert dialog once the check's reply comes back, within 10
        // s.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Signs the installed app and the file the installer would get; returns the file's path. */
    private String signed(String installed, String archive) {
        // The path where the download is expected to land; the archive info registered for it is
        // what the installer check reads.
        String apk = new File(app.getFilesDir(), "rentaRex/um/update.apk").getPath();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature(installed) };
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.signatures = new Signature[] { new Signature(archive) };
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk, info);
        return apk;
    }

    @Test
    public void optionalUpdateDownloadsAndHandsTheAppToTheInstaller() throws Exception {
        AlertDialog dialog = offeredUpdate(false);
        // An optional update keeps a visible button for declining.
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Equal signatures on the installed app and the archive let the install go ahead.
        String apk = signed("0a0b", "0a0b");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper shows the progress dialog that the click starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The progress dialog closes when the download ends.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10);
        // The saved file matches the stub server's update file byte for byte.
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/data/update.apk"))),
                new String(Files.readAllBytes(Paths.get(apk))));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void downloadSignedByAnotherIsNotInstalled() throws Exception {
        AlertDialog dialog = offeredUpdate(false);
        String apk = signed("0a0b", "0c0d");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10);
        // The download still completes; only the hand-over is refused.
        assertTrue(new File(apk).exists());
        Intent next;
        // Drains every started activity, so no ACTION_VIEW may appear anywhere in the list.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
        }
    }

    @Test
    public void forcedUpdateDeclinedExitsTheApp() throws Exception {
        AlertDialog dialog = offeredUpdate(true);
        // A forced update hides the decline button, so cancelling the dialog is the only way to
        // refuse.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining records the exited flag and then kills the process.
        assertTrue(app.getSharedPreferences("exited", 0).getBoolean("exited", false));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
