/*
 * Writes a Date as a JSON string in the same pattern and zone that DatetimeDeserializer reads, so
 * a saved time parses back to the same instant.
 */
package com.nortevel.aigo.worldcup2014.gsonparser;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.nortevel.aigo.worldcup2014.Constant;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a Date as Constant.FULL_DATETIME_FORMAT_JSON in UTC, the zone of the data file.
 */
public class DatetimeSerializer implements JsonSerializer<Date> {

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		// Built on each call because SimpleDateFormat is not thread-safe. The zone must match the
		// reader's UTC, or each saved time would shift by the device's offset on the next load.
		SimpleDateFormat formatter = new SimpleDateFormat(Constant.FULL_DATETIME_FORMAT_JSON, Locale.US);
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		return new JsonPrimitive(formatter.format(src));
	}
}
