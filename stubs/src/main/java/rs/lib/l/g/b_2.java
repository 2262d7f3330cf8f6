package rs.lib.l.g;

import android.os.Handler;
import android.os.Looper;

import rs.lib.g.Signal;
import rs.lib.l.b.Event;

/**
 * Stand-in for the maker's library rs.lib: a timer on the main thread. a(delay) and a(count) set
 * the delay and the number of ticks (0 repeats for ever), g() starts, h() stops, d() is the tick
 * signal.
 */
public class b_2 {
    private final Handler myHandler = new Handler(Looper.getMainLooper());
    private final Signal<Event> myTickSignal = new Signal<>();
    private long myDelay;
    private int myRepeatCount;
    private int myTickCount;
    private final Runnable myTick = this::tick;

    public b_2(long delay, int repeatCount) {
        myDelay = delay;
        myRepeatCount = repeatCount;
    }

    public Signal<Event> d() {
        return myTickSignal;
    }

    public void a(long delay) {
        myDelay = delay;
    }

    public void a(int repeatCount) {
        myRepeatCount = repeatCount;
    }

    public void g() {
        h();
        myTickCount = 0;
        myHandler.postDelayed(myTick, myDelay);
    }

    public void h() {
        myHandler.removeCallbacks(myTick);
    }

    private void tick() {
        myTickCount++;
        if (myRepeatCount == 0 || myTickCount < myRepeatCount) {
            myHandler.postDelayed(myTick, myDelay);
        }
        myTickSignal.dispatch(new Event("tick"));
    }
}
