package com.elnoren.document;

public class BookCertJC {
}
