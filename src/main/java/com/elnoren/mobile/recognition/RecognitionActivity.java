package com.elnoren.mobile.recognition;

public class RecognitionActivity {
}
