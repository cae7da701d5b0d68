package com.elnoren.document;

public class Classify {
}
