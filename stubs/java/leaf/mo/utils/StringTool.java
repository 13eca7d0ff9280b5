// Stand-in for the leaf.mo string helpers.
package leaf.mo.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringTool {

	// A millisecond string as "yyyy-MM-dd HH:mm"; anything else is returned as it came.
	public static String convertTime(String millis) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(Long.parseLong(millis.trim())));
		} catch (RuntimeException e) {
			return millis;
		}
	}

	// A mainland mobile number: 11 digits starting with 1.
	public static boolean isPhone2(String phone) {
		return phone != null && phone.matches("1\\d{10}");
	}
}
