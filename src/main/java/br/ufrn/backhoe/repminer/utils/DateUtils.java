package br.ufrn.backhoe.repminer.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers shared by the miners. Formats use English month and day names, as the dates of
 * the mined repositories and trackers are written.
 */
public class DateUtils {

	/**
	 * Builds a new format for the pattern.
	 *
	 * @param pattern
	 *            a SimpleDateFormat pattern
	 * @param timeZoneId
	 *            a time zone id such as "Etc/GMT+3", or null for the default time zone
	 * @return the format
	 */
	public static SimpleDateFormat getSimpleDateFormat(String pattern, String timeZoneId) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
		if (timeZoneId != null) {
			sdf.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		}
		return sdf;
	}

	/**
	 * Parses a date with the pattern.
	 *
	 * @param pattern
	 *            a SimpleDateFormat pattern
	 * @param date
	 *            the text to parse
	 * @param timeZoneId
	 *            a time zone id, or null for the default time zone
	 * @return the date
	 * @throws ParseException
	 *             if the text does not match the pattern
	 */
	public static Date parseDateWithFormat(String pattern, String date, String timeZoneId) throws ParseException {
		return getSimpleDateFormat(pattern, timeZoneId).parse(date);
	}

	/**
	 * @return the same day at midnight, in the default time zone
	 */
	public static Date truncTimeFromDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * @return the date moved by the number of days, negative to go back
	 */
	public static Date incrementDays(Date date, int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}
}
