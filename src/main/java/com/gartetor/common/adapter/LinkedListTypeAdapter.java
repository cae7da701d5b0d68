/*
 * Gson type adapter that reads a JSON value into a LinkedList of strings through
 * JsonValueReaders.readLinkedList and writes a collection back as a JSON array of strings. A read
 * that throws is printed and yields null, so one bad field leaves its target null instead of
 * ending the whole parse.
 */
package com.gartetor.common.adapter;

import com.gartetor.common.GsonProvider;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collection;

public class LinkedListTypeAdapter extends TypeAdapter<Object>{
	private Gson gson;
	@Override
	public Object read(JsonReader in) throws IOException {
		return readList(in);
	}

	@Override
	public void write(JsonWriter out, Object value) throws IOException {
		// The value must be a Collection of strings; any other type fails this cast.
		writeList(out, (Collection<String>)value);
	}
	
	public void writeList(JsonWriter out,Collection<String> value) throws IOException{
		JsonValueReaders.writeStringCollection(out, value);
	}
	
	public Collection<String> readList(JsonReader in) throws IOException{
		// The Gson used to parse lists sent as strings is fetched once per adapter instance, on
		// first read, and then reused.
		if(gson == null){
			gson = GsonProvider.getGson();
		}
		Collection<String> value = null;
		try {
			value = JsonValueReaders.readLinkedList(in,gson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

}
