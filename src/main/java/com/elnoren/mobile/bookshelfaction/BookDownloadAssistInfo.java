package com.elnoren.mobile.bookshelfaction;

public class BookDownloadAssistInfo {
}
