package com.elnoren.util;

public class Security {
}
