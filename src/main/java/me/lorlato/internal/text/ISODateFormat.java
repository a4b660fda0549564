/*
 * Parses and formats timestamps in UTC with an ISO-style pattern that includes milliseconds. When
 * parsing fails with that pattern, parse retries with a second UTC format that has no fractional
 * seconds, so both forms are accepted. Formatting always uses the millisecond pattern.
 */
package me.lorlato.internal.text;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ISODateFormat extends SimpleDateFormat {
	private SimpleDateFormat mFallbackDateFormat;
	
	public ISODateFormat() {
		super("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
		setTimeZone(TimeZone.getTimeZone("UTC"));
		mFallbackDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
		mFallbackDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	public Date parse(String string) throws ParseException {
		Date d = null;
		try {
			d = super.parse(string);
		} catch (ParseException e) {
			// If the fallback format also fails, its ParseException goes to the caller.
			d = mFallbackDateFormat.parse(string);
		}
		return d;
	}
	
}
