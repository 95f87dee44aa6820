/*
 * Turns a JSON string into a Date for Gson by parsing it with the
 * Constant.FULL_DATETIME_FORMAT_JSON pattern in UTC. A string that does not fit the pattern comes
 * out as a JsonParseException, so Gson's own error path handles it.
 */
package com.nortevel.aigo.worldcup2014.gsonparser;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.nortevel.aigo.worldcup2014.Constant;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads a Date written as Constant.FULL_DATETIME_FORMAT_JSON in UTC, the zone of the data file.
 */
public class DatetimeDeserializer implements JsonDeserializer<Date> {

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		// A new formatter on each call, because SimpleDateFormat holds parse state and is not
		// thread-safe. Locale.US reads any month or day names in the pattern the same way whatever
		// the device language.
		SimpleDateFormat formatter = new SimpleDateFormat(Constant.FULL_DATETIME_FORMAT_JSON, Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return formatter.parse(json.getAsString());
		} catch (ParseException e) {
			throw new JsonParseException(e);
		}
	}
}
