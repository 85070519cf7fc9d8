/*
 * Supplies the Google API client JSON layer with Gson-backed readers and writers. Every parser is
 * made by one shared, lenient GsonFactory. Every generator wraps a Gson JsonWriter in a
 * WrappingJsonWriter that reports this factory as its owner. The byte-stream methods first turn
 * the stream into a character reader or writer, and parsing with no charset falls back to UTF-8.
 */
package app.json.io;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonParser;
import com.google.api.client.json.JsonGenerator;
import com.google.api.client.json.gson.GsonFactory;
import com.google.gson.stream.JsonWriter;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class JsonStreamFactory extends JsonFactory
{
	/**
	 * Built once and shared by all instances, with read leniency switched on so the parser accepts
	 * input that strict JSON rules would reject.
	 */
	private static final GsonFactory READER = GsonFactory.builder().setReadLeniency(true).build();

	@Override
	public JsonGenerator createJsonGenerator(final OutputStream outputStream, final Charset charset) {
		return createJsonGenerator(new OutputStreamWriter(outputStream, charset));
	}

	@Override
	public JsonParser createJsonParser(final InputStream inputStream) {
		return createJsonParser(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
	}

	@Override
	public JsonParser createJsonParser(final InputStream inputStream, final Charset charset) {
		// A null charset is sent to the one-argument overload, which decodes as UTF-8, instead of
		// passing null to InputStreamReader.
		if (charset == null) return createJsonParser(inputStream);
		else return createJsonParser(new InputStreamReader(inputStream, charset));
	}
	
	@Override
	public JsonParser createJsonParser(final String content) {
		return createJsonParser(new StringReader(content));
	}

	public JsonGenerator createJsonGenerator(final Writer writer) {
		// Each call wraps a new JsonWriter, so generators never share writer state.
		return new WrappingJsonWriter(this, new JsonWriter(writer));
	}

	public JsonParser createJsonParser(final Reader reader) {
		// Reading is the library's own lenient Gson parser.
		return READER.createJsonParser(reader);
	}
}
