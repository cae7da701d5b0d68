package com.elnoren.mobile.util;

public class ProgressUploader {
    public interface ProgressListener {}
}
