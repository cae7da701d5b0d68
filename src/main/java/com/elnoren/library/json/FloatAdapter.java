/*
 * Works like the double adapter but reads through JsonValueReader.readFloat, which narrows the
 * parsed value to float; writing emits the Number unchanged.
 */
package com.elnoren.library.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class FloatAdapter extends TypeAdapter {
	@Override
	public Object read(JsonReader reader) throws IOException {
		return readFloat(reader);
	}
	
	@Override
	public void write(JsonWriter out, Object value)throws IOException{
		writeNumber(out, (Number) value);
	}

	
	public void writeNumber(JsonWriter out, Number value)throws IOException{
		out.value(value);
	}
	
	public Number readFloat(JsonReader in)throws IOException{
		// Errors, including IOException from the stream, are printed and become null despite the
		// throws clause.
		try {
			return JsonValueReader.readFloat(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return null;
	}
}
