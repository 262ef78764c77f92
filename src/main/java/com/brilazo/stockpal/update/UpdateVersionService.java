/*
 * Background service that checks for a newer app version and downloads the update APK.
 * onStartCommand dispatches three actions. The check action runs checkVersion on an AsyncTask; on
 * Wi-Fi it fetches the update JSON, compares versions and broadcasts "find_new_version". The
 * download action starts a thread running downloadFile. That thread posts progress, done and
 * failed messages to handler, which updates notifications and broadcasts on the thread that
 * created the service. The downloading flag, the cached notificationBuilder and context, which is
 * set in onCreate, are shared between the threads and the handler.
 */
package com.brilazo.stockpal.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.brilazo.stockpal.R;
import com.brilazo.stockpal.common.AppConfig;
import com.brilazo.stockpal.common.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVersionService extends Service {
	public static String TAG = UpdateVersionService.class.getSimpleName();
	/**
	 * With checkVersion false, the background step only calls onNoUpdate, which does nothing.
	 */
	public class CheckVersionTask extends AsyncTask<Void, Integer, Void> {
		public boolean checkVersion;
		public int type;
		
		public CheckVersionTask(boolean checkVersion, int type) {
			this.checkVersion = checkVersion;
			this.type = type;
		}
		
		protected Void doInBackground(Void... params) {
			if (checkVersion) {
				checkVersion(type);
			} else {
				onNoUpdate();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * The four what codes handler dispatches on; only their being distinct matters.
	 */
	private final int msgProgress = 273;
	private final int msgDownloadDone = 274;
	private final int msgDownloadFailed = 275;
	private final int msgLatestVersion = 276;
	/**
	 * Connect and read timeout for openUrlStream, in milliseconds.
	 */
	private static int timeoutMillis = 5000;
	private Context context;

	public UpdateVersionService() {
	}

	/******************* 更新相关 ***********************************/
	NotificationCompat.Builder notificationBuilder;
	/**
	 * The Handler binds to the looper of the thread that constructs the service, so the Toast and
	 * notification work in handleMessage runs there and not on the worker threads that send the
	 * messages.
	 */
	Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgProgress:{
                	int progress = msg.arg1;
                	// Created lazily on the first progress message, then reused so each later
                	// update edits the same notification.
                	if (notificationBuilder == null) {
                		notificationBuilder = NotificationHelper.createNotificationBuilder(context);
                	}
                	
                	Intent progressValue = new Intent("com.brilazo.stockpal.down.progress");
                    progressValue.putExtra("progress", progress);
                    // Only receivers holding AppConfig.broadcastPermission get the progress
                    // broadcast.
                    sendBroadcast(progressValue, AppConfig.broadcastPermission);
            		NotificationHelper.updateProgressNotification(context, notificationBuilder, progress);
                    break;
                }
                    
                case msgDownloadDone:{
                	String path = (String)msg.obj;
                    Intent completeValue = new Intent("com.brilazo.stockpal.down.progress");
                    // Done is always reported to receivers as 100, because the download loop only
                    // sends progress below 100.
                    completeValue.putExtra("progress", 100);
                    sendBroadcast(completeValue, AppConfig.broadcastPermission);
            		NotificationHelper.showResultNotification(context, 0, path);
            		// Install is attempted only for a non-empty path that exists.
            		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            			Utils.installApk(context, path);
            		}
                    break;
                }
                
                case msgDownloadFailed:{
                	// The failure notification carries the URL, so tapping it can start a retry
                	// for the same file.
                	String url = (String)msg.obj;
            		NotificationHelper.showResultNotification(context, -1, url);
                	break;
                }
                case msgLatestVersion:
                	Toast.makeText(context, R.string.newest_version, Toast.LENGTH_SHORT).show();
                	break;
                default:
                	break;
            }
        }
    };
	
	private void onNoUpdate() {
		// Nothing to do when the installed version is already the newest.
	}
	
	/**
	 * Set when a download starts and cleared by its thread. onStartCommand refuses a new download
	 * while it is true.
	 */
	private volatile boolean downloading = false;
	
	private void sendDownloadFailed(String url) {
		Message msg = new Message();
        msg.what = msgDownloadFailed;
        msg.obj = url;
		handler.sendMessage(msg);
	}
	
	/**
	 * Returns null for an empty URL, a failed connection, an encoding error, malformed JSON or a
	 * missing key. The body is decoded as gb2312.
	 */
	public UpdateInfo fetchUpdateInfo(String url) {
		UpdateInfo updateInfo = null;
		try {
			if (!TextUtils.isEmpty(url)) {
				InputStream inputStream = openUrlStream(url);
				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "gb2312"), 8);
					StringBuilder sb = new StringBuilder();
					String line = "";         
					while ((line = reader.readLine()) != null)  {       
						sb.append(line + "\n");       
					}
					inputStream.close();
					String response = sb.toString();
					JSONObject json = new JSONObject(response);
					updateInfo = UpdateInfo.fromJson(json);
				}
			}
		} catch (JSONException e) {
			// Unreadable update information is treated as none.
		} catch (UnsupportedEncodingException e) {
			// Unreadable update information is treated as none.
		} catch (IOException e) {
			// Unreadable update information is treated as none.
		}
		return updateInfo;
	}
	
	/**
	 * Does nothing, with no broadcast, unless Wi-Fi is available. Type 1 is the silent check: the
	 * "newest version" Toast is shown only for other types.
	 */
	public void checkVersion(int type) {
		if (NotificationHelper.isWifiAvailable(context)) {
			UpdateInfo updateInfo = fetchUpdateInfo(AppConfig.updateUrl);
			if (updateInfo != null) {
				// Used only if looking up the installed package fails.
				String version = "1.0";
				try {
					PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					version = info.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Compared part by part as numbers, so "1.10" counts as newer than "1.9".
				if (compareVersions(updateInfo.version, version) > 0) {
					// Receivers tell a found update by the "_info" extra; the other two broadcasts
					// send only "_type".
					Intent intent = new Intent("find_new_version");
					intent.putExtra("_type", type);
					intent.putExtra("_info", updateInfo);
					context.sendBroadcast(intent, AppConfig.broadcastPermission);
				} else {
					Intent intent = new Intent("find_new_version");
					intent.putExtra("_type", type);
					context.sendBroadcast(intent, AppConfig.broadcastPermission);
					if (type != 1) {
						handler.sendEmptyMessage(msgLatestVersion);
					}
					onNoUpdate();
				}
			} else {
				// A failed fetch still broadcasts, so a waiting receiver is answered, but it shows
				// no Toast.
				Intent intent = new Intent("find_new_version");
				intent.putExtra("_type", type);
				context.sendBroadcast(intent, AppConfig.broadcastPermission);
			}
		}
	}
	
	/**
	 * Compares dotted versions part by part, numerically where both parts are digits; a missing
	 * part counts as 0, so "1.10" is newer than "1.9" and "1.1" equals "1.1.0".
	 */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			// A part that is not all digits falls back to string order. For example, "1.0-beta"
			// against "1.0" compares "0-beta" with "0", and the longer string sorts after.
			int c = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
			if (c != 0) return c;
		}
		return 0;
	}

	/**
	 * Any progress of 100 or more becomes the done message, with the APK path in obj; lower values
	 * go out as arg1.
	 */
	public void sendDownloadProgress(int progress, String storagePath) {
		Message msg = new Message();
        if (progress < 100) {
	        msg.arg1 = progress;
	        msg.what = msgProgress;
        } else {
        	msg.what = msgDownloadDone;
        	msg.obj = storagePath;
        }
		handler.sendMessage(msg);
	}
	
	public void startDownload(final UpdateInfo info){
		// Set before the thread starts, so a second download request arriving meanwhile is refused
		// by onStartCommand.
		downloading = true;
		new Thread(new Runnable() {
			public void run() {
				// The file name comes from the URL's hash, so the same URL always maps to the same
				// file, and any old copy is deleted first.
				String apkPath = AppConfig.storageDir + "update/" + info.url.hashCode() + ".apk";
				File file = new File(apkPath);
				if (!file.getParentFile().exists()){
					file.getParentFile().mkdirs();
				}
				if (file.exists()){
					file.delete();
				}
				downloadFile(info.url, apkPath, true, true);
				// Cleared once downloadFile returns, whether or not it succeeded.
				downloading = false;
			}
		}).start();
	}

	/**
	 * synchronized, so two calls never write at once. Data goes to storagePath + "_temp" and is
	 * renamed only when complete. A non-200 response returns false without a failure message.
	 */
	public synchronized boolean downloadFile(String url, String storagePath, boolean retry, boolean notify) {
		String tempPath = storagePath + "_temp";
		boolean ret = false;
		try {                
			 URL httpurl = new URL(url);
			 HttpURLConnection conn = (HttpURLConnection) httpurl.openConnection();
			 conn.setConnectTimeout(5 * 1000);
			 conn.setReadTimeout(5 * 1000);
			 
			 // This length is compared with the bytes written to decide whether the download is
			 // complete.
			 long file_lenght = conn.getContentLength();
			 int resCode = conn.getResponseCode(); 
			 if (resCode != HttpURLConnection.HTTP_OK){ 
				return false;
			 }                
			long total = 0;
			long lastTime = 0;
			 InputStream is = conn.getInputStream();
			 File tempFile = new File(tempPath);
			 if (!tempFile.getParentFile().exists()){
				 tempFile.getParentFile().mkdirs();
			 }
			 FileOutputStream FOS = new FileOutputStream(tempFile);
			 int READ_BUFFER = 10240;
			 byte[] buffer = new byte[READ_BUFFER];
			 int len = 0;
			 while ((len = is.read(buffer)) != -1) {                            
			     FOS.write(buffer, 0, len);
			     total = total + len;
			     // For example, 5,120,000 of 10,240,000 bytes gives 50.
			     int progress = (int)(((float)total / (float)file_lenght) * 100);  
			     // Progress below 100 is posted at most every 200 ms, and only when both retry and
			     // notify are set; completion is posted only after the checks below.
			     if(retry && notify && progress < 100 && System.currentTimeMillis() - lastTime > 200) {
			    	 sendDownloadProgress(progress, "");
			    	 lastTime = System.currentTimeMillis();
				 }
			 }
			 FOS.close();
			 is.close();                        
			 tempFile = new File(tempPath);
			 // Only a file whose length matches the reported content length is renamed into place.
			 if (tempFile.length() == file_lenght){
				 ret = tempFile.renameTo(new File(storagePath));
				 
				 // A renamed APK must carry the installed app's signatures; otherwise it is
				 // deleted and the failure is reported whatever retry and notify are.
				 if (ret && storagePath.endsWith(".apk") && !hasAppSignature(storagePath)) {
					 new File(storagePath).delete();
					 ret = false;
					 sendDownloadFailed(url);
				 } else if(notify && retry){
					sendDownloadProgress(100, storagePath);
	    		 }
			 }else{
				 // An incomplete download removes its temp file and reports failure only when both
				 // retry and notify are set.
				 if(retry && notify) {
					 File temp = new File(tempPath);
					 if (temp.exists())
						 temp.delete();	
					 sendDownloadFailed(url);
				 }
			 }
			} catch (Exception e) {
				e.printStackTrace();
				sendDownloadFailed(url);
			}
		return ret;
	}
	
	/**
	 * False when the archive cannot be read or has no signatures. Otherwise the whole signature
	 * arrays of the file and the installed package must match in order.
	 */
	private boolean hasAppSignature(String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Follows redirects; returns null if connecting or opening the stream throws an IOException.
	 */
	public InputStream openUrlStream(String url) {
		URL URL;
		InputStream inputStream = null;
		try {
			URL = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) URL.openConnection();
			connection.setConnectTimeout(timeoutMillis);
			connection.setReadTimeout(timeoutMillis);
			connection.setInstanceFollowRedirects(true);
			inputStream = connection.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}
	
	/**
	 * Returns null, so the service cannot be bound and runs only through start requests.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here because handler, checkVersion and the signature check all use context, so they
		// work only after onCreate.
		context = getBaseContext();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Intents without an action are ignored. START_NOT_STICKY means the system does not
		// restart the service with a null intent after killing it.
		if (intent == null || intent.getAction() == null) return START_NOT_STICKY;
		String action = intent.getAction();
		if (action.equals("check_app_version_action")){
			// A missing "_type" defaults to 1, the silent check.
			final int type = intent.getIntExtra("_type", 1);
			CheckVersionTask task = new CheckVersionTask(true, type);
			// On API 11 and above, the shared thread pool keeps this check out of the serial
			// AsyncTask queue.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		} else if (action.equals("com.brilazo.stockpal.down.action")) {
			UpdateInfo info = (UpdateInfo) intent.getSerializableExtra("_info");
			// A download request is dropped when it has no info or while another download is
			// running.
			if (info != null && !downloading) startDownload(info);
		} else if (action.equals("com.brilazo.stockpal.redown.action")){
			// A retry does not download here: the URL is broadcast again for permitted receivers
			// to act on.
			Intent retryIntent = new Intent("com.brilazo.stockpal.redown.action");
			String url = intent.getStringExtra("_url");
			retryIntent.putExtra("target", "re_download");
			retryIntent.putExtra("_url", url);
			context.sendBroadcast(retryIntent, AppConfig.broadcastPermission);
		}
		return START_NOT_STICKY;
	}
}
