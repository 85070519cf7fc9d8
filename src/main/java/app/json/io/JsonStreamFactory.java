package app.json.io;

import json.JsonFactory;
import json.JsonReader;
import json.JsonWriter;
import jsonstream.JsonTextReader;
import jsonstream.JsonTextWriter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Adapts the streaming text reader and writer to the JsonFactory interface; every stream or string
 * is first turned into a character Reader or Writer.
 */
public class JsonStreamFactory extends JsonFactory
{
	@Override
	public JsonWriter createGenerator(final OutputStream outputStream, final Charset charset) {
		return wrapWriter(new OutputStreamWriter(outputStream, charset));
	}

	@Override
	public JsonReader createParser(final InputStream inputStream) {
		// Without a charset, input is always decoded as UTF-8.
		return wrapReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
	}

	@Override
	public JsonReader createParser(final InputStream inputStream, final Charset charset) {
		// A null charset falls back to the UTF-8 overload instead of reaching InputStreamReader.
		if (charset == null) return createParser(inputStream);
		else return wrapReader(new InputStreamReader(inputStream, charset));
	}
	
	@Override
	public JsonReader createParser(final String content) {
		return wrapReader(new StringReader(content));
	}

	public JsonWriter wrapWriter(final Writer writer) {
		return new WrappingJsonWriter(this, new JsonTextWriter(writer));
	}

	public JsonReader wrapReader(final Reader reader) {
		return new WrappingJsonReader(this, new JsonTextReader(reader));
	}
}
