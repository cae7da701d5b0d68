package com.elnoren.mobile.widget;

public class TimeDrawable {
}
