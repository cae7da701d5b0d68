package com.elnoren.util;

public class DrawableUtils {
}
