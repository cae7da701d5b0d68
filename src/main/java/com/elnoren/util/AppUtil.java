package com.elnoren.util;

public class AppUtil {
}
