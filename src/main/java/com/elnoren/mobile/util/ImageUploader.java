package com.elnoren.mobile.util;

public class ImageUploader {
    public interface ImageUploadCallback {}
}
