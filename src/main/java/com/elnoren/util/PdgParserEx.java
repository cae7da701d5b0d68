package com.elnoren.util;

public class PdgParserEx {
}
