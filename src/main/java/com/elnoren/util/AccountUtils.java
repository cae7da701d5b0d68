package com.elnoren.util;

public class AccountUtils {
}
