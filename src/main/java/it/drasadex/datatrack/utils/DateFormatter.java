/*
 * Rearranges fixed-position fields of year-first timestamp text into day-first display strings,
 * and returns empty text for null or too-short input.
 */
package it.drasadex.datatrack.utils;

public class DateFormatter {

    public static String formatDateTime(String datetimeStr) {
        if (datetimeStr == null || datetimeStr.length() < 19) {
            return "";
        }
        // yyyy-MM-dd HH:mm:ss becomes dd/MM/yyyy HH:mm:ss; any characters after index 19 are
        // dropped.
        return datetimeStr.substring(8, 10) + "/" + datetimeStr.substring(5, 7) + "/"
                + datetimeStr.substring(0, 4) + " " + datetimeStr.substring(11, 19);
    }

    public static String formatDateShort(String datetimeStr) {
        if (datetimeStr == null || datetimeStr.length() < 17) {
            return "";
        }
        // Drops the year and seconds, giving dd/MM HH:mm.
        return datetimeStr.substring(8, 10) + "/" + datetimeStr.substring(5, 7) + " "
                + datetimeStr.substring(11, 16);
    }

}
