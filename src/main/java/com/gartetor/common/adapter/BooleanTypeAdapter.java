/*
 * Gson type adapter for Boolean fields that reads leniently through JsonValueReaders.readBoolean
 * and writes a JSON boolean, or JSON null when the value is null.
 */
package com.gartetor.common.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BooleanTypeAdapter extends TypeAdapter<Object>{
	@Override
	public Object read(JsonReader in) throws IOException {
		return readBoolean(in);
	}

	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		writeBoolean(out, (Boolean)value);
	}
	
	public void writeBoolean(JsonWriter out,Boolean value) throws IOException{
		out.value(value);
	}
	
	/**
	 * Any exception from the reader is printed and swallowed, so the field becomes null.
	 */
	public Boolean readBoolean(JsonReader in){
		Boolean value = null;
		try {
			value = JsonValueReaders.readBoolean(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

}
