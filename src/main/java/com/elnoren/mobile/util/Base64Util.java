package com.elnoren.mobile.util;

public class Base64Util {
}
