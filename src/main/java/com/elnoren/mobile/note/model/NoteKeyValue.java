/*
 * Pairs a String key with a value of any type; getValue returns Object, so a caller that needs a
 * specific type has to cast.
 */
package com.elnoren.mobile.note.model;

public class NoteKeyValue{
    private String key;
    private Object value;

    /**
     * Leaves both key and value null until the setters run.
     */
    public NoteKeyValue(){
    }
    public NoteKeyValue(String key,Object value){
        this.key=key;
        this.value=value;
    }
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
