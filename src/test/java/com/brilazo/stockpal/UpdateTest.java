/*
 * Drives the update flow: a connectivity or find_new_version broadcast reaches MainActivity, which
 * shows the update dialog and starts UpdateVersionService with an action string. The test
 * environment only records started services, so runNextService pops each recorded intent and runs
 * the service by hand, in the order the app issued them. The service checks the version, downloads
 * the file, and reports progress and failure both as broadcasts and in one notification. Steps
 * that wait on server replies poll with waitUntil instead of a single idle.
 */
package com.brilazo.stockpal;

import static com.brilazo.stockpal.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilazo.stockpal.common.AppConfig;
import com.brilazo.stockpal.update.UpdateInfo;
import com.brilazo.stockpal.update.UpdateVersionService;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The update check, the update dialog and the download with its result notification. */
public class UpdateTest extends ScreenTestBase {
    private static final String APK_URL = "http://app.brilazo.com/appinfo/update/stockalert.apk";
    private static final String FAILED = "下载失败，点击重试";

    private static void wifi(boolean on) {
        // Sets both the Wi-Fi entry and the active network, so the app sees Wi-Fi as connected
        // whether it asks for the active network or for Wi-Fi by type.
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, on, on);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        cm.setActiveNetworkInfo(wifi);
    }

    /** Runs the next service the app started, as the system would. */
    private static void runNextService(String action) {
        // getNextStartedService removes the intent from the recorded queue, so each call consumes
        // one start. The action check fails the test if the app started services in another order.
        Intent intent = shadowOf(app()).getNextStartedService();
        assertEquals(action, intent.getAction());
        Robolectric.buildService(UpdateVersionService.class, intent).create().startCommand(0, 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static UpdateVersionService service() {
        return Robolectric.buildService(UpdateVersionService.class).create().get();
    }

    private static Notification note() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The tests expect the service to post under the hash code of the update JSON path; any
        // other id would make this lookup return null.
        return shadowOf(nm).getNotification("appinfo/update/stockalert.json".hashCode());
    }

    private static String noteText() {
        // Returns null while no notification exists, so waitUntil can poll it before the download
        // ends.
        return note() == null ? null : String.valueOf(note().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The most recent broadcast, or null when none was sent.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1);
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Sends the new-version broadcast with _type 1 and an update to version 1.1, then idles so
     * MainActivity's receiver has shown its dialog before the test looks.
     */
    private static void found(boolean force) {
        UpdateInfo info = new UpdateInfo();
        info.version = "1.1";
        info.forceUpdate = force;
        info.url = APK_URL;
        app().sendBroadcast(new Intent("find_new_version").putExtra("_type", 1).putExtra("_info", info));
        idle();
    }

    @Test
    public void wifiConnectionFindsNewVersionAndFailedDownloadOffersRetry() throws Exception {
        wifi(true);
        MainActivity activity = startMain();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        // peek leaves the intent queued for runNextService; the connectivity broadcast alone must
        // have started a check with _type 1.
        assertEquals(1, shadowOf(app()).peekNextStartedService().getIntExtra("_type", 0));
        runNextService("check_app_version_action");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = latestDialog();
        assertEquals("版本更新", text(dialog, R.id.alertTitle));
        assertEquals("发现新版本，是否立即更新？", text(dialog, android.R.id.message));

        // Pressing OK must close the dialog and queue the download service.
        confirm();
        assertFalse(dialog.isShowing());
        runNextService("com.brilazo.stockpal.down.action");
        // The download is expected to fail and leave the retry text in the notification, with at
        // least one progress broadcast sent before that.
        waitUntil(() -> FAILED.equals(noteText()));
        assertTrue(shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.brilazo.stockpal.down.progress".equals(i.getAction())));

        // Tapping the notice: the service passes the retry on, MainActivity asks for storage
        // access and, once granted, downloads again.
        PendingIntent tap = note().contentIntent;
        assertEquals("com.brilazo.stockpal.redown.action", shadowOf(tap).getSavedIntent().getAction());
        tap.send();
        runNextService("com.brilazo.stockpal.redown.action");
        settle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        // The grant is handed back with request code 101. The next started service must then be a
        // fresh download carrying the same URL.
        activity.onRequestPermissionsResult(101, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent again = shadowOf(app()).getNextStartedService();
        assertEquals("com.brilazo.stockpal.down.action", again.getAction());
        assertEquals(APK_URL, ((UpdateInfo) again.getSerializableExtra("_info")).url);
    }

    @Test
    public void retryWithStorageAccessGrantedDownloadsAgainAtOnce() {
        // With storage access already granted, the retry broadcast must start the download
        // directly, with no permission request in between. found() runs first so the activity has
        // received an update before the retry arrives.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        startMain();
        found(false);
        app().sendBroadcast(new Intent("com.brilazo.stockpal.redown.action").putExtra("_url", APK_URL));
        idle();
        Intent again = shadowOf(app()).getNextStartedService();
        assertEquals("com.brilazo.stockpal.down.action", again.getAction());
        assertEquals(APK_URL, ((UpdateInfo) again.getSerializableExtra("_info")).url);
    }

    @Test
    public void updateInfoReadsForceFlagAndRejectsMissingKeys() throws JSONException {
        String json = "{\"version\":\"1.2\",\"url\":\"u\",\"forceupdate\":";
        // Only the text "1" sets forceUpdate; "true" leaves it false. A null object yields null,
        // and a missing url key throws JSONException.
        assertTrue(UpdateInfo.fromJson(new JSONObject(json + "\"1\"}")).forceUpdate);
        assertFalse(UpdateInfo.fromJson(new JSONObject(json + "\"true\"}")).forceUpdate);
        assertNull(UpdateInfo.fromJson(null));
        try {
            UpdateInfo.fromJson(new JSONObject("{\"version\":\"1.2\",\"forceupdate\":\"1\"}"));
            fail("no url");
        } catch (JSONException expected) {
            // A missing key is an error.
        }
    }

    @Test
    public void checkSendsInfoOnlyForNewerVersionAndNothingWithoutWifi() {
        wifi(true);
        UpdateVersionService service = service();
        // The server offers 1.10, which is newer than 1.9 though it sorts below it as text.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.9";
        service.checkVersion(1);
        assertEquals("1.10", ((UpdateInfo) lastBroadcast().getSerializableExtra("_info")).version);

        // When the installed version equals the offer, a type-2 check still broadcasts
        // find_new_version with _type 2. That broadcast carries no _info, and the check shows the
        // up-to-date toast.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.10";
        service.checkVersion(2);
        idle();
        assertEquals("find_new_version", lastBroadcast().getAction());
        assertEquals(2, lastBroadcast().getIntExtra("_type", 0));
        assertFalse(lastBroadcast().hasExtra("_info"));
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

        wifi(false);
        // Without Wi-Fi a check broadcasts nothing, so the count of broadcasts stays the same.
        int count = shadowOf(app()).getBroadcastIntents().size();
        service.checkVersion(1);
        assertEquals(count, shadowOf(app()).getBroadcastIntents().size());
    }

    @Test
    public void plainUpdateDialogShowsAtMostOnceADay() {
        startMain();
        found(false);
        AlertDialog first = latestDialog();
        // Declines the plain dialog. A second find must not create a new dialog, so the latest one
        // is still the dismissed first dialog.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(first.isShowing());

        found(false);
        assertSame(first, ShadowDialog.getLatestDialog());
        assertFalse(first.isShowing());
    }

    @Test
    public void forcedUpdateCannotBeDeclinedAndShowsDownloadProgress() {
        MainActivity activity = startMain();
        found(true);
        AlertDialog dialog = latestDialog();
        assertEquals("发现新版本，更新后才能继续使用", text(dialog, android.R.id.message));
        // A forced dialog hides the cancel button. Confirming it starts the download and replaces
        // the dialog with a separate progress dialog.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        confirm();
        assertEquals("com.brilazo.stockpal.down.action", shadowOf(app()).getNextStartedService().getAction());
        AlertDialog progress = latestDialog();
        assertNotSame(dialog, progress);

        UpdateVersionService service = service();
        // Progress 40 must reach both the dialog's bar and the notification. Progress 100 then
        // closes the dialog and finishes the activity.
        service.sendDownloadProgress(40, "");
        idle();
        assertEquals(40, ((ProgressBar) progress.findViewById(R.id.progress)).getProgress());
        assertEquals(40, note().extras.getInt(Notification.EXTRA_PROGRESS));
        service.sendDownloadProgress(100, "");
        idle();
        assertFalse(progress.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadOfWrongLengthFailsAndKeepsNoFile() {
        UpdateVersionService service = service();
        String path = AppConfig.storageDir + "update/t.apk";
        // No such file on the server: no download and no notice.
        assertFalse(service.downloadFile("http://app.brilazo.com/none.apk", path, true, true));
        idle();
        assertNull(note());
        // The empty quote reply is sent without a Content-Length, so the lengths differ.
        assertFalse(service.downloadFile("http://qt.gtimg.cn/q=", path, true, true));
        idle();
        assertEquals(FAILED, noteText());
        // After a failed download neither the target file nor its _temp file may remain.
        assertFalse(new File(path).exists());
        assertFalse(new File(path + "_temp").exists());
    }
}
