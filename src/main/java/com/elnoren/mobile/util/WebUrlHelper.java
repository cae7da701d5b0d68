package com.elnoren.mobile.util;

public class WebUrlHelper {
}
