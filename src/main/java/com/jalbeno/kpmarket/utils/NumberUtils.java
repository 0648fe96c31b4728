/*
 * Formats numbers for display with DecimalFormat. Prices always show two decimals, with either a ￥
 * prefix or a 元 suffix, so 12.5 becomes "￥12.50" or "12.50元". Quantities become "X " plus the
 * whole number, so 3 becomes "X 3".
 */
package com.jalbeno.kpmarket.utils;

import java.text.DecimalFormat;

/**
 * 对数字进行格式化
 */
public class NumberUtils {
    /** 格式化金额 **/
     public static String formatPrice(double price) {
        DecimalFormat df = new DecimalFormat("0.00");
        String format = "￥" + df.format(price);
        return format;
    }
    /** 格式化金额 **/
    public static String formatDetailPrice(double price) {
        DecimalFormat df = new DecimalFormat("0.00");
        String format = df.format(price)+"元" ;
        return format;
    }
    /** 格式化数量 **/
    public static String formatCommitNum(int num) {
        DecimalFormat df = new DecimalFormat("0");
        String format = "X "+df.format(num)+"";
        return format;
    }
}
