package rs.lib.e;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's library rs.lib: collection utilities; filter(list, condition) filters.
 */
public class CollectionUtil {
    public static <T> List<T> filter(List<T> list, Condition<T> filter) {
        List<T> result = new ArrayList<>();
        for (T item : list) {
            filter.item = item;
            if (filter.condition()) {
                result.add(item);
            }
        }
        return result;
    }

    public abstract static class Condition<T> {
        protected T item;

        protected abstract boolean condition();
    }
}
