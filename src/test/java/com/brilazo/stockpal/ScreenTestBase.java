package com.brilazo.stockpal;

import static com.brilazo.stockpal.TestSupport.reset;
import static com.brilazo.stockpal.TestSupport.setLocalTime;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;

import stubs.StandInServer;

/**
 * Screens that fetch: the server stand-in runs for the class, the clock stands at a weekend so
 * the timed refreshes stay quiet unless a test moves it, and each test starts afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    @BeforeClass
    public static void startStandInServer() {
        StandInServer.start();
    }

    @AfterClass
    public static void stopStandInServer() {
        StandInServer.stop();
    }

    @Before
    public void quietWeekend() {
        setLocalTime(DayOfWeek.SATURDAY, 12, 0);
    }

    @After
    public void resetApp() {
        reset();
    }
}
