package com.elnoren.mobile.live.event;

/**
 * 进入预览
 */

public class PreviewEnterEvent {
}
