package app.json.io;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonParser;
import com.google.api.client.json.JsonToken;
import com.google.gson.stream.JsonReader;

import java.io.EOFException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads tokens from a JsonReader and offers them through the JsonParser interface, passing the
 * factory that created it along. Numbers and strings keep their text; the name of the current
 * field is kept for each open object.
 */
class WrappingJsonReader extends JsonParser
{
	private final JsonStreamFactory factory;
	private final JsonReader reader;
	private final List<String> names = new ArrayList<String>();
	private JsonToken currentToken;
	private String currentText;

	WrappingJsonReader(final JsonStreamFactory factory, final JsonReader reader)
	{
		this.factory = factory;
		this.reader = reader;
		this.reader.setLenient(true);
	}

	@Override public JsonFactory getFactory() { return factory; }
	@Override public void close() throws IOException { reader.close(); }
	@Override public JsonToken getCurrentToken() { return currentToken; }

	@Override public String getCurrentName() {
		return names.isEmpty() ? null : names.get(names.size() - 1);
	}

	@Override public JsonToken nextToken() throws IOException {
		// A value inside an array or after a field name; the closing token of an object drops its name.
		if (currentToken == JsonToken.START_ARRAY) {
			reader.beginArray();
			names.add(null);
		} else if (currentToken == JsonToken.START_OBJECT) {
			reader.beginObject();
			names.add(null);
		}
		com.google.gson.stream.JsonToken peek;
		try {
			peek = reader.peek();
		} catch (EOFException e) {
			peek = com.google.gson.stream.JsonToken.END_DOCUMENT;
		}
		switch (peek) {
			case BEGIN_ARRAY:
				currentText = "[";
				currentToken = JsonToken.START_ARRAY;
				break;
			case END_ARRAY:
				currentText = "]";
				currentToken = JsonToken.END_ARRAY;
				names.remove(names.size() - 1);
				reader.endArray();
				break;
			case BEGIN_OBJECT:
				currentText = "{";
				currentToken = JsonToken.START_OBJECT;
				break;
			case END_OBJECT:
				currentText = "}";
				currentToken = JsonToken.END_OBJECT;
				names.remove(names.size() - 1);
				reader.endObject();
				break;
			case BOOLEAN:
				if (reader.nextBoolean()) {
					currentText = "true";
					currentToken = JsonToken.VALUE_TRUE;
				} else {
					currentText = "false";
					currentToken = JsonToken.VALUE_FALSE;
				}
				break;
			case NULL:
				currentText = "null";
				currentToken = JsonToken.VALUE_NULL;
				reader.nextNull();
				break;
			case STRING:
				currentText = reader.nextString();
				currentToken = JsonToken.VALUE_STRING;
				break;
			case NUMBER:
				currentText = reader.nextString();
				currentToken = currentText.indexOf('.') == -1 && currentText.indexOf('e') == -1
						&& currentText.indexOf('E') == -1
						? JsonToken.VALUE_NUMBER_INT : JsonToken.VALUE_NUMBER_FLOAT;
				break;
			case NAME:
				currentText = reader.nextName();
				currentToken = JsonToken.FIELD_NAME;
				names.set(names.size() - 1, currentText);
				break;
			default:
				currentText = null;
				currentToken = null;
		}
		return currentToken;
	}

	@Override public JsonParser skipChildren() throws IOException {
		if (currentToken != null) {
			switch (currentToken) {
				case START_ARRAY:
					reader.skipValue();
					currentText = "]";
					currentToken = JsonToken.END_ARRAY;
					break;
				case START_OBJECT:
					reader.skipValue();
					currentText = "}";
					currentToken = JsonToken.END_OBJECT;
					break;
				default:
					break;
			}
		}
		return this;
	}

	@Override public String getText() { return currentText; }

	private void checkNumber() {
		if (currentToken != JsonToken.VALUE_NUMBER_INT && currentToken != JsonToken.VALUE_NUMBER_FLOAT)
			throw new IllegalArgumentException("Token is not a number: " + currentToken);
	}

	@Override public byte getByteValue() { checkNumber(); return Byte.parseByte(currentText); }
	@Override public short getShortValue() { checkNumber(); return Short.parseShort(currentText); }
	@Override public int getIntValue() { checkNumber(); return Integer.parseInt(currentText); }
	@Override public float getFloatValue() { checkNumber(); return Float.parseFloat(currentText); }
	@Override public long getLongValue() { checkNumber(); return Long.parseLong(currentText); }
	@Override public double getDoubleValue() { checkNumber(); return Double.parseDouble(currentText); }
	@Override public BigInteger getBigIntegerValue() { checkNumber(); return new BigInteger(currentText); }
	@Override public BigDecimal getDecimalValue() { checkNumber(); return new BigDecimal(currentText); }
}
