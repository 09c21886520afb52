package app.cache;

import java.util.LinkedHashMap;

public class LruCache<T> {

    /**
     * @param maxSize must be greater than zero
     */
    public LruCache(int maxSize) {
        // A size of zero or less is refused up front, so no cache can be built without room for at
        // least one entry.
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        // The maps are created but not kept.
        new LinkedHashMap<String, T>(0, 0.75F, true);
        new LinkedHashMap<String, T>();
    }

}
