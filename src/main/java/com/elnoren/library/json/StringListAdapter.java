/*
 * Gson adapter registered for List<String> and ArrayList<String>. Writes go through
 * JsonValueReader.writeStrings and produce an array or null. Reads go through readStringArrayList,
 * which takes a JSON array or a string that holds array JSON and always builds an ArrayList.
 */
package com.elnoren.library.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collection;

public class StringListAdapter extends TypeAdapter{
	
	@Override
	public Object read(JsonReader in) throws IOException {
		return readStrings(in);
	}
	
	@Override
	public void write(JsonWriter out, Object value)throws IOException{
		writeStrings(out, (Collection<String>) value);
	}
	
	/**
	 * GsonProvider shares a single static instance of this adapter, so all the Gson objects it
	 * builds reuse this field.
	 */
	private Gson gson;
	public void writeStrings(JsonWriter out, Collection<String> value)throws IOException{
		JsonValueReader.writeStrings(out, value);
	}
	
	public Collection<String> readStrings(JsonReader in) throws IOException {
		// This Gson, made on the first read and then kept, contains this adapter type, which lets
		// readStringArrayList parse list JSON held in a string by the same rules.
		if(gson == null){
			gson = GsonProvider.create();
		}
		try{
			return JsonValueReader.readStringArrayList(in, gson);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
