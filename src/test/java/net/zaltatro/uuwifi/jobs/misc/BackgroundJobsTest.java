/*
 * Exercises work the app does out of sight: the splash screen's permission request, writing and
 * uploading crash logs, the keep-alive job and broadcast that restart the SIP service, and the
 * service that writes logcat to a rotating file. Each test builds its condition by hand (denied
 * permissions, a crash file on disk, a crashing thread, an oversized log file). It then advances
 * the main looper with idle or waitUntil and checks what the Backend received, what was started,
 * or what is on disk.
 */
package net.zaltatro.uuwifi.jobs.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;

import net.zaltatro.app.AppServices;
import net.zaltatro.app.io.CrashHandler;
import net.zaltatro.app.io.FileUtils;
import net.zaltatro.app.log.LogService;
import net.zaltatro.app.util.AppUtil;
import net.zaltatro.app.util.IntentUtils;
import net.zaltatro.app.util.Preferences;
import net.zaltatro.stub.backend.Backend;
import net.zaltatro.uuwifi.SipHelper;
import net.zaltatro.uuwifi.jobs.contacts.AppJobs;
import net.zaltatro.uuwifi.receiver.KeepAliveReceiver;
import net.zaltatro.uuwifi.service.LinphoneService;
import net.zaltatro.uuwifi.service.UUWiFiJobService;
import net.zaltatro.uuwifi.ui.setup.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The permissions request, crash capture and crash-log upload, the keep-alive parts, the logcat service. */
public class BackgroundJobsTest extends AppJobs {

    @Test
    public void theFirstStartAsksForWhatIsNotGrantedThenGoesOn() {
        // Denying two permissions makes the splash screen request exactly those, in the order
        // asserted below.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA);
        addContact(7, "张三", "zhangsan", "13800138000");
        SplashActivity splash = start(new Intent(app, SplashActivity.class));
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // Request code 10 must match the one handed back in onRequestPermissionsResult further
        // down.
        assertEquals(10, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
        idle(2000);
        assertNull("it waits for the answer", nextName());
        // The user allows contacts and refuses the camera.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The answer is delivered by hand because no dialog is shown under Robolectric; the grant
        // just above is what lets the later contact read succeed.
        splash.onRequestPermissionsResult(10, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idle(2000);
        // A refused camera still lets the flow move on to the guide screen.
        assertEquals("net.zaltatro.uuwifi.ui.setup.GuideActivity", nextName());
        // Contacts load off the main thread, so the provider is polled rather than read once.
        waitUntil("the phone book read", () -> !AppServices.getContactProvider().getContacts().isEmpty());
        assertEquals("张三", AppServices.getContactProvider().getContacts().get(0).getName());
    }

    @Test
    public void crashLogsLeftByAnEarlierRunAreUploadedAtStart() throws Exception {
        logIn();
        File crashDir = new File(AppUtil.getCrashDir());
        crashDir.mkdirs();
        // The file's name keeps the _CrashLog_ part that the upload check below looks for.
        try (FileWriter w = new FileWriter(new File(crashDir, "NUORUI_CrashLog_2024-01-01_10-00-00.log"))) {
            w.write("java.lang.RuntimeException: boom");
        }
        openMain();
        // The crash dir becoming empty marks the upload as finished.
        waitUntil("the crash logs uploaded", () -> FileUtils.isEmptyDir(crashDir.getPath()));
        JSONObject upload = Backend.uploads().get(Backend.uploads().size() - 1);
        assertEquals(Arrays.asList("uploadLog", "AC", AppUtil.getAppSuffix() + "_crash_log"),
                Arrays.asList(upload.get("cmd"), upload.get("type"), upload.get("content")));
        assertTrue(upload.toString(), upload.getJSONArray("files").getJSONObject(0).getString("name").contains("_CrashLog_"));
    }

    @Test
    public void aCrashIsWrittenDownAndUploaded() throws Exception {
        logIn();
        openMain();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Counting uploads first lets the wait below spot the one the crash adds, which then sits
        // at index before.
        int before = Backend.uploads().size();
        // The runner's handler is saved so the finally block can put it back.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The process keeps the handler the app set at its start; the test runner sets its own per test.
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        // On Android the runtime's own handler (which ends the app) is there before the app
        // starts and the app's handler keeps it; a JVM has none.
        Field runtimeHandler = CrashHandler.class.getDeclaredField("defaultHandler");
        // Reflection replaces the handler that CrashHandler passes the crash on to with one that
        // does nothing.
        runtimeHandler.setAccessible(true);
        runtimeHandler.set(CrashHandler.getInstance(), (Thread.UncaughtExceptionHandler) (thread, e) -> {
        });
        // The handler ends the process after writing the log down; here only the thread ends.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here turns the handler's System.exit into an exception on the crashing
                // thread, and the test JVM keeps running.
                throw new SecurityException("the test process stays");
            }
        });
        try {
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            crashing.start();
            // Waits at most 10 s for the handler to finish on the crashing thread.
            crashing.join(10000);

        } finally {
            // Removing the manager and restoring the handler in finally keeps them out of later
            // tests even when join fails.
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        waitUntil("the crash log uploaded", () -> Backend.uploads().size() > before);
        // The upload the crash added carries type AC, the same type as the crash logs uploaded at
        // start.
        assertEquals("AC", Backend.uploads().get(before).get("type"));
        waitUntil("the crash dir emptied", () -> FileUtils.isEmptyDir(AppUtil.getCrashDir()));
    }

    @Test
    public void theKeepAliveJobAndAlarmRestartTheServiceAndKeepSipOnline() {
        logIn();
        openMain();
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Job id 1000 is the one the app schedules for UUWiFiJobService.
        JobInfo job = scheduler.getPendingJob(1000);
        assertEquals(new ComponentName(app, UUWiFiJobService.class), job.getService());
        // Asked for every minute; Android runs periodic jobs at most every 15 minutes.
        assertTrue(job.isPeriodic());
        List<String> timer = new ArrayList<>();
        // Each ACTION_TIMER local broadcast is recorded; one is expected per keep-alive round.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                timer.add(intent.getAction());
            }
        }, IntentUtils.createIntentFilter("ACTION_TIMER"));
        // The service is not among the running ones: the job starts it again.
        ServiceController<UUWiFiJobService> jobService = Robolectric.buildService(UUWiFiJobService.class).create();
        // A false return tells the scheduler the work was done within the call and no finish
        // callback follows.
        assertFalse(jobService.get().onStartJob(null));
        idle(10);
        // With no running services reported, the job sends one timer broadcast and starts
        // LinphoneService.
        assertEquals(1, timer.size());
        assertEquals(LinphoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The alarm's receiver (before Android 5) does the same; with the service running it is left alone.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LinphoneService.class);
        // Reporting LinphoneService as running makes the receiver skip the restart, so only a
        // second timer broadcast is added.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        app.sendBroadcast(new Intent(app, KeepAliveReceiver.class));
        idle(10);
        assertEquals(2, timer.size());
        assertNull(shadowOf(app).getNextStartedService());
        idle(1000);
        // Once the looper has run another second, the SIP state is expected to read 1.
        assertEquals(1, SipHelper.get().getSipState());
        jobService.destroy();
    }

    @Test
    public void theLogcatServiceKeepsItsFileAndRotatesIt() throws Exception {
        File dir = new File(app.getCacheDir(), "logcat");
        // The trailing separator is kept because the path is taken as a directory prefix; the
        // extras set a size limit of 1, 3 files and a 1000 ms check interval.
        Intent intent = new Intent(app, LogService.class).putExtra("log_dir_path", dir.getPath() + File.separator)
                .putExtra("log_file_size", 1).putExtra("log_file_number", 3).putExtra("log_interval_time", 1000);
        ServiceController<LogService> service = Robolectric.buildService(LogService.class, intent).create().startCommand(0, 1);
        File current = new File(dir, "default_log.txt");
        waitUntil("the log file", current::exists);
        try (RandomAccessFile file = new RandomAccessFile(current, "rw")) {
            // Padding the current file to 1024 * 1024 bytes makes the next size check rotate it.
            file.setLength(1024 * 1024);
        }
        // The first size check comes after the default 30 s, the next ones every log_interval_time.
        idle(30000);
        // After rotation the dir holds the full file renamed with a 002_ prefix and a fresh
        // default_log.txt; sorting puts the 002_ file first, since '0' comes before 'd'.
        String[] files = dir.list();
        Arrays.sort(files);
        assertEquals(2, files.length);
        assertTrue(files[0], files[0].startsWith("002_") && files[0].endsWith(".txt"));
        // The renamed file keeps its full size, and a new empty current file replaces it.
        assertEquals(1024 * 1024, new File(dir, files[0]).length());
        waitUntil("a new log file", current::exists);
        assertEquals(0, current.length());
        // The stored log_file_count follows the rotation and reads 2.
        assertEquals(2, Preferences.getInt("log_file_count", 0));
        service.destroy();
    }

    @Test
    public void theLogcatSizeCheckWaitsForAStartAndEndsWithTheService() throws Exception {
        // Only bound: no file is prepared, and the size check passes it by.
        ServiceController<LogService> bound = Robolectric.buildService(LogService.class).create().bind();
        // The first size check falls within these 30 s and must pass the missing file by without
        // failing.
        idle(30000);
        bound.destroy();
        // A separate dir keeps this test's file apart from the rotation test's file.
        File dir = new File(app.getCacheDir(), "logcat-ended");
        ServiceController<LogService> service = Robolectric.buildService(LogService.class,
                new Intent(app, LogService.class).putExtra("log_dir_path", dir.getPath() + File.separator)).create().startCommand(0, 1);
        File current = new File(dir, "default_log.txt");
        waitUntil("the log file", current::exists);
        // After destroy, the file is deleted and 30 s go by; it stays gone, so no size check ran
        // after the service ended.
        service.destroy();
        current.delete();
        idle(30000);
        assertFalse(current.exists());
    }
}
