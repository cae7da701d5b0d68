package com.elnoren.mobile.util;

public class ProgressTracker {
    public interface ProgressListener {}
}
