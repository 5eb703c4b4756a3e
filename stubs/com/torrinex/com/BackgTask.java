// Stand-in for the Windows COM bridge (com.torrinex.com), which can't be had here: runs a task off the caller's thread.
package com.torrinex.com;

public class BackgTask {
    public static void run(Runnable task) {
        Thread t = new Thread(task, "BackgTask");
        t.setDaemon(true);
        t.start();
    }
}
