/*
 * Returns the current local time as a 24-hour "yyyy-MM-dd HH:mm:ss" string, with a new formatter
 * built on each call.
 */
package uk.ac.beldelix;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyClock {

	public static String currentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.util.Calendar rightNow = java.util.Calendar.getInstance();
		Date now = rightNow.getTime();
		return formatter.format(now);
	}

}
