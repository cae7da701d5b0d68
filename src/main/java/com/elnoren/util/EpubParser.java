package com.elnoren.util;

public class EpubParser {
}
