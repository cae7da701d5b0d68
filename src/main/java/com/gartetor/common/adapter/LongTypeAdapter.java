/*
 * Gson type adapter that reads a long, with any fraction dropped, from a number or numeric string
 * through JsonValueReaders.readLong, and writes any Number as a JSON number.
 */
package com.gartetor.common.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LongTypeAdapter extends TypeAdapter<Object>{

	@Override
	public Object read(JsonReader in) throws IOException {
		return readNumber(in);
	}

	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		writeNumber(out, (Number)value);
	}
	
	public void writeNumber(JsonWriter out,Number value) throws IOException{
		out.value(value);
	}
	
	/**
	 * Exceptions, including IOException from the reader, are printed and give null.
	 */
	public Number readNumber(JsonReader in) throws IOException{
		Number value = null;
		try {
			value = JsonValueReaders.readLong(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

}
