package com.elnoren.mobile.util;

public class ZipExtractor {
    public interface Callback {}
    public interface ExtractListener {}
}
