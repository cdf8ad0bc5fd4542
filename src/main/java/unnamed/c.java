package unnamed;

import java.util.Vector;

/**
 * Polling controller: polls every registered poller once a cycle, a cycle every rate ms.
 */

public class c implements Runnable {

    // registered pollers
    Vector pollers = new Vector();

    private int rate = 1000;
    private volatile Thread thread;

    // cycle times in ms
    private int last;
    private int shortest;
    private int longest;
    private int cycles;

    public void a(int aRate) {
        rate = aRate;
    }

    public int a() {
        return rate;
    }

    // start polling
    public synchronized void b_2() {
        last = shortest = longest = cycles = 0;
        thread = new Thread(this);
        thread.start();
    }

    // stop polling; the thread ends after its current cycle
    public synchronized void a_4() {
        thread = null;
    }

    public void run() {
        while (thread==Thread.currentThread()) {
            long begin = System.currentTimeMillis();

            Object[] list = pollers.toArray();
            for (int i=0;i<list.length;i++)
                ((u) list[i]).poll();

            last = (int) (System.currentTimeMillis()-begin);
            shortest = (cycles==0)? last : Math.min(shortest,last);
            longest = Math.max(longest,last);
            cycles++;

            try {
                Thread.sleep(rate);
            }
            catch (InterruptedException e) {}
        }
    }

    // last cycle time
    public int a_3() {
        return last;
    }

    // shortest cycle time
    public int b() {
        return shortest;
    }

    // longest cycle time
    public int c_2() {
        return longest;
    }
}
