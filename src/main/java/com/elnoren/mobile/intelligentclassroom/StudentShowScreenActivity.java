package com.elnoren.mobile.intelligentclassroom;

public class StudentShowScreenActivity {
}
