package com.elnoren.util;

public class CertParamParser {
}
