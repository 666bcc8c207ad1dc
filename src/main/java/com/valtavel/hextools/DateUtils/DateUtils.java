/*
 * Converts between Date and the "yyyy-MM-dd HH:mm:ss" text form, counts calendar days between two
 * dates, and converts clock times between strings and minutes past midnight. All methods are
 * static and keep no state, and each call builds its own formatter or Calendar objects. The
 * minute-based pair round-trip: stringTimeToMins turns "02:30 PM" into 870, and
 * minsToTimeString(870) gives it back.
 */
package com.valtavel.hextools.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static Date getDateFromDateTime(String datetime){
        // A new SimpleDateFormat is built per call because instances of that class are not safe to
        // share between threads; parsing uses the default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = dateFormat.parse(datetime);
        } catch (Exception e) {
            // Any parse failure, including null input, falls back to the current time, so the
            // result is never null.
            e.printStackTrace();
            date = new Date(System.currentTimeMillis());
        }
        return date;
    }

    public static String getDateTimeFromDate(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }

    /**
     * Counts calendar-day boundaries, not 24-hour spans, because only the YEAR and DAY_OF_YEAR
     * fields in the default time zone are compared and times of day are ignored. The result is
     * negative when endDate is earlier than startDate.
     */
    public static int getDaysBetween(Date startDate, Date endDate){
        Calendar sDate = Calendar.getInstance();
        Calendar eDate = Calendar.getInstance();

        sDate.setTime(startDate);
        eDate.setTime(endDate);

        int daysBetween = 0;
        if(sDate.get(Calendar.YEAR) == eDate.get(Calendar.YEAR)){
            daysBetween = Math.abs(sDate.get(Calendar.DAY_OF_YEAR) - eDate.get(Calendar.DAY_OF_YEAR));
        }else{

            // Swaps the two so that sDate holds the later year; the sign is restored at the end
            // from the original millisecond order.
            if(eDate.get(Calendar.YEAR) > sDate.get(Calendar.YEAR)){
                Calendar temp = eDate;
                eDate = sDate;
                sDate = temp;
            }

            int dayCount = 0;
            int sDays = sDate.get(Calendar.DAY_OF_YEAR);

            // Steps the later date back one year at a time and adds the length of each year it
            // lands in, so leap years count as 366. Example: the later date is on day 10 and the
            // earlier on day 360 of a 365-day previous year; one pass adds 365, giving 365 + 10 -
            // 360 = 15.
            while (sDate.get(Calendar.YEAR) > eDate.get(Calendar.YEAR)){
                sDate.add(Calendar.YEAR, -1);
                dayCount += sDate.getActualMaximum(Calendar.DAY_OF_YEAR);
            }

            daysBetween = dayCount + sDays - eDate.get(Calendar.DAY_OF_YEAR);
        }

        // Both branches yield a non-negative count, so this negates it when end precedes start; a
        // same-day pair stays 0.
        if(endDate.getTime() - startDate.getTime() < 0 && daysBetween >= 0){
            daysBetween *= -1;
        }

        return daysBetween;
    }

    /**
     * Parses "h:mm" with an optional AM/PM marker after a space into minutes past midnight, and
     * returns -1 on any failure such as null, a missing colon or non-numeric parts. Examples:
     * "2:30 PM" is 720 + 150 = 870, "12:15 AM" is -720 + 735 = 15, "12:15 PM" is 720 - 720 + 735 =
     * 735, and "14:05" with no marker is 845.
     */
    public static int stringTimeToMins(String time){
        int mins=0;

        try{
            if (time.toLowerCase().contains("pm")){
                mins = mins + (12 * 60);
            }
            // Hour 12 comes before hour 1 in both halves, so its 12 * 60 is cancelled: for AM it
            // becomes the midnight hour, and for PM it undoes the afternoon offset.
            if ((time.toLowerCase().contains("am") || time.toLowerCase().contains("pm")) && Integer.parseInt(time.split(" ")[0].split(":")[0]) == 12){
                mins = mins - (12 * 60);
            }

            mins = mins + ((Integer.parseInt(time.split(" ")[0].split(":")[0]) * 60) + Integer.parseInt(time.split(" ")[0].split(":")[1]));
        }catch (Exception e){
            mins = -1;
        }

        return mins;
    }

    public static String minsToTimeString(int totalMinutes){
        return  minsToTimeString(totalMinutes, true);
    }

    /**
     * In 12-hour mode, hour 0 shows as 12 AM, 12 stays PM and 13 to 23 drop by 12, so 0 gives
     * "12:00 AM", 720 gives "12:00 PM" and 870 gives "02:30 PM". With is12hrs false, 870 gives
     * "14:30".
     */
    public static String minsToTimeString(int totalMinutes, boolean is12hrs){
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        String timeString = "";
        if (is12hrs) {

            String ampm = "PM";
            if (hours == 0) {
                hours = hours + 12;
                ampm = "AM";
            } else if (hours == 12) {
                // just remaining as is
            } else if (hours > 12) {
                hours = hours - 12;
            } else {
                ampm = "AM";
            }
            String strHours = String.format("%02d", hours);
            String strMinutes = String.format("%02d", minutes);
            timeString = strHours + ":" + strMinutes + " " + ampm;
        }else{
            timeString = String.format("%02d:%02d", hours, minutes);
        }
        return timeString;
    }


}
