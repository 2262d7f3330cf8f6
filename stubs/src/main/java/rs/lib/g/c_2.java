package rs.lib.g;

import java.util.ArrayList;
import java.util.List;

import rs.lib.l.b.a_2;
import rs.lib.l.b.b_2;

/**
 * Stand-in for the maker's library rs.lib: a signal. a(listener) adds, b(listener) adds for one
 * dispatch, c(listener) removes, a(event) dispatches to the listeners added so far.
 */
public class c_2<T extends a_2> {
    private final List<b_2<? super T>> myListeners = new ArrayList<>();
    private final List<b_2<? super T>> myOnce = new ArrayList<>();

    public synchronized void a(b_2<? super T> listener) {
        myListeners.add(listener);
    }

    public synchronized void b(b_2<? super T> listener) {
        myListeners.add(listener);
        myOnce.add(listener);
    }

    public synchronized void c(b_2<? super T> listener) {
        myListeners.remove(listener);
        myOnce.remove(listener);
    }

    public void a(T event) {
        List<b_2<? super T>> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(myListeners);
            myListeners.removeAll(myOnce);
            myOnce.clear();
        }
        for (b_2<? super T> listener : listeners) {
            listener.onEvent(event);
        }
    }
}
