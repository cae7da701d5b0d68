package com.elnoren.util;

public class pdzParser {
}
