package com.elnoren.mobile.util;

public class CountingMultipartEntity {
    public interface ProgressListener {}
}
