package com.syvivel.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DoubleUtils {

    /**
     * 四舍五入保留scale位小数, e.g. round(12.345, 2) gives 12.35.
     */
    public static double round(double value, int scale) {
        // Double.toString keeps the decimal text, so 12.345 rounds to 12.35 rather than from its
        // binary value 12.3449999….
        return new BigDecimal(Double.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
