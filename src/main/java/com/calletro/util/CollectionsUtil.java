package com.calletro.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection helpers.
 */
public class CollectionsUtil {

    /**
     * A copy of the list that can be iterated while the original changes; empty for null.
     */
    public static <T> List<T> getIterationSafeList(List<T> list) {
        return list != null ? new ArrayList<>(list) : new ArrayList<T>();
    }
}
