/*
 * Drives the launcher screen Migrate through Robolectric, playing the system's permission dialog,
 * the user's back presses and dialog clicks, and a device's storage volume. Most tests launch with
 * setup(), answer the storage request the screen makes, then wait for the screen to finish, since
 * copying and moving run on a worker thread that posts back to the main looper. A completed
 * migration is recognised by the preference flag it writes, the game's activity starting next and
 * the screen finishing. With the flag already set, the screen asks nothing and goes straight on.
 */
package com.norvinor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.google.firebase.MessagingUnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.StorageVolumeBuilder;

/** Each path of the launcher screen, from Android's launch to its result. */
@RunWith(RobolectricTestRunner.class)
public class MigrateTest {

    /**
     * Must match the test app's package, since the launch intent and every storage path are built
     * from it.
     */
    private static final String PKG = "com.gallador.mmv";
    /**
     * Order matters: the request must list the names in this order, and results are given in the
     * same order.
     */
    private static final String[] STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Holds the asset pack zip; it is deleted after each test.
     */
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The screen as Android's launcher starts it, before any lifecycle step. */
    private ActivityController<Migrate> screen() {
        return Robolectric.buildActivity(Migrate.class, app.getPackageManager().getLaunchIntentForPackage(PKG));
    }

    private ActivityController<Migrate> launch() {
        return screen().setup();
    }

    /** The system's answer to the storage request, then the worker thread's hand-back when it runs. */
    private void answerPermissionRequest(Migrate migrate, int result) throws InterruptedException {
        // Taking the request off the queue leaves the game's activity next for
        // assertHandedOverToGame.
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        assertArrayEquals(STORAGE, asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // On a refusal the shadow's permissions stay ungranted, so the screen's later checks fail
        // as on a device.
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(STORAGE);
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result, result});
        // Reaches the screen's onRequestPermissionsResult with request code 11, with both names
        // given the same result.
        shadowOf(migrate).internalCallDispatchActivityResult("@android:requestPermissions:", 11, Activity.RESULT_OK, answer);
        // At most 500 × 10 ms, about 5 s; after a refusal the screen stays open and the loop
        // simply runs out.
        for (int i = 0; i < 500 && !migrate.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** The device's primary volume, with the app's external dirs where a device puts them. */
    private File storage() {
        // A fresh folder acts as the volume's root; copied and moved files are looked for under
        // it.
        File volume = ShadowEnvironment.addExternalDir("emulated");
        File appData = new File(volume, "Android/data/" + PKG);
        appData.mkdirs();
        // Robolectric keeps the app's external cache dir directly under this folder.
        ShadowEnvironment.setExternalStorageDirectory(appData.toPath());
        StorageManager storageManager = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        // Registered as a mounted primary volume of user 0, so StorageManager reports this root.
        shadowOf(storageManager).addStorageVolume(
                new StorageVolumeBuilder("primary", volume, "Internal", UserHandle.of(0), "mounted").build());
        return volume;
    }

    private void assertHandedOverToGame(Migrate migrate) {
        // The flag the screen writes when migration is done and reads at launch to skip it.
        assertTrue(app.getSharedPreferences("sp_file_name_aiwu_migrate", Context.MODE_PRIVATE)
                .getBoolean("sp_key_name_is_migrate", false));
        // Any request still queued ahead of the game's activity would fail this.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MessagingUnityPlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(migrate.isFinishing());
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Whether this process still holds the file open, from Linux's list of its descriptors. */
    private static boolean isOpen(File file) throws IOException {
        // Canonical, because the descriptor links under /proc/self/fd hold resolved paths.
        Path path = file.getCanonicalFile().toPath();
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            try {
                // A descriptor closed between listing and reading throws, and is skipped.
                if (Files.readSymbolicLink(descriptor.toPath()).equals(path)) {
                    return true;
                }
            } catch (IOException closedMeanwhile) {
            }
        }
        return false;
    }

    @Test
    public void bundledDataPackIsCopiedToTheStorageRoot() throws Exception {
        // A build that bundles the pack: its assets hold 25GameData. The folders get entries of their
        // own, as Robolectric lists an asset folder from them.
        File pack = temp.newFile("pack.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack))) {
            String path = "assets/";
            for (String dir : new String[]{"25GameData/", "Android/", "obb/", PKG + "/"}) {
                // path accumulates, so the loop adds assets/25GameData/, then .../Android/,
                // .../obb/ and the package folder as separate entries.
                zip.putNextEntry(new ZipEntry(path += dir));
            }
            zip.putNextEntry(new ZipEntry(path + "main.obb"));
            zip.write("level data".getBytes(StandardCharsets.UTF_8));
        }
        // Added to the app's assets, so the screen finds the pack under 25GameData.
        app.getAssets().addAssetPath(pack.getPath());
        File root = storage();

        Migrate migrate = launch().get();
        ViewGroup content = migrate.findViewById(android.R.id.content);
        assertEquals(1, ((ViewGroup) content.getChildAt(0)).getChildCount()); // the progress panel
        answerPermissionRequest(migrate, PackageManager.PERMISSION_GRANTED);

        // The pack's path below 25GameData is mirrored at the volume root.
        File copied = new File(root, "Android/obb/" + PKG + "/main.obb");
        assertEquals("level data", read(copied));
        // The copy must leave no open handle on the file.
        assertFalse(isOpen(copied));
        assertHandedOverToGame(migrate);
    }

    @Test
    public void marketDataIsMovedIntoTheAppsOwnFolders() throws Exception {
        File volume = storage();
        // The market's layout: 25game/apps/<package>/Android, with obb and data folders below.
        File market = new File(volume, "25game/apps/" + PKG + "/Android");
        write(new File(market, "obb/" + PKG + "/main.obb"), "level data");
        write(new File(market, "data/" + PKG + "/files/save.dat"), "progress");

        Migrate migrate = launch().get();
        answerPermissionRequest(migrate, PackageManager.PERMISSION_GRANTED);

        assertEquals("level data", read(new File(volume, "Android/obb/" + PKG + "/main.obb")));
        assertEquals("progress", read(new File(volume, "Android/data/" + PKG + "/files/save.dat")));
        // Moved, not copied: the package folders under the market tree are gone afterwards.
        assertFalse(new File(market, "obb/" + PKG).exists());
        assertFalse(new File(market, "data/" + PKG).exists());
        assertHandedOverToGame(migrate);
    }

    @Test
    public void grantedStorageStartsOneMigrationThoughTheUserLeavesAndReturns() {
        shadowOf(app).grantPermissions(STORAGE);
        // Without setup's visible step, which runs the main looper and could let the worker end the
        // screen before the user returns.
        screen().create().start().resume().pause().resume();

        // Counts the screen's log line for each migration start; pausing and resuming must not
        // start a second one.
        long started = ShadowLog.getLogsForTag("DataMigrateActivity").stream()
                .filter(log -> log.msg.equals("saveLog->startMigrate")).count();
        assertEquals(1, started);
    }

    @Test
    public void migratedFlagGoesStraightToTheGame() {
        // commit() writes synchronously, so the flag exists before the screen reads it at launch.
        app.getSharedPreferences("sp_file_name_aiwu_migrate", Context.MODE_PRIVATE).edit()
                .putBoolean("sp_key_name_is_migrate", true).commit();

        Migrate migrate = launch().get();

        assertNull(shadowOf(migrate).getLastRequestedPermission());
        assertHandedOverToGame(migrate);
    }

    @Test
    public void refusingTwiceShowsTheSettingsDialog() throws Exception {
        PackageManager packageManager = app.getPackageManager();
        ActivityController<Migrate> screen = launch();
        Migrate migrate = screen.get();
        for (String permission : STORAGE) {
            // A first refusal while the system would still show a rationale must give no dialog.
            shadowOf(packageManager).setShouldShowRequestPermissionRationale(permission, true);
        }
        answerPermissionRequest(migrate, PackageManager.PERMISSION_DENIED);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // After a second refusal the system stops asking.
        for (String permission : STORAGE) {
            shadowOf(packageManager).setShouldShowRequestPermissionRationale(permission, false);
        }
        answerPermissionRequest(migrate, PackageManager.PERMISSION_DENIED);
        // The dialog's positive button opens this app's details page in system settings.
        click(AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + PKG, settings.getDataString());

        // Back from the settings page still without the permission: the dialog comes again.
        ShadowAlertDialog.reset();
        // Resuming from the settings page without the grant brings the dialog back; its negative
        // button then skips migration and still hands over to the game.
        screen.pause().resume();
        click(AlertDialog.BUTTON_NEGATIVE);
        assertHandedOverToGame(migrate);
    }

    @Test
    public void backDuringMigrationAsksBeforeLeaving() {
        Migrate migrate = launch().get();
        shadowOf(app).clearNextStartedActivities(); // the storage request, left unanswered
        pressBack(migrate);
        // Back during migration shows a confirm dialog instead of leaving.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("正在初始化数据，是否确认退出？", shadowOf(dialog).getMessage());
        // Negative keeps the screen open; positive later finishes it without starting the game.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(migrate.isFinishing());

        pressBack(migrate);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(migrate.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void click(int button) {
        // Clicks on the most recent dialog, then idles so the click's posted work runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void pressBack(Migrate migrate) {
        // Both key events are sent, since Android handles a back press on the key's release.
        migrate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        migrate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
    }
}
