/*
 * Declares nothing, so every instance is empty and carries no state.
 */
package com.elnoren.mobile.note.model;

public class NoteStub {
}
