/*
 * Gson adapter for int and Integer that reads through JsonValueReader.readInteger, which accepts
 * numeric strings and drops any fraction, and writes the Number as given.
 */
package com.elnoren.library.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

//解析成整型的整型
public class IntegerAdapter extends TypeAdapter {
	@Override
	public Object read(JsonReader reader) throws IOException {
		return readInteger(reader);
	}
	
	@Override
	public void write(JsonWriter out, Object value)throws IOException{
		writeNumber(out, (Number) value);
	}

	public void writeNumber(JsonWriter out, Number value)throws IOException{
		out.value(value);
	}
	
    public Number readInteger(JsonReader in)throws IOException{
    	// Any exception is printed and answered with null instead of being passed on to Gson.
    	try {
    		return JsonValueReader.readInteger(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    }
}
