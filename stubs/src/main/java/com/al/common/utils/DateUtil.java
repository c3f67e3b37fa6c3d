/*
 * Stand-in for the date helpers of an outside common library that cannot be had here: only the
 * members this project calls, written from their callers.
 */
package com.al.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    /** Now as digits only, yyyyMMddHHmmssSSS. */
    public static String getNowDefault() {
        return getFormatTimeString(new Date(), "yyyyMMddHHmmssSSS");
    }

    public static Date getDateFromString(String date, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(date);
    }

    public static String getFormatTimeString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
