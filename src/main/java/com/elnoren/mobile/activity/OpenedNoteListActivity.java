package com.elnoren.mobile.activity;

public class OpenedNoteListActivity {
}
