/*
 * Gson adapter for long and Long that reads through JsonValueReader.readLong, so quoted and
 * decimal numbers are accepted with any fraction dropped, and writes the Number unchanged.
 */
package com.elnoren.library.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

//解析成长整型的整型
public class LongAdapter extends TypeAdapter {
	@Override
	public Object read(JsonReader reader) throws IOException {
		return readLong(reader);
	}
	
	@Override
	public void write(JsonWriter out, Object value)throws IOException{
		writeNumber(out, (Number) value);
	}

	
	public void writeNumber(JsonWriter out, Number value)throws IOException{
		out.value(value);
	}
	
	public Number readLong(JsonReader in)throws IOException{
		// Exceptions are printed, and the method then returns null instead of throwing.
		try {
			return JsonValueReader.readLong(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
