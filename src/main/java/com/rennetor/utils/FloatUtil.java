/*
 * Float add and subtract build each BigDecimal from String.valueOf, the shortest decimal that
 * reads back as the float, so 19.9f is used as exactly 19.9 rather than its binary expansion. div
 * rounds the quotient half-up to two decimal places.
 */
package com.rennetor.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额的精确运算
 */
public class FloatUtil {

    public static float add(float a, float b) {
        return new BigDecimal(String.valueOf(a)).add(new BigDecimal(String.valueOf(b))).floatValue();
    }

    public static float sub(float a, float b) {
        return new BigDecimal(String.valueOf(a)).subtract(new BigDecimal(String.valueOf(b))).floatValue();
    }

    public static float div(double a, double b) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), 2, RoundingMode.HALF_UP).floatValue();
    }
}
