package com.elnoren.mobile.sign.ui;

public class StartSignActivity {
}
