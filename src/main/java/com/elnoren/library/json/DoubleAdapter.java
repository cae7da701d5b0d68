/*
 * Gson adapter for doubles that reads through JsonValueReader.readDouble, so a quoted number like
 * "2.5" also parses, and writes any Number unchanged.
 */
package com.elnoren.library.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

//解析成双精度型的浮点
public class DoubleAdapter extends TypeAdapter {
	@Override
	public Object read(JsonReader reader) throws IOException {
		return readDouble(reader);
	}
	
	@Override
	public void write(JsonWriter out, Object value)throws IOException{
		writeNumber(out, (Number) value);
	}
	
	public void writeNumber(JsonWriter out, Number value)throws IOException{
		out.value(value);
	}
		
	public Number readDouble(JsonReader in){
			// Any exception, stream errors included, is printed and swallowed; the method then
			// falls through to return null.
			try {
			    return JsonValueReader.readDouble(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
	    }
}
