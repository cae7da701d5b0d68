package com.elnoren.mobile.util;

public class UploadHelper {
    public interface ProgressListener {}
}
