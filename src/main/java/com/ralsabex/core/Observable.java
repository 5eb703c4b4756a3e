/*
 * Dispatches notifications to registered observers and runs work on a chosen kind of thread,
 * driven by a one-second timer. sendNotification finds the observers whose interest set holds the
 * notification's name and gives each one a runnable, which execute places on the thread type that
 * name asks for. Each timer tick fires the scheduled runnables that are due, broadcasts
 * TIMER_APPLICATION, and counts down an idle budget that execute tops up. When the budget reaches
 * zero, each tick broadcasts APPLICATION_IDLE and runs one queued idle runnable. Every clock
 * reading adds the same static random offset, and execute rebuilds the timer when no tick has been
 * recorded for over 60 seconds.
 */
package com.ralsabex.core;

import com.ralsabex.interfaces.INotifiable;
import com.ralsabex.interfaces.INotification;
import com.ralsabex.interfaces.IObserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;

public class Observable {

    static final boolean LOG_ENABLE = true;
    static final boolean LOG_DISABLE = false;
    static final boolean IDLE_TRACKING_ENABLE = true;
    static final boolean IDLE_TRACKING_DISABLE = false;
    /**
     * Registered observers in insertion order; addObservateur keeps them unique by equals, and the
     * send methods walk the list by index.
     */
    private final List<IObserver> observerArrayList = Collections.synchronizedList(new ArrayList<IObserver>());
    /**
     * Idle work keyed by observer; the LinkedHashMap keeps insertion order, so the oldest entry
     * runs first, one per idle tick.
     */
    private final Map<IObserver, Runnable> idleExecutionList = Collections.synchronizedMap(new LinkedHashMap<IObserver, Runnable>());
    /**
     * Pending scheduled runs. Copy-on-write lets the timer tick remove entries while it iterates a
     * snapshot, while schedule calls from other threads add entries.
     */
    private final CopyOnWriteArrayList<SchedulableThread> schedulablesThread = new CopyOnWriteArrayList<>();
    /**
     * Start value and cap of the idle budget; with one tick per second, about 30 ticks without
     * tracked activity pass before the first idle notification.
     */
    private final int idleMinActivityStep = 30;
    private final ExecutorService singleExecutorService = Executors.newSingleThreadExecutor();
    private final ExecutorService multipleExecutorService = Executors.newFixedThreadPool(4);
    private Timer timer;
    /**
     * Body of APPLICATION_IDLE notifications; it is pre-incremented, so the first one carries 31,
     * and it is not reset in this class, so it keeps rising across idle periods.
     */
    private long idle_counter = idleMinActivityStep;
    /**
     * Idle budget: each tick takes one away, each idle-tracked execute call gives one back up to
     * 30, and zero means idle.
     */
    private int notificationSendIncrement = idleMinActivityStep;//idle seconds
    private TimerTask taskTimer;
    /**
     * Offset in milliseconds added to every clock reading in this class; it is static, so all
     * instances share it.
     */
    private static int decay;

    static {
        // nextInt(59999) yields 0 to 59998, so decay lands between 1 and 59999. The watchdog and
        // due-time comparisons add it on both sides, so only the absolute values sent out are
        // shifted.
        Random random = new Random();
        int low = 1;
        int high = 60000;
        decay = random.nextInt(high - low) + low;
    }

    /**
     * Seeded with the construction time, so the 60-second watchdog in execute cannot fire before
     * the first tick is due.
     */
    private long lastTimerTaskExecute = new Date().getTime() + decay;

    /**
     * Starts the timer at construction, so ticks begin about 5 seconds after an instance exists.
     */
    Observable() {
        initGlobalTimer();
    }

    /**
     * Cancels any previous timer and task before building new ones, so a restart from the watchdog
     * or from a failing tick leaves a single running schedule. When it is called from inside a
     * tick, that run still finishes, and its caller returns right after.
     */
    private void initGlobalTimer() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }
        timer = new Timer();

        if (taskTimer != null) {
            taskTimer.cancel();
            taskTimer = null;
        }

        taskTimer = new TimerTask() {

            @Override
            public void run() {

                // Uses the same offset clock as the due times and the watchdog, so this value
                // compares directly with atTime and lastTimerTaskExecute.
                final long time = new Date().getTime() + decay;
                lastTimerTaskExecute = time;

                //schedulable
                try {
                    // Each due entry is removed before it runs, so it fires once, and its runnable
                    // goes through execute with its own thread type. Entries not yet due wait for
                    // a later tick, so a run can start up to about a second after its due time.
                    for (final SchedulableThread schedulableThread : schedulablesThread) {
                        if (time >= schedulableThread.atTime) {
                            schedulablesThread.remove(schedulableThread);
                            schedulableThread.run();
                        }
                    }
                } catch (Throwable e) {
                    // A failure here rebuilds the timer and skips this tick's notifications.
                    AppLogger.getInstance().logThrowable(this, e);
                    initGlobalTimer();
                    return;
                }

                //send notification
                try {
                    // The body is the offset clock in whole seconds; for example, 12345 ms becomes
                    // 12.
                    sendNotification(new Notification(Notify.TIMER_APPLICATION, time / 1000));
                    /*idle management*/
                    if (notificationSendIncrement <= 0) {
                        // Once the budget is exhausted, every tick sends APPLICATION_IDLE and runs
                        // at most one idle runnable, until idle-tracked execute calls top the
                        // budget up again.
                        sendNotification(new Notification(Notify.APPLICATION_IDLE, ++idle_counter));
                        dequeueIdleExecutionList();
                    } else {
                        // The budget is positive in this branch, so this just decrements it; for
                        // example, 1 becomes 0 and the next tick takes the idle branch.
                        notificationSendIncrement = Math.max(--notificationSendIncrement, 0);
                    }

                } catch (Throwable e) {
                    AppLogger.getInstance().logThrowable(this, e);
                    initGlobalTimer();
                }

            }
        };
        // First tick after 5 seconds, then one every second at a fixed rate.
        timer.scheduleAtFixedRate(taskTimer, 5000, 1000);
    }

    /**
     * If the observer already has an entry, the new runnable is ignored and the first one is kept
     * until it runs.
     */
    public void enqueueIdleExecutionList(IObserver iObserver, Runnable runnable) {
        if (!idleExecutionList.containsKey(iObserver)) {
            idleExecutionList.put(iObserver, runnable);
        }
    }

    /**
     * Runs the oldest entry on the timer thread and removes it even if it threw, so a failing
     * runnable is not retried.
     */
    private void dequeueIdleExecutionList() {
        if (idleExecutionList.size() > 0) {
            Map.Entry<IObserver, Runnable> entry = idleExecutionList.entrySet().iterator().next();
            try {
                entry.getValue().run();
            } catch (Throwable e) {
                AppLogger.getInstance().logThrowable(this, e);
            }
            idleExecutionList.remove(entry.getKey());
        }
    }

    /**
     * time is a delay in seconds that SchedulableThread turns into an absolute due time. The entry
     * keeps the empty prefix, which scheduleDelayable never matches, because its keys always start
     * with the decimal hash code.
     */
    private SchedulableThread _schedule(Runnable runnable, long time, THREAD_TYPE threadType) {
        SchedulableThread schedulableThread = new SchedulableThread(runnable, time, threadType);
        schedulablesThread.add(schedulableThread);
        return schedulableThread;
    }

    /**
     * Synchronized with delObservateur, so the duplicate check and the add happen as one step; a
     * duplicate is only logged.
     */
    public synchronized void addObservateur(final IObserver observer) {
        if (!observerArrayList.contains(observer)) {
            observerArrayList.add(observer);
            if (AppLogger.DEBUG) {
                String listObservateur = "";
                Iterator<IObserver> it = observerArrayList.iterator();
                while (it.hasNext()) {
                    listObservateur = listObservateur.concat(((it.next().getClass().getSimpleName()) + ", "));
                }
                AppLogger.getInstance().log(this, "add (" + observer.getClass().getSimpleName() + ")-> listObservateur  [" + listObservateur + "]");
            }
        } else {
            AppLogger.getInstance().log(this, "unable to add " + observer.getClass().getSimpleName() + " -> exists");
        }
    }

    /**
     * Removing an observer that is not registered changes nothing apart from the debug logs.
     */
    public synchronized void delObservateur(IObserver observer) {
        observerArrayList.remove(observer);
        if (AppLogger.DEBUG) {
            AppLogger.getInstance().log(this, "remove (" + observer.getClass().getName() + ")");
            String listObservateur = "";
            Iterator<IObserver> it = observerArrayList.iterator();
            while (it.hasNext()) {
                listObservateur = listObservateur.concat(((it.next().getClass().getSimpleName()) + ", "));
            }
            AppLogger.getInstance().log(this, "remove (" + observer.getClass().getSimpleName() + ")-> listObservateur  [" + listObservateur + "]");
        }
    }

    /**
     * Calls through this public overload always count as activity for the idle budget.
     */
    public void execute(final Runnable runnable, THREAD_TYPE threadType) {
        execute(runnable, threadType, true);
    }

    private void execute(final Runnable runnable, THREAD_TYPE threadType, boolean idleTracking) {

        // Watchdog: if the last tick is more than 60 seconds old, the timer is rebuilt before
        // dispatching.
        if (new Date().getTime() + decay > lastTimerTaskExecute + 60000) {
            initGlobalTimer();
        }

        if (idleTracking) {
            // Adds one unit of activity, capped at 30; for example, a budget of 29 becomes 30, and
            // 30 stays 30.
            notificationSendIncrement = Math.min(notificationSendIncrement + 1, idleMinActivityStep);
        }
        try {
            // A null thread type makes this switch throw, which the outer catch only logs, so the
            // runnable does not run.
            switch (threadType) {
                case FX_APPLICATION_THREAD:
                    Platform.runLater(runnable);
                    break;

                case SAME_THREAD:
                    // Runs inline on the caller's thread; anything it throws is caught and logged
                    // below.
                    runnable.run();
                    break;

                case NEW_THREAD:
                    try {
                        // If the thread cannot be started, the runnable runs inline instead.
                        new Thread(runnable).start();
                    } catch (Throwable e) {
                        AppLogger.getInstance().logThrowable(this, e);
                        runnable.run();
                    }
                    break;

                case SINGLE_EXECUTOR_SERVICE_THREAD:
                    // Tasks run one at a time in submission order. Exceptions thrown inside them
                    // are held in the Future returned by submit, which is not used, so they do not
                    // reach the catch below.
                    singleExecutorService.submit(runnable);
                    break;

                case MULTIPLE_EXECUTOR_SERVICE_THREAD:
                    // Up to four tasks run at once, with no fixed order between them.
                    multipleExecutorService.submit(runnable);
                    break;
            }

        } catch (Throwable e) {
            AppLogger.getInstance().logThrowable(this, e);
        }
    }

    /**
     * Each of these four schedules one run after time seconds on the named thread type; every call
     * adds a separate entry, even for the same runnable.
     */
    public void scheduleOnNewThread(Runnable runnable, long time) {
        _schedule(runnable, time, THREAD_TYPE.NEW_THREAD);
    }

    public void scheduleOnExecutorThread(Runnable runnable, long time) {
        _schedule(runnable, time, THREAD_TYPE.SINGLE_EXECUTOR_SERVICE_THREAD);
    }

    public void scheduleOnSameThread(Runnable runnable, long time) {
        _schedule(runnable, time, THREAD_TYPE.SAME_THREAD);
    }

    public void scheduleOnFXThread(Runnable runnable, long time) {
        _schedule(runnable, time, THREAD_TYPE.FX_APPLICATION_THREAD);
    }

    /**
     * The delayable variants key the entry by hashCode plus prefix, so a later call with the same
     * pair moves the pending run instead of adding a second one.
     */
    public void scheduleDelayableOnNewThread(int hashCode, String prefix, Runnable runnable, long time) {
        scheduleDelayable(hashCode, prefix, runnable, time, THREAD_TYPE.NEW_THREAD);
    }

    public void scheduleDelayableOnExecutorThread(int hashCode, String prefix, Runnable runnable, long time) {
        scheduleDelayable(hashCode, prefix, runnable, time, THREAD_TYPE.SINGLE_EXECUTOR_SERVICE_THREAD);
    }

    public void scheduleDelayableOnSameThread(int hashCode, String prefix, Runnable runnable, long time) {
        scheduleDelayable(hashCode, prefix, runnable, time, THREAD_TYPE.SAME_THREAD);
    }

    public void scheduleDelayableOnFXThread(int hashCode, String prefix, Runnable runnable, long time) {
        scheduleDelayable(hashCode, prefix, runnable, time, THREAD_TYPE.FX_APPLICATION_THREAD);
    }

    private void scheduleDelayable(int hashCode, String prefix, Runnable runnable, long time, Observable.THREAD_TYPE threadType) {
        //change time of existing runnable with same hashcode and prefix
        String _prefix = String.valueOf(hashCode).concat(prefix);
        // Key example: hashCode 42 and prefix "save" give "42save". A pending entry with that key
        // gets the new runnable and a due time counted from now, but it keeps the thread type it
        // was created with.
        for (SchedulableThread schedulableThread : schedulablesThread) {
            if (schedulableThread.prefix.equals(_prefix)) {
                schedulableThread.scheduleAt(runnable, time);
                return;
            }
        }
        //add new SchedulableThread
        SchedulableThread schedulableThread = _schedule(runnable, time, threadType);
        //update prefix
        schedulableThread.prefix = _prefix;
    }

    /**
     * sends the notification to every observer interested in its name
     */
    public void sendNotification(final INotification notification) {
        IObserver observer;
        // The size is read again on each pass over the synchronized list; the three-argument
        // overload checks the interest set again before dispatching.
        for (int j = 0; observerArrayList.size() > j; j++) {
            observer = observerArrayList.get(j);
            if (observer.getListNotificationInterests().contains(notification.getName())) {
                sendNotification(notification, observer);
            }
        }
    }

    /**
     * Same as above, limited to observers that are instances of cls, so subclasses of cls also
     * match.
     */
    public void sendNotification(final INotification notification, Class<?> cls) {
        IObserver observer;
        for (int j = 0; observerArrayList.size() > j; j++) {
            observer = observerArrayList.get(j);
            if (observer.getListNotificationInterests().contains(notification.getName()) && cls.isInstance(observer)) {
                sendNotification(notification, observer);
            }
        }
    }

    public void sendNotification(final INotification notification, final INotifiable iNotifiable) {
        // Only receivers whose interest set holds the name get a dispatch; otherwise a log line is
        // the only effect.
        if (iNotifiable.getListNotificationInterests().contains(notification.getName())) {
            String log = "";
            // The log text is built here on the calling thread and captured by the runnable, which
            // writes it only if the notification name also has logging enabled.
            if (AppLogger.DEBUG) {
                log = (notification.getName() + " to " + iNotifiable.getClass().getSimpleName() + " " + iNotifiable.hashCode());
                if (notification.getBody() != null) {
                    if (notification.getBody() instanceof String) {
                        log += " body -> " + notification.getBody();
                    } else {
                        log += " body -> " + notification.getBody().toString();
                    }
                }
                if (notification.getType() != Notify.TYPE.UNDEFINED) {
                    log += " type ->  " + notification.getType();
                }
            }
            final String _log = log;
            Runnable start = new Runnable() {
                @Override
                public void run() {
                    if (AppLogger.DEBUG && (notification.getName().islogEnable())) {
                        AppLogger.getInstance().log(this, "sendNotification " + _log);
                    }
                    iNotifiable.handleNotification(notification);
                }
            };

            // The notification name decides both the thread that runs handleNotification and
            // whether this dispatch counts toward the idle budget.
            execute(start, notification.getName().getThreadType(), notification.getName().isIdleTrackingEnable());
        } else {
            AppLogger.getInstance().log(this, "No Observer for " + notification.getName());
        }

    }

    /**
     * Blocks the calling thread; an interrupt ends the wait early and is only logged.
     */
    public void sleep(long delay) {
        try {
            Thread.sleep(delay);
        } catch (Throwable e) {
            AppLogger.getInstance().logThrowable(this, e);
        }
    }

    public enum THREAD_TYPE {
        FX_APPLICATION_THREAD, SAME_THREAD, NEW_THREAD, SINGLE_EXECUTOR_SERVICE_THREAD, MULTIPLE_EXECUTOR_SERVICE_THREAD
    }

    /**
     * A pending run: due time on the offset clock, the runnable, a thread type fixed at creation,
     * and an optional key used by scheduleDelayable.
     */
    private class SchedulableThread {
        private final THREAD_TYPE threadType;
        private long atTime;
        private Runnable runnable;
        private String prefix = "";

        SchedulableThread(Runnable _runnable, long time, THREAD_TYPE _threadType) {
            scheduleAt(_runnable, time);
            threadType = _threadType;
        }

        private void scheduleAt(Runnable _runnable, long time) {
            // For example, time 5 gives a due time 5000 ms after now on the offset clock; a zero
            // or negative time is due at the next tick.
            atTime = new Date().getTime() + decay + (time * 1000);
            runnable = _runnable;
        }

        private void run() {
            try {
                // Goes through the public execute, so each scheduled run counts as activity for
                // the idle budget.
                execute(runnable, threadType);
            } catch (Throwable e) {
                AppLogger.getInstance().logThrowable(this, e);
            }
        }
    }
}
