package com.elnoren.mobile.util;

public class UnzipHelper {
    public interface UnzipListener {}
}
