/*
 * Runs as a background thread that calls the listener's TimerEvent with the stored object and then
 * sleeps, looping with no exit.
 */
package uk.ac.db;

class Timer extends Thread {
    private TimerListener timerListener;
    private int cycle;
    private Object object;

    /**
     * cycle is multiplied by this, so cycle counts seconds: cycle 5 sleeps 5000 ms.
     */
    private static final int TIMER_LENGTH = 1000; // milisecs

    public Timer(TimerListener timerListener, int cycle) {
        this.timerListener = timerListener;
        this.cycle = cycle;
        object = null;
    }

    public Timer( TimerListener timerListener, int cycle, Object object) {
        this.timerListener = timerListener;
        this.cycle = cycle;
        this.object = object;
    }

    public void run() {
        while (true) {
            // With a null listener, the thread only sleeps.
            if (timerListener != null )
                timerListener.TimerEvent(object);
            try {
                // The event fires before the first sleep, so the first call is immediate;
                // interrupts are swallowed, so they do not end the loop.
                sleep(cycle * TIMER_LENGTH);
            } catch (InterruptedException ex) {
            }
        }
    }

    public String toString() {
        return "Timer" + "{" +
                "timerListener=" + timerListener +
                ", cycle=" + cycle +
                ", object=" + object +
                "}";
    }
}
