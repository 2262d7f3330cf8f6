package rs.lib.g;

import java.util.ArrayList;
import java.util.List;

import rs.lib.l.b.Event;
import rs.lib.l.b.EventListener;

/**
 * Stand-in for the maker's library rs.lib: a signal. add(listener) adds, addOnce(listener) adds for
 * one dispatch, remove(listener) removes, dispatch(event) dispatches to the listeners added so far.
 */
public class Signal<T extends Event> {
    private final List<EventListener<? super T>> myListeners = new ArrayList<>();
    private final List<EventListener<? super T>> myOnce = new ArrayList<>();

    public synchronized void add(EventListener<? super T> listener) {
        myListeners.add(listener);
    }

    public synchronized void addOnce(EventListener<? super T> listener) {
        myListeners.add(listener);
        myOnce.add(listener);
    }

    public synchronized void remove(EventListener<? super T> listener) {
        myListeners.remove(listener);
        myOnce.remove(listener);
    }

    public void dispatch(T event) {
        List<EventListener<? super T>> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(myListeners);
            myListeners.removeAll(myOnce);
            myOnce.clear();
        }
        for (EventListener<? super T> listener : listeners) {
            listener.onEvent(event);
        }
    }
}
