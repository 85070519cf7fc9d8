package app.json.io;

import json.JsonWriter;
import jsonstream.JsonTextWriter;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Forwards each JsonWriter call to a JsonTextWriter, passing the factory that created it along.
 */
class WrappingJsonWriter extends JsonWriter
{
	private final JsonStreamFactory factory;
	private final JsonTextWriter writer;
	
	WrappingJsonWriter(final JsonStreamFactory factory, final JsonTextWriter writer)
	{
		this.factory = factory;
		this.writer = writer;
		// The text writer is always put in lenient mode, whatever the caller later writes.
		this.writer.setLenient(true);
	}

	@Override public void writeBoolean(final boolean value) { writer.writeBoolean(value); }
	@Override public void writeNull() { writer.writeNull(); }

	/**
	 * An int is widened to long, so both integer overloads share one output path.
	 */
	@Override public void writeNumber(final int value) { writer.writeLong(value); }
	@Override public void writeNumber(final long value) { writer.writeLong(value); }
	@Override public void writeNumber(final float value) { writer.writeFloat(value); }
	@Override public void writeNumber(final double value) { writer.writeDouble(value); }
	@Override public void writeNumber(final BigInteger value) { writer.writeNumber(value); }
	@Override public void writeNumber(final BigDecimal value) { writer.writeNumber(value); }

	@Override public void writeStartArray() { writer.beginArray(); }
	@Override public void writeEndArray() { writer.endArray(); }

	@Override public void writeStartObject() { writer.beginObject(); }
	@Override public void writeEndObject() { writer.endObject(); }
	@Override public void writeFieldName(final String name) { writer.writeName(name); }

	/**
	 * Raw content goes through writeString, so it is emitted as a quoted string, not inserted
	 * verbatim.
	 */
	@Override public void writeRaw(final String content) { writer.writeString(content); }

	@Override public void flush() { writer.flush(); }
	@Override public void close() throws IOException { writer.close(); }

	/**
	 * The default indent is two spaces.
	 */
	@Override public void setDefaultIndent() { writer.setIndent("  "); }
}
