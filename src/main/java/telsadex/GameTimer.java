/*
 * A background thread that drives a repaint loop with a minutes/seconds clock and a separate
 * countdown. The constructor starts the thread at once, but each pass spins on waiting until
 * another thread clears it. Each pass re-sends a held key to the screen, then requests a repaint,
 * then advances the clock by period milliseconds, then sleeps for period.
 */
package telsadex;

public class GameTimer extends Thread {
    private boolean idle = false;
    public int lastKey = 0;
    public boolean keyDone = true;
    private TelsadexScreen canvas;
    public boolean running;
    public short period;
    /**
     * Volatile because run spins on it from this thread while others set it; it starts true so
     * nothing repaints until it is cleared.
     */
    public volatile boolean waiting;
    public boolean clockEnabled;
    public boolean countdownEnabled;
    public int minutes = 0;
    public int seconds = 0;
    public int millis = 0;
    public int countdown = 24;

    public GameTimer(TelsadexScreen canvas, short period) {
        this.canvas = canvas;
        this.period = period;
        this.waiting = true;
        this.clockEnabled = true;
        this.countdownEnabled = true;
        this.begin();
    }

    public void setTime(int minutes, int seconds) {
        this.millis = 0;
        this.seconds = seconds;
        this.minutes = minutes;
        this.countdown = 24;
    }

    public void run() {
        while(this.running) {
            // While keyDone is false the last key is re-sent on every tick, so a held key keeps
            // acting.
            if(this.lastKey != 0 && !this.keyDone) {
                this.canvas.handleRelease(this.lastKey);
            }

            while(this.waiting) {
                Thread.yield();
            }

            this.canvas.repaint();
            if(this.clockEnabled) {
                this.millis += this.period;
                // Strictly greater: with period 100 and millis 0, the first second passes after
                // eleven ticks (1100 leaves 100), then every ten.
                if(this.millis > 1000) {
                    this.millis -= 1000;
                    --this.seconds;
                    if(this.countdownEnabled) {
                        --this.countdown;
                    }

                    // Borrow from minutes: 2:00 becomes 2:-1, then 1:59; with no minutes left,
                    // seconds keep going negative.
                    if(this.seconds < 0 && this.minutes > 0) {
                        this.seconds += 60;
                        --this.minutes;
                    }
                }
            }

            try {
                Thread.sleep(this.period);
            } catch (InterruptedException e) {
            }
        }

    }

    public void begin() {
        this.running = true;
        this.start();
    }
}
