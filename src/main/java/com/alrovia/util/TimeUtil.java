/*
 * Static helpers that turn millisecond timestamps and durations into display strings, mostly with
 * Chinese unit words, and parse formatted or digit-bearing strings back into milliseconds. Each
 * call creates its own SimpleDateFormat, so no formatter is shared between calls. Most methods
 * catch failures, print them and return a fallback: an empty string, 0 or the current time,
 * depending on the method. The validity, time-ago and countdown helpers read the system clock on
 * every call.
 */
package com.alrovia.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class TimeUtil {


    /**
     * Uses the default locale; an invalid pattern is not caught and throws to the caller.
     */
    public static String getDate(String formatString){
        SimpleDateFormat sdf =new SimpleDateFormat(formatString, Locale.getDefault());
        Date curDate =new Date(System.currentTimeMillis());//获取当前时间
        return sdf.format(curDate);
    }

    /**
     * 将时间转换成日期和时分秒的格式
     */
    public static String formatTime(Long time){
        // Splits a millisecond duration into days, hours, minutes and whole seconds, dropping
        // leftover milliseconds, and writes only the non-zero parts: 90061000 gives 1天1小时1分1秒,
        // 3600000 gives 1小时, and anything under 1000 gives an empty string. A null argument throws
        // when unboxed.
        Integer Myss=1000;
        Integer Mymm=Myss*60;
        Integer Myhh=Mymm*60;
        Integer Myday=Myhh*24;
        //分别求出天，小时，分钟，秒
        Long day = time/ Myday;
        Long hour = (time -day*Myday)/Myhh;
        Long minute = (time -day*Myday-hour*Myhh)/Mymm;
        Long second = (time -day*Myday-hour*Myhh-minute*Mymm)/Myss;
        StringBuilder builder = new StringBuilder();
        if (day > 0) {
            builder.append(day);
            builder.append("天");
        }

        if (hour > 0) {
            builder.append(hour);
            builder.append("小时");
        }
        if (minute > 0) {
            builder.append(minute );
            builder.append("分");
        }
        if (second >0) {
            builder.append(second);
            builder.append("秒");
        }
        return builder.toString();
    }


    /**
     * Formats in the device's default time zone, so the same value shows different wall-clock text
     * on devices in different zones.
     */
    @SuppressLint("SimpleDateFormat")
    public static String dateToString(long data) {
        try {
            Date date = new Date(data);
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyy/MM/dd HH:mm:ss");
            String d = format.format(date);
            return d;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * An invalid pattern is caught, and an empty string is returned.
     */
    @SuppressLint("SimpleDateFormat")
    public static String dateToString(long data, String format) {
        try {
            Date date = new Date(data);
            SimpleDateFormat format1 = new SimpleDateFormat(
                    format);
            String d = format1.format(date);
            return d;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Removes every match of regx and parses what is left as epoch milliseconds: "t=123" with regx
     * "[^0-9]" leaves 123. If parsing fails, the current time is formatted instead.
     */
    public static String dateToString(String in, String format, String regx){
        long l = System.currentTimeMillis();
        try {
            l = Long.parseLong(Pattern.compile(regx).matcher(in).replaceAll("").trim());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateToString(l,format);

    }

    /**
     * Parses and formats with the same pattern, which normalises the input; for example,
     * single-digit month or day fields come back zero-padded. Unparseable input gives an empty
     * string.
     */
    public static String reFormatDate(String indate, String inFormat){
        SimpleDateFormat formatter = new SimpleDateFormat(inFormat, Locale.getDefault());
        try {
            Date date = formatter.parse(indate);
            return formatter.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A parse failure returns 0, which cannot be told apart from the epoch itself.
     */
    public static long stringToDate(String str, String inFormat){
        long l = 0;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(inFormat, Locale.getDefault());
            Date date = formatter.parse(str);
            l =  date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return l;
    }

    /**
     * Works like the regex variant of dateToString, but returns 0 instead of the current time when
     * parsing fails.
     */
    public static long stringToDate2(String in, String in_regex){
        long l = 0;
        try {

            Pattern p = Pattern.compile(in_regex);
            l = Long.parseLong(p.matcher(in).replaceAll("").trim());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }


    /**
     * Pads to two digits: 7 gives "07", 123 gives "123", and zero or negative input gives "00".
     */
    public static String timeStringFormat(int time){
        if(time<=0) return "00";
        if (time<10) {
            return "0"+time;
        } else {
            return String.valueOf(time);
        }
    }

    /**
     *由毫秒返回时长
     */
    public static String stringForTime3(long time) {
        if (time <= 0) {
            return "0秒";
        }

        // Counts whole seconds and never wraps minutes into hours, so 3725000 gives 62分05秒 and
        // 45000 gives 45秒.
        long allSeconds = time / 1000;
        long sec = allSeconds % 60;
        long min = allSeconds/60;
        if(min >0){
            return String.format("%d分%02d秒", min, sec);
        }else{
            return String.format("%d秒", sec);
        }
    }
    /**
     * Also has no hour field: 3725000 gives "62:05".
     */
    public static String stringForTime2(long time) {
        if (time <= 0) {
            return "0:00";
        }

        long allSeconds = time / 1000;
        long sec = allSeconds % 60;
        long min = allSeconds/60;
        return String.format("%d:%02d", min, sec);
    }

    /**
     * The input is in seconds, and leftover seconds are dropped: 3725 gives 1小时02分钟, while 59
     * gives 0分钟.
     */
    public static String stringForTime4(int allSeconds) {
        if (allSeconds <= 0) {
            return "0分钟";
        }

        int min = allSeconds/60 % 60;
        int hour = allSeconds / 3600;
        if(hour >0){
            return String.format("%d小时%02d分钟", hour, min);
        }else{
            return String.format("%d分钟", min);
        }
    }

    /**
     * Returns HTML font markup with the colour inserted as given. Hours are rounded, so any value
     * from 1800 seconds up uses the hour branch: 5400 (1.5 h) shows 2, and 1799 shows 29 minutes.
     */
    public static String stringForTime5(int allSeconds, String color) {
        if (allSeconds <= 0) {
            return "0分钟";
        }

        int min = allSeconds/60 % 60;
        int hour = Math.round((float)allSeconds / 3600);
        if(hour >0){
            return String.format("<font color=%s>%d</font>小时", color, hour);
        }else{
            return String.format("<font color=%s>%d</font>分钟", color, min);
        }
    }

    /**
     * Zero or negative input is treated as 120 seconds, giving 2分钟; 59 gives 59秒, and 119 gives
     * 1分钟 because minutes are truncated.
     */
    public static String stringForTime6(int allSeconds) {
        if (allSeconds <= 0) {
            allSeconds = 120;
        }

        if(allSeconds<60){
            return String.format("%d秒", allSeconds);
        }else{
            return String.format("%d分钟", allSeconds/60);
        }
    }



    /**
     * Hours appear only from one hour up: 3725000 gives "1:02:05" and 65000 gives "01:05".
     */
    public static String stringForTime(int timeMs) {
        if (timeMs <= 0) {
            return "00:00";
        }

        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Buckets the remaining time until endTime: more than 90 days or already expired gives "",
     * more than a day gives whole days (36 hours gives 1天), more than an hour gives whole hours,
     * and any positive remainder up to an hour gives 1小时.
     */
    public static String getStringTimeValidity(long endTime){
        try {
        long t = (endTime - System.currentTimeMillis())/1000;//s为单位
        if(t>60*60*24*90)return ""; //90天以上
        if(t>60*60*24)return (t/(60*60*24))+"天";
        if(t>60*60)return (t/(60*60))+"小时";
        if(t>0)return "1小时";
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Has no 90-day cap, and every remainder up to an hour, including an expired one, gives 1小时.
     */
    public static String getStringTimeValidity2(long endTime){
        try {
            long t = (endTime - System.currentTimeMillis())/1000;//s为单位
            if(t>60*60*24)return (t/(60*60*24))+"天";
            if(t>60*60)return (t/(60*60))+"小时";
        }catch (Exception e){
            e.printStackTrace();
        }
        return "1小时";
    }


    /**
     * Describes elapsed time using months of 30 days and years of 360 days. For example, 50 hours
     * ago gives am = 2, which shows 前天. A future time gives a negative difference, which falls
     * into 刚刚.
     */
    public static String getStringTimeToNow(long time){
        try {
        long t = System.currentTimeMillis()-time;
        if(t<60*1000)return "刚刚";
        if(t<60*60*1000)return t/(60*1000)+"分钟前";
        if(t<60*60*24*1000)return t/(60*60*1000)+"小时前";
        // The L suffix is needed because 30 days in milliseconds (2592000000) exceeds the int
        // range; the smaller limits above still fit in an int.
        if(t<60*60*24*30*1000L) {
            long am = t / (60 * 60 * 24 * 1000);
            if (am == 1) return "昨天";
            if (am == 2) return "前天";
            return am + "天前";
        }
        if(t<60*60*24*30*12*1000L)
        {
            Logger.e("time", "" + t);
            return t/(60*60*24*30*1000L)+"个月前";
        }
            return t / (60 * 60 * 24 * 30 * 12 * 1000L) + "年前";
        }catch (Exception e){
            e.printStackTrace();
        }
            return "";
    }

    /**
     * Parses "HH:mm:ss" on a fixed reference day and subtracts that day's midnight, giving
     * milliseconds since midnight: "01:02:03" gives 3723000. Bad input gives 0.
     */
    public static long getStringTimeToSecond(String time) {
        long l = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
            String date = "2000年01月01日  ";
            l = sdf.parse(date+time).getTime()-sdf.parse(date+"00:00:00").getTime();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }

    /**
     * Time left until the next hour:00:00 (today if that is still ahead, else tomorrow), as
     * {days, hours, minutes, seconds}.
     */
    public static int[] getTomorrowDeltaTime(int hour) {
        java.util.Calendar now = java.util.Calendar.getInstance();
        java.util.Calendar target = (java.util.Calendar) now.clone();
        target.set(java.util.Calendar.HOUR_OF_DAY, hour);
        target.set(java.util.Calendar.MINUTE, 0);
        target.set(java.util.Calendar.SECOND, 0);
        target.set(java.util.Calendar.MILLISECOND, 0);
        // If the target equals now, it counts as already passed. Example: at 22:30:00 with hour 8,
        // today's 08:00 has passed, so the target moves to tomorrow and the result is {0, 9, 30,
        // 0}.
        if (!target.after(now)) {
            target.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        long seconds = (target.getTimeInMillis() - now.getTimeInMillis()) / 1000;
        return new int[]{(int) (seconds / 86400), (int) (seconds % 86400 / 3600),
                (int) (seconds % 3600 / 60), (int) (seconds % 60)};
    }

}
