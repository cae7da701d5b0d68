package com.elnoren.mobile.recognition;

public class RecognitionHelper {
    public interface RecognitionCallback {}
}
