/*
 * Builds and posts the app-update notifications, and reports Wi-Fi availability for the update
 * check. createNotificationBuilder picks a builder by API level. The service keeps that builder
 * and passes it to updateProgressNotification for each percentage. showResultNotification then
 * posts an install or retry notification. The cancel and every post use one id, the hash of the
 * same string, so each new notification replaces the previous one instead of stacking beside it.
 */
package com.brilazo.stockpal.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.brilazo.stockpal.MainActivity;
import com.brilazo.stockpal.R;

import java.io.File;

public class NotificationHelper {
    /**
     * Makes the builder used on API 11 and above: tapping it runs contentIntent, and it is neither
     * ongoing nor auto-cancelled. The launcher large icon is added only below Lollipop.
     */
    static NotificationCompat.Builder createProgressBuilder(Context context, int smallResId, Bitmap bmap, PendingIntent contentIntent) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setContentTitle(context.getResources().getText(R.string.update_notification_progress_title))
                        .setWhen(System.currentTimeMillis())
                        .setSmallIcon(smallResId)
                        .setContentIntent(contentIntent)
                        .setTicker(null)
                        .setAutoCancel(false)
                        .setOngoing(false);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        }
        return mBuilder;
    }
    
    /**
     * result 0 means the download finished and data is the APK path; any other value means failure
     * and data is the download URL.
     */
    public static void showResultNotification(Context context, int result, String data) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Below Lollipop, the progress notification under the same id is cancelled first, so
			// the result is posted fresh rather than updating it.
			manager.cancel("appinfo/update/stockalert.json".hashCode());
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		PendingIntent contentIntent;
		String content;
		String title;
		// -1 is the failure code the service passes; that notification is not dismissed by
		// tapping, so its retry action stays available.
		if (result == -1) {
			builder.setAutoCancel(false);
		} else {
			builder.setAutoCancel(true);
		}
		builder.setDefaults(Notification.DEFAULT_LIGHTS);
		title = context.getResources().getString(R.string.app_name);
		if (result == 0) {
			builder.setSmallIcon(R.mipmap.ic_launcher);
			content = context.getResources().getString(R.string.update_notification_install_content);
			// Tapping opens the downloaded file through ACTION_VIEW with the APK MIME type, which
			// hands it to the package installer.
			Uri apkUri = Uri.fromFile(new File(data));
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			contentIntent = PendingIntent.getActivity(context, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			// Tapping a failure notification starts UpdateVersionService with the re-download
			// action and the failed URL.
			Intent intent = new Intent(context, UpdateVersionService.class);
			intent.setAction("com.brilazo.stockpal.redown.action");
			intent.putExtra("target", "re_download");
			intent.putExtra("_url", data);
			
			content = context.getResources().getString(R.string.update_notification_down_faild_content);
			contentIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setContentIntent(contentIntent);
		manager.notify("appinfo/update/stockalert.json".hashCode(), builder.build());
	}
    
    /**
     * progress is a percentage out of 100; for example, 42 shows the bar 42% full.
     */
    public static void updateProgressNotification(Context context, NotificationCompat.Builder notificationBuilder, int progress) {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notify_remove);
        contentView.setImageViewResource(R.id.custom_progress_icon, R.mipmap.ic_launcher);
        contentView.setTextViewText(R.id.tv_custom_progress_title, context.getResources().getText(R.string.update_notification_progress_title));
        // From KitKat Watch onward, the small icon is set again on the shared builder before each
        // post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            Bitmap bmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }
        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 11, progress is drawn in the custom notify_remove layout, with its status text
        // hidden and its progress bar shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            contentView.setViewVisibility(R.id.tv_custom_progress_status, View.GONE);
            contentView.setProgressBar(R.id.custom_progressbar, 100, progress, false);
            contentView.setViewVisibility(R.id.custom_progressbar, View.VISIBLE);
            notificationBuilder.setContent(contentView);
            Notification notification = notificationBuilder.build();
            // The custom view is assigned on the built Notification itself, so this layout is what
            // gets displayed on these old releases.
            notification.contentView = contentView;
            manager.notify("appinfo/update/stockalert.json".hashCode(), notification);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
			}
            // From API 11, the builder's own determinate progress bar is used instead of the
            // custom layout.
            notificationBuilder.setProgress(100, progress, false);
            manager.notify("appinfo/update/stockalert.json".hashCode(), notificationBuilder.build());
        }
    }
    
    /**
     * Returns false for a null context or when there is no Wi-Fi NetworkInfo; otherwise it reports
     * whether Wi-Fi is available, which is not the same as connected.
     */
    public static boolean isWifiAvailable(Context context) {
		if (context != null){
			NetworkInfo wifiInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiInfo != null){
				return wifiInfo.isAvailable();
			}
		}
		return false;
	}
    
    /**
     * Tapping the resulting notification opens MainActivity, with request code 0 and
     * FLAG_UPDATE_CURRENT.
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder downloadBuilder = null;
        int smallResId = R.mipmap.ic_launcher;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // Below API 11, a plain auto-cancel builder is made here; from API 11,
        // createProgressBuilder makes it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            createDownloadManagerBuilder(context);
            downloadBuilder = new NotificationCompat.Builder(context);
            downloadBuilder.setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setSmallIcon(smallResId);
        } else {
            downloadBuilder = createProgressBuilder(context, smallResId, bitmap, contentIntent);
        }
        return downloadBuilder;
    }
    
    /**
     * Tapping opens MainActivity with target "down_manager". Request code 1 keeps this
     * PendingIntent apart from the code-0 MainActivity one, because extras alone do not make
     * PendingIntents distinct.
     */
    public static NotificationCompat.Builder createDownloadManagerBuilder(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("target", "down_manager");
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1, intent, 0);
        NotificationCompat.Builder downloadBuilder = new NotificationCompat.Builder(context);
		downloadBuilder.setWhen(System.currentTimeMillis())
			.setContentIntent(contentIntent)
			.setPriority(Notification.PRIORITY_DEFAULT)
			.setOngoing(false)
			.setAutoCancel(true)
            .setSmallIcon(R.mipmap.ic_launcher);
        return downloadBuilder;
    }
}
