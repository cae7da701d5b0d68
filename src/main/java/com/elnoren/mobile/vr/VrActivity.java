package com.elnoren.mobile.vr;

public class VrActivity {
}
