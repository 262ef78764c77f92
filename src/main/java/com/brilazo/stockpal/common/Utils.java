/*
 * Stateless static helpers used across the app. The only stored state is the private "stockpal"
 * preferences file, which holds the last update-reminder time through a getter and setter pair.
 * The number helpers work together for the detail charts: shortValue values a short share, and
 * shortBuyValue, longProfit and shortProfit combine it with the open rest, the realised amount and
 * the cost.
 */
package com.brilazo.stockpal.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared helpers: screen units, network and channel checks, the update reminder time, date and
 * number text, and the profit terms of the stock detail charts.
 */
public class Utils {
    private static final String PREFS = "stockpal";
    /**
     * Matches a literal backslash, a "u" and exactly four hex digits; the Java string doubles each
     * backslash twice.
     */
    private static final Pattern UNICODE_ESCAPE = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    public static int dipToPixels(Context context, int dip) {
        // The int widens to float, so both helpers round the same way.
        return dpToPx(context, dip);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel for non-negative input, e.g. 3
        // dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics from the default display, so the width is the whole display's width, not a
        // view's.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no network. A network that is still
        // connecting counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * The distribution channel is the UMENG_CHANNEL meta-data of the application; "google" marks
     * the store build, which updates through the store.
     */
    public static boolean isGoogleChannel(Context context) {
        try {
            // metaData is null when the application declares no meta-data. The lookup is for the
            // app's own package, so the catch returns false only in an unexpected case.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && "google".equals(info.metaData.getString("UMENG_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static long getLastUpdateRemindTime(Context context) {
        // Gives 0 when nothing was stored yet, as if the last reminder were at the epoch.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("last_update_remind_time", 0);
    }

    public static void setLastUpdateRemindTime(Context context, long time) {
        // apply writes to disk in the background, but a get right after it in this process already
        // sees the new time.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong("last_update_remind_time", time).apply();
    }

    /**
     * Digits only. An empty string counts as numeric, so a code without a '.' is sent whole.
     */
    public static boolean isNumeric(String str) {
        // The whole string must match: "600000" is numeric, "00700.hk" is not. A null str throws
        // NullPointerException.
        return str.matches("[0-9]*");
    }

    /**
     * 1 is Monday and 7 is Sunday.
     */
    public static int getIsoDayOfWeek() {
        // Calendar counts Sunday as 1 and Saturday as 7: Sunday (1 + 5) % 7 + 1 = 7, Monday (2 +
        // 5) % 7 + 1 = 1, Saturday (7 + 5) % 7 + 1 = 6.
        return (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
    }

    /**
     * Local time as yyyyMMddHHmmss, so characters 8 to 13 are HHmmss.
     */
    public static String currentTimestamp() {
        // A new formatter per call, so no instance is shared between threads. Locale.US keeps the
        // digits ASCII.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    public static String unescapeUnicode(String str) {
        Matcher matcher = UNICODE_ESCAPE.matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, String.valueOf((char) Integer.parseInt(matcher.group(1), 16)));
        }
        // Copies the text after the last escape; text without escapes comes back unchanged.
        matcher.appendTail(sb);
        return sb.toString();
    }

    public static String toPlainString2(double value) {
        // valueOf goes through Double.toString, so 2.675 rounds HALF_UP to "2.68" rather than from
        // the binary value. The result always has two decimals, e.g. 3 gives "3.00".
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * yyyy-MM-dd and yyMMdd give the same number for one day, e.g. 240115 for 2024-01-15.
     */
    public static int toDateNumber(String date) {
        String digits = date.replace("-", "");
        // "2024-01-15" becomes "20240115", then its last six digits 240115; "240115" is kept as
        // is. A leading zero is lost in the int: "2005-03-04" gives 50304.
        return Integer.parseInt(digits.length() > 6 ? digits.substring(digits.length() - 6) : digits);
    }

    public static BigDecimal multiply(int num, double price) {
        // Exact product with no double rounding, e.g. 100 × 512.5 = 51250.0.
        return BigDecimal.valueOf(num).multiply(BigDecimal.valueOf(price));
    }

    /**
     * A short share is worth the position price mirrored around the price, never below 0.
     */
    private static double shortValue(double positionPrice, double price) {
        // Opened at 525, a price of 510 gives 540, and a price of 1100 gives 0 rather than −50.
        return Math.max(0, 2 * positionPrice - price);
    }

    /**
     * What a buy of num shares at tradePrice realises on a short opened at positionPrice.
     */
    public static double shortBuyValue(int num, double tradePrice, double positionPrice) {
        // 40 shares bought at 510 on a short at 525 realise 40 × 540 = 21600.
        return num * shortValue(positionPrice, tradePrice);
    }

    /**
     * Profit of a long position on a day: the open rest at the close plus what was realised, less
     * the cost.
     */
    public static double longProfit(int positionNum, double positionPrice, int openNum, double close, double realised) {
        // A long of 100 at 500 with 50 still open, close 512.5 and 26000 realised: 25625 + 26000 −
        // 50000 = 1625.
        return openNum * close + realised - positionNum * positionPrice;
    }

    /**
     * Profit of a short position on a day, its open rest valued as shortBuyValue values a share.
     */
    public static double shortProfit(int positionNum, double positionPrice, int openNum, double close, double realised) {
        // A short of 100 at 525 with 60 open, close 512.5 and 21600 realised: 60 × 537.5 + 21600 −
        // 52500 = 1350.
        return openNum * shortValue(positionPrice, close) + realised - positionNum * positionPrice;
    }

    public static String stripLeadingZeros(String num) {
        // "00700" becomes "700". Non-digit text or a value past the int range throws
        // NumberFormatException.
        return String.valueOf(Integer.parseInt(num));
    }

    /**
     * The same number without leading or trailing zeros; text that is no number is kept.
     */
    public static String formatDecimal(String value) {
        try {
            // "512.500" gives "512.5", "0100" gives "100", and "100.00" gives "100": toPlainString
            // spells out the 1E+2 that stripTrailingZeros leaves.
            return new BigDecimal(value).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Asks whatever handles the package-archive MIME type to open the file at path.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // Needed when context is not an Activity, since starting an activity from another context
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // The whole stream is buffered in memory before decoding.
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            // Decoding once at the end keeps a multibyte character intact when it is split across
            // two chunks.
            return buffer.toString("UTF-8");
        } finally {
            // The stream is closed even when reading fails, so the caller must not reuse it.
            in.close();
        }
    }
}
