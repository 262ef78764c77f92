/*
 * Static steps shared by the tests: access to the application and its database helper singleton,
 * stock insertion, faking the local clock, starting MainActivity, and driving the main looper and
 * dialogs. The helper singleton and the default time zone both outlive a single test, so test
 * classes call reset() afterwards to close the one and restore the other. setLocalTime depends on
 * that reset. settle() and waitUntil() combine looper idling with real sleeps. Work finished on
 * other threads only shows up once it has been posted to the main looper and the looper is run
 * again.
 */
package com.brilazo.stockpal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.brilazo.stockpal.database.SqliteHelper;
import com.brilazo.stockpal.fragment.PortfolioFragment;
import com.brilazo.stockpal.model.Stock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: the database, the clock, the main looper and dialogs. */
public final class TestSupport {
    /**
     * Captured when the class loads, before any test changes the default zone, so reset() can put
     * the real zone back.
     */
    private static final TimeZone SYSTEM_ZONE = TimeZone.getDefault();

    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SqliteHelper db() {
        return SqliteHelper.getInstance(app());
    }

    /** Closes the app's database singleton and restores the clock, so each test starts afresh. */
    public static void reset() {
        db().close();
        TimeZone.setDefault(SYSTEM_ZONE);
    }

    public static Stock addStock(String type, String code, String name) {
        Stock stock = new Stock();
        stock.type = type;
        stock.stockCode = code;
        stock.stockName = name;
        // addTime is the current wall-clock time in milliseconds, stored as text.
        stock.addTime = "" + System.currentTimeMillis();
        db().addStock(stock);
        return stock;
    }

    /**
     * Makes the local clock read the given weekday of this week at the given time, through a
     * default time zone whose offset is chosen for it.
     */
    public static void setLocalTime(DayOfWeek day, int hour, int minute) {
        // Example: if it is Thursday 10:00 UTC and Monday 9:30 is wanted, the Monday of this week
        // at 9:30 lies 72.5 hours earlier. The zone offset becomes minus 72.5 hours, so local time
        // reads Monday 9:30 and then keeps running. Truncating to milliseconds keeps the offset
        // whole, and a week of milliseconds fits in an int.
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.MILLIS);
        LocalDateTime wanted = now.toLocalDate().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                .with(TemporalAdjusters.nextOrSame(day)).atTime(hour, minute);
        long offset = Duration.between(now, wanted).toMillis();
        // Named GMT so java.time, as the server stand-in uses it, still reads the real date.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "GMT"));
    }

    public static MainActivity startMain() {
        // setup() takes the activity through create, start and resume, and settle() then lets its
        // posted work run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    public static PortfolioFragment portfolio(MainActivity activity) {
        // Fails at once when no PortfolioFragment is attached, rather than letting a test go on
        // with a null page.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PortfolioFragment) {
                return (PortfolioFragment) fragment;
            }
        }
        throw new AssertionError("no watch list page");
    }

    /** Runs the main looper, letting a little time pass, so layouts and posted work are done. */
    public static void settle() {
        // Five rounds of 100 ms of looper time plus 10 ms of real sleep give background threads a
        // chance to post results between idles.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(10);
        }
    }

    /** Runs the main looper until the condition holds, while replies arrive from the servers. */
    public static void waitUntil(BooleanSupplier condition) {
        // Gives up after 300 rounds of roughly 20 ms each, a few seconds of real time, and then
        // fails the test.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("condition not reached");
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public static AlertDialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only an AlertDialog that is still showing counts; a dismissed latest dialog fails the
        // same as having none.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            throw new AssertionError("no dialog shown");
        }
        return (AlertDialog) dialog;
    }

    /** Presses OK in the dialog on screen. */
    public static void confirm() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the click runs the work it posted before the test checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
