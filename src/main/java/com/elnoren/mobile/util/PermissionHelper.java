package com.elnoren.mobile.util;

public class PermissionHelper {
    public interface PermissionListener {}
}
