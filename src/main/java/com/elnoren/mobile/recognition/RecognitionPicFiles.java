package com.elnoren.mobile.recognition;

public class RecognitionPicFiles {
}
