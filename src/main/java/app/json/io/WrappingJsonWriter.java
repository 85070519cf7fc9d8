/*
 * Adapts Gson's JsonWriter to the Google API client's JsonGenerator interface. Each write, flush
 * and close call is passed one-to-one to the wrapped writer, with no buffering or checks of its
 * own. The writer is made lenient in the constructor, before anything is written. Callers must
 * still follow JsonWriter's ordering rules: a field name goes only inside an object, directly
 * before its value, and every begin call needs its matching end call, or JsonWriter throws
 * IllegalStateException.
 */
package app.json.io;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonGenerator;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

class WrappingJsonWriter extends JsonGenerator
{
	private final JsonStreamFactory factory;
	private final JsonWriter writer;
	
	WrappingJsonWriter(final JsonStreamFactory factory, final JsonWriter writer)
	{
		this.factory = factory;
		this.writer = writer;
		// A lenient JsonWriter also writes NaN and infinite numbers and allows more than one
		// top-level value, where strict mode would throw.
		this.writer.setLenient(true);
	}

	@Override public void writeBoolean(final boolean value) throws IOException { writer.value(value); }
	@Override public void writeNull() throws IOException { writer.nullValue(); }

	/**
	 * The int is widened so the long overload is chosen, so 3 is written as an integer and not
	 * through a floating-point overload.
	 */
	@Override public void writeNumber(final int value) throws IOException { writer.value((long) value); }
	@Override public void writeNumber(final long value) throws IOException { writer.value(value); }
	@Override public void writeNumber(final float value) throws IOException { writer.value(value); }
	@Override public void writeNumber(final double value) throws IOException { writer.value(value); }
	/**
	 * BigInteger and BigDecimal both go through JsonWriter's Number overload, which writes the
	 * value's string form.
	 */
	@Override public void writeNumber(final BigInteger value) throws IOException { writer.value(value); }
	@Override public void writeNumber(final BigDecimal value) throws IOException { writer.value(value); }

	@Override public void writeStartArray() throws IOException { writer.beginArray(); }
	@Override public void writeEndArray() throws IOException { writer.endArray(); }

	@Override public void writeStartObject() throws IOException { writer.beginObject(); }
	@Override public void writeEndObject() throws IOException { writer.endObject(); }
	@Override public void writeFieldName(final String name) throws IOException { writer.name(name); }

	@Override public void writeString(final String content) throws IOException { writer.value(content); }

	@Override public void flush() throws IOException { writer.flush(); }
	@Override public void close() throws IOException { writer.close(); }

	/**
	 * Sets a two-space indent. Only output written after this call is pretty-printed.
	 */
	@Override public void enablePrettyPrint() { writer.setIndent("  "); }

	@Override public JsonFactory getFactory() { return factory; }
	/**
	 * The text is written raw through jsonValue, without quotes or escaping, so "1e3" comes out as
	 * the number 1e3 and not as a string.
	 */
	@Override public void writeNumber(final String encodedValue) throws IOException { writer.jsonValue(encodedValue); }
}
