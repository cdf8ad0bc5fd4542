/*
 * Runs a loop on its own thread that calls poll on every registered poller, records how long the
 * cycle took, then sleeps rate ms. The thread field doubles as the stop flag: start replaces it,
 * stop clears it, and a loop ends once the field no longer holds its own thread.
 */
package unnamed;

import java.util.Vector;

/**
 * Polling controller: polls every registered poller once a cycle, a cycle every rate ms.
 */

public class PollingController implements Runnable {

    // registered pollers
    Vector pollers = new Vector();

    private int rate = 1000;
    private volatile Thread thread;

    // cycle times in ms
    private int last;
    private int shortest;
    private int longest;
    private int cycles;

    public void setRate(int aRate) {
        rate = aRate;
    }

    public int getRate() {
        return rate;
    }

    // start polling
    public synchronized void start() {
        // Statistics reset on each start; a loop from an earlier start exits after its sleep,
        // because the field now names the new thread.
        last = shortest = longest = cycles = 0;
        thread = new Thread(this);
        thread.start();
    }

    // stop polling; the thread ends after its current cycle
    public synchronized void stop() {
        thread = null;
    }

    public void run() {
        while (thread==Thread.currentThread()) {
            long begin = System.currentTimeMillis();

            // A copy, so pollers that register or stop during the cycle don't disturb the
            // iteration.
            Object[] list = pollers.toArray();
            for (int i=0;i<list.length;i++)
                ((Poller) list[i]).poll();

            last = (int) (System.currentTimeMillis()-begin);
            // The first cycle seeds shortest; for example, cycles of 30, 20 and 40 ms give
            // shortest 20 and longest 40.
            shortest = (cycles==0)? last : Math.min(shortest,last);
            longest = Math.max(longest,last);
            cycles++;

            try {
                // The pause comes after the work, so a new cycle begins every cycle time plus rate
                // ms.
                Thread.sleep(rate);
            }
            catch (InterruptedException e) {}
        }
    }

    // last cycle time
    public int getLastTime() {
        return last;
    }

    // shortest cycle time
    public int getShortestTime() {
        return shortest;
    }

    // longest cycle time
    public int getLongestTime() {
        return longest;
    }
}
