package com.elnoren.document;

public class CloudResult {
}
