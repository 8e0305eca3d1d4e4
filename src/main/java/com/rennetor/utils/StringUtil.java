/*
 * String checks and number formatting built on BigDecimal: stripping trailing zeros, half-up
 * rounding to a set scale, and appending the points name from string resources. Phone checks match
 * 11-digit strings starting with 1.
 */
package com.rennetor.utils;

import com.rennetor.GApp;
import com.rennetor.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StringUtil {

    public static boolean isEmptyString(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 去掉末尾的 0：150f 为 "150"，19.9f 为 "19.9"
     */
    public static String getSimpleFloat(float f) {
        // String.valueOf avoids the float's binary expansion. toPlainString keeps 150 from
        // printing as 1.5E+2 after stripTrailingZeros.
        return new BigDecimal(String.valueOf(f)).stripTrailingZeros().toPlainString();
    }

    /**
     * 保留 decimals 位小数（四舍五入）；不是数字时原样返回
     */
    public static String getFormatDecimalString(String num, int decimals) {
        try {
            // Example: "2.345" with 2 decimals gives "2.35", and "2" with 2 gives "2.00" because
            // setScale pads with zeros.
            return new BigDecimal(num).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return num;
        }
    }

    /**
     * 积分数（最多两位小数，去掉末尾的 0）加积分名称
     */
    public static String getRecieptFormatString(double reciept) {
        // Example: 12.5 rounds to 12.50, then strips to 12.5; 3.999 rounds to 4.00 and prints 4.
        return BigDecimal.valueOf(reciept).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
                + GApp.instance().getString(R.string.recieptName);
    }

    public static String getRecieptFormatString(String reciept) {
        try {
            return getRecieptFormatString(Double.parseDouble(reciept));
        } catch (Exception e) {
            // A non-numeric string is shown as given, still followed by the points name.
            return reciept + GApp.instance().getString(R.string.recieptName);
        }
    }

    public static boolean isPhoneNumberValid(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * matches tests the whole string. The first method accepts any 11 digits starting with 1; this
     * one also requires a second digit from 3 to 9.
     */
    public static boolean isMobilePhoneNumberValid(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
