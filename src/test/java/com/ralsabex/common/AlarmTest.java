package com.ralsabex.common;

import com.ralsabex.AppHarness;
import com.ralsabex.core.Facade;
import com.ralsabex.core.Observable;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import static com.ralsabex.AppHarness.waitForText;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** At the 240th idle tick the alarms of ALARM_LIST within seven days give one tray reminder per document and date. */
class AlarmTest {

    /** Moves the program's idle clock (ticks counted after 30 s without activity) to this tick, then keeps the user away for 10 s. */
    static void idleTick(long tick) throws Exception {
        // Both fields are private to Observable and are set on the Facade instance, so they are
        // reached by reflection.
        Field counter = Observable.class.getDeclaredField("idle_counter");
        Field activity = Observable.class.getDeclaredField("notificationSendIncrement");
        counter.setAccessible(true);
        activity.setAccessible(true);
        // Set one below the target so the program's next increment lands on the wanted tick.
        counter.setLong(Facade.getInstance(), tick - 1);
        Thread away = new Thread(() -> {
            try {
                // Resets the activity count every 100 ms, 100 times, which gives about 10 s
                // without user activity.
                for (int i = 0; i < 100; i++, Thread.sleep(100)) {
                    activity.setInt(Facade.getInstance(), 0);
                }
            } catch (Exception ignored) {
                // test over
            }
        });
        // Daemon, so a loop still running never keeps the JVM alive after the test.
        away.setDaemon(true);
        away.start();
    }

    static boolean shown(String text, int seconds) throws Exception {
        try {
            waitForText(text, seconds);
            return true;
        } catch (AssertionError notShown) {
            return false;
        }
    }

    @Test
    void alarmReminderOncePerDocumentAndDate() throws Exception {
        AppHarness.start("GED_APPLICATION", true);
        AppHarness.configureAliceAgent();

        idleTick(240);
        waitForText("Alarme GED Facture 2024-001", 20);
        // Waits until every reminder has gone, so a leftover one is not taken for a new one.
        while (shown("Alarme GED", 1)) {
            Thread.sleep(200);
        }
        // 240 ticks later, a repeat of the same reminder would show here.
        idleTick(480);
        assertFalse(shown("Alarme GED", 8), "no second reminder for the same alarm");
    }
}
