package com.elnoren.util;

public class BookCertJCHandler {
}
