/*
 * Gson adapter for LinkedList<String>. Writes go through JsonValueReader.writeStrings and produce
 * an array or null. Reads go through readStringLinkedList, which accepts a JSON array or a string
 * that holds array JSON.
 */
package com.elnoren.library.json;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collection;

public class LinkedStringListAdapter extends TypeAdapter{
	
	@Override
	public Object read(JsonReader in) throws IOException {
		return readLinkedStrings(in);
	}
	
	@Override
	public void write(JsonWriter out, Object value)throws IOException{
		writeStrings(out, (Collection<String>) value);
	}
	
	/**
	 * GsonProvider registers one static instance of this adapter, so every Gson it builds shares
	 * this field.
	 */
	private Gson gson;
	public void writeStrings(JsonWriter out, Collection<String> value)throws IOException{
		JsonValueReader.writeStrings(out, value);
	}
	
	/**
	 * A Gson from create is built lazily on first read and kept in this adapter. Any failure
	 * returns null.
	 */
	public Collection<String> readLinkedStrings(JsonReader in) throws IOException {
		if(gson == null){
			gson = GsonProvider.create();
		}
		try{
			return JsonValueReader.readStringLinkedList(in, gson);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
