package com.elnoren.mobile.util;

public class VideoUploadHelper {
}
