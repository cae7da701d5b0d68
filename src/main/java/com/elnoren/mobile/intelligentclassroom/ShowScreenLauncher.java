package com.elnoren.mobile.intelligentclassroom;

public class ShowScreenLauncher {
}
