/*
 * Hosts the app's main screen, a ViewPager holding the portfolio fragment, and runs the in-app
 * update flow through broadcasts. A receiver registered in onPostCreate handles the results from
 * UpdateVersionService. On a new version it shows the update dialog, starts the download service
 * and tracks download progress in a modal dialog. It also reloads the portfolio when the stock
 * list changes and starts a version check when connectivity returns. Storage permission is
 * requested before downloading, and onRequestPermissionsResult restarts a pending download once
 * access is granted. updateInfo and downloadTarget carry state between the dialog, the receiver
 * and the permission callback.
 */
package com.brilazo.stockpal;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brilazo.stockpal.adapter.MainViewPagerAdapter;
import com.brilazo.stockpal.common.AppConfig;
import com.brilazo.stockpal.network.NetworkHelper;
import com.brilazo.stockpal.common.Utils;
import com.brilazo.stockpal.fragment.PortfolioFragment;
import com.brilazo.stockpal.update.UpdateInfo;
import com.brilazo.stockpal.update.UpdateVersionService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    public static String logTag = "MainActivity";

    /**
     * Time of the last back press that showed the quit toast; together with backPressIntervalMs it
     * decides whether the next press exits.
     */
    long lastBackPressTime = 0;
    int backPressIntervalMs = 3000;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private Context context;
    private PortfolioFragment portfolioFragment;
    private UpdateReceiver updateReceiver;

    /**
     * Set by showUpdateDialog and reused when a download is restarted from the redown broadcast or
     * after storage permission is granted.
     */
    private UpdateInfo updateInfo;
    /**
     * Stays empty until a redown broadcast supplies a target; onRequestPermissionsResult only
     * restarts the download when it is non-empty.
     */
    private String downloadTarget = "";

    /**
     * 新版本更新的提示对话框
     */
    AlertDialog updateDialog = null;
    AlertDialog progressDialog = null;
    View progressView;
    ProgressBar progressBar;

    /**
     * The first call builds and shows a non-cancelable dialog with the bar at 0 out of 100, and
     * only later calls apply the given value, so the receiver's progress broadcasts move the bar.
     */
    private void showProgress(int progress) {
        if (progressDialog == null) {
            progressView = View.inflate(context, R.layout.update_progress_dialog_layout, null);
            progressBar = (ProgressBar) progressView.findViewById(R.id.progress);
            progressBar.setMax(100);
            progressBar.setProgress(0);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(progressView);
            progressDialog = builder.create();
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else {
            progressBar.setProgress(progress);
        }
    }

    /**
     * 展示新版本更新的提示对话框
     */
    private void showUpdateDialog(final UpdateInfo info) {
        // Dismisses a dialog still showing from an earlier broadcast, so only one update prompt is
        // on screen at a time.
        if (updateDialog != null) updateDialog.dismiss();

        this.updateInfo = info;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.version_update);
        builder.setMessage(info.forceUpdate ? R.string.force_update_msg : R.string.find_new_version);
        builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {

                Intent i = new Intent("com.brilazo.stockpal.down.action");
                i.setClass(context, UpdateVersionService.class);
                i.putExtra("_info", info);
                startService(i);

                // For a forced update the prompt is replaced by the progress dialog, so the user
                // has no path back into the app; the receiver finishes the activity once progress
                // reaches 100.
                if (!info.forceUpdate) {
                    di.dismiss();
                } else {
                    showProgress(0);
                }
            }
        });
        // Forced updates get no cancel button and, further down, cannot be cancelled by back or an
        // outside touch, which leaves update as the only choice.
        if (!info.forceUpdate) {
            builder.setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    di.dismiss();
                    if (info.forceUpdate) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });
        }
        updateDialog = builder.create();
        updateDialog.setCancelable(!info.forceUpdate);
        updateDialog.show();

    }

    /**
     * 设置首页ViewPager
     */
    private void setupViewPager(){
        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        viewPager.setOffscreenPageLimit(3);

        List<Fragment> list = new ArrayList<Fragment>();
        portfolioFragment = new PortfolioFragment();
        list.add(portfolioFragment);

        pagerAdapter = new MainViewPagerAdapter(getSupportFragmentManager(), list, null);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Returns true when storage can be read now (below Android M, or already granted). It returns
     * false after sending a request with code 101, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean requestStoragePermission() {
        boolean needAsk = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        101);
                needAsk = true;
            }
        }
        return !needAsk;
    }

    public void requestVersionCheck() {
        final Intent i = new Intent("check_app_version_action");
        i.setClass(context, UpdateVersionService.class);
        // Type 1 marks a check started here; the receiver shows the update dialog only for
        // find_new_version broadcasts that carry type 1.
        i.putExtra("_type", 1);

        startService(i);
    }

    @Override
    public void onBackPressed() {
        long thisTime = System.currentTimeMillis();
        // Example: a press at 10000 ms shows the toast. A press at 12000 ms is 2000 ms later,
        // within 3000, so the activity finishes. A press at 14000 ms instead would show the toast
        // again and restart the window.
        if (thisTime - lastBackPressTime > backPressIntervalMs) {
            lastBackPressTime = thisTime;
            Toast.makeText(this, R.string.press_again_to_quit, Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
    }

    /**
     * 注销广播接收器
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkHelper.enableLogging();
        // The receiver is created only in onPostCreate, so it is null if the activity is destroyed
        // before then and must not be unregistered.
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
        // Releases the launcher bitmap that onResume decoded for the task description.
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the MobclickAgent.onResume call in onResume.
        MobclickAgent.onPause(this);
    }

    class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals("find_new_version")) {
                    int fromWhere = intent.getIntExtra("_type", -1);
                    UpdateInfo info = (UpdateInfo) intent.getSerializableExtra("_info");
                    long lastRemindTime = Utils.getLastUpdateRemindTime(MainActivity.this.context);
                    long currentTime = System.currentTimeMillis();
                    // Answers only checks started by requestVersionCheck, which sends type 1.
                    if (fromWhere == 1 && info != null) {
                        requestStoragePermission();

                        // Forced updates are shown every time; other updates are shown at most
                        // once per day. Example: the last reminder was at 09:00 yesterday and it
                        // is now 08:00, which is 23 hours, under DAY_IN_MILLIS, so no dialog
                        // appears.
                        if (info.forceUpdate) {
                            showUpdateDialog(info);
                            Utils.setLastUpdateRemindTime(MainActivity.this.context, currentTime);
                        } else {
                            if (currentTime - lastRemindTime > DateUtils.DAY_IN_MILLIS){
                                showUpdateDialog(info);
                                Utils.setLastUpdateRemindTime(MainActivity.this.context, currentTime);
                            }
                        }
                    }
                } else if ("com.brilazo.stockpal.down.progress".equals(action)) {

                    int progress = intent.getIntExtra("progress", 0);
                    // Reaching 100 closes the progress dialog and finishes the activity; lower
                    // values create or advance the dialog through showProgress.
                    if (progress >= 100) {
                        progressDialog.dismiss();
                        finish();
                    } else {
                        showProgress(progress);
                    }

                } else if ("com.brilazo.stockpal.redown.action".equals(action)) {
                    final String appUrl = intent.getStringExtra("_url");
                    downloadTarget = intent.getStringExtra("target");
                    // If permission is missing, requestStoragePermission asks for it and this
                    // download is skipped; onRequestPermissionsResult then restarts it because
                    // downloadTarget is now set.
                    if (!TextUtils.isEmpty(appUrl) && requestStoragePermission()) {
                        final Intent i = new Intent("com.brilazo.stockpal.down.action");
                        i.setClass(MainActivity.this.context, UpdateVersionService.class);
                        i.putExtra("_info", updateInfo);
                        startService(i);
                    }
                } else if ("com_brilazo_stockpal_stocklist_change".equals(action)) {
                    // portfolioFragment exists here because onPostCreate builds the pager before
                    // it registers this receiver.
                    portfolioFragment.reloadStocks();
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // A restored connection starts a version check, except on the Google channel,
                    // where no check is started here.
                    if (Utils.isNetworkConnected(MainActivity.this.context)
                            && !Utils.isGoogleChannel(MainActivity.this.context)) {
                        requestVersionCheck();
                    }
                }
            }
        }
    }

    /**
     * 注册广播接收器
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The pager is set up before the receiver is registered, so the receiver can reach
        // portfolioFragment.
        setupViewPager();
        updateReceiver = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("find_new_version");
        intentFilter.addAction("com.brilazo.stockpal.down.progress");
        intentFilter.addAction("com.brilazo.stockpal.redown.action");

        intentFilter.addAction("com_brilazo_stockpal_stocklist_change");
        intentFilter.addAction("com_brilazo_stockpal_remindlist_change");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Only senders that hold AppConfig.broadcastPermission reach this receiver; it is
        // unregistered in onDestroy.
        registerReceiver(updateReceiver, intentFilter, AppConfig.broadcastPermission, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted = true;
                    // downloadTarget is set only by a redown broadcast, so a grant that comes from
                    // the update-check path starts no download here.
                    if (!TextUtils.isEmpty(downloadTarget)) {
                        final Intent i = new Intent("com.brilazo.stockpal.down.action");
                        i.setClass(context, UpdateVersionService.class);
                        i.putExtra("_info", updateInfo);
                        startService(i);
                    }

                } else {
                    Toast.makeText(this, "请授权相关访问权限", Toast.LENGTH_SHORT).show();
                    // On denial a forced update closes the activity, while an optional update only
                    // shows the toast.
                    if (updateInfo != null && updateInfo.forceUpdate) {
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    boolean permissionGranted = false;
    Bitmap icon;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // TaskDescription exists from Lollipop on and sets the recents-screen title, icon and
        // colour; the decoded icon is recycled in onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = BitmapFactory.decodeResource(
                    this.getResources(),
                    R.mipmap.ic_launcher);
            String title = getString(R.string.app_name);
            int color = getResources().getColor(R.color.colorPrimary);
            setTaskDescription(new ActivityManager.TaskDescription(title, icon, color));
        }

    }
}
