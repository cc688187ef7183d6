package app.net;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapUtils {
    public static boolean isEmpty(Map<?, ?> map) {
        // True for null as well as for a map with no entries.
        return map == null || map.isEmpty();
    }

    /**
     * A copy of the keys, so the map can change while the list is walked; null for a null map.
     */
    public static <K> List<K> keys(Map<K, ?> map) {
        if (map == null) return null;
        return new ArrayList<K>(map.keySet());
    }
}
