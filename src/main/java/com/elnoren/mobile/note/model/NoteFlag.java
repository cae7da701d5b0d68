/*
 * Holds one boolean that can be read and replaced; the no-argument constructor leaves it false.
 */
package com.elnoren.mobile.note.model;

public class NoteFlag{
    boolean flag;

    public NoteFlag(){
    }
    public NoteFlag(boolean flag){
        this.flag=flag;
    }
    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
