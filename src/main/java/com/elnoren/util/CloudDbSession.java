package com.elnoren.util;

public class CloudDbSession {
}
