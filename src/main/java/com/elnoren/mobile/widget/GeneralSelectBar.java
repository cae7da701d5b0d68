package com.elnoren.mobile.widget;

public class GeneralSelectBar {
}
