/*
 * Null-tolerant emptiness and equality checks. Only null, a List of size zero, or a String that is
 * blank after trimming counts as empty; any other object, including an empty Set or Map, is not
 * empty.
 */
package com.syvivel.common.utils.xy;

import java.util.List;
import java.util.Objects;

public class XyObjUtils {


    /**
     * 判断对象是否为空，支持String、List
     */
    public static boolean isEmpty(Object o) {
        if (o == null) return true;

        if (o instanceof List) {
            return ((List) o).size() == 0;
        }

        if (o instanceof String) {
            // For example, "  " trims to "" and counts as empty.
            return ((String) o).trim().equals("");
        }

        return false;
    }

    public static boolean isNotEmpty(Object o) {
        return !isEmpty(o);
    }


    public static boolean equals(Object object1, Object object2) {
        return Objects.equals(object1, object2);
    }

    public static boolean notEquals(Object object1, Object object2) {
        return !equals(object1, object2);
    }

}
