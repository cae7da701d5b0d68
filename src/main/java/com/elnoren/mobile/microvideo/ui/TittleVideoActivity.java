package com.elnoren.mobile.microvideo.ui;

public class TittleVideoActivity {
}
