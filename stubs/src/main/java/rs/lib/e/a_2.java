package rs.lib.e;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's library rs.lib: collection utilities; a(list, condition) filters.
 */
public class a_2 {
    public static <T> List<T> a(List<T> list, d_2<T> filter) {
        List<T> result = new ArrayList<>();
        for (T item : list) {
            filter.item = item;
            if (filter.condition()) {
                result.add(item);
            }
        }
        return result;
    }

    public abstract static class d_2<T> {
        protected T item;

        protected abstract boolean condition();
    }
}
