/*
 * Parses two fixed calendar dates with a day-only pattern, wraps them in Joda-Time DateTime values
 * and prints how many whole days separate them.
 */
package br.ufrn.backhoe.lab;

import br.ufrn.backhoe.repminer.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class DaysBetweenDates {

	public static void main(String[] args) throws ParseException {

		SimpleDateFormat sdf = DateUtils.getSimpleDateFormat("yyyy-MM-dd", null);

		Date initialDate = sdf.parse("2012-02-17");
		Date finalDate = sdf.parse("2012-07-17");
		
		DateTime initial = new DateTime(initialDate);
		DateTime finald = new DateTime(finalDate);
		

		// Days.daysBetween counts complete days from initial to finald, so a later finald gives a
		// positive count and swapping them would make it negative.
		int days = Days.daysBetween(initial, finald).getDays();
		System.out.println(days);
		

	}

}
