package com.elnoren.mobile.util;

public interface ProgressListener {
}
