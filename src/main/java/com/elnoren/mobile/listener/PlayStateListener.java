package com.elnoren.mobile.listener;

public interface PlayStateListener {
}
