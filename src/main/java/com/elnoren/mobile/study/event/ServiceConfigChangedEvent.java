package com.elnoren.mobile.study.event;

/**
 * EventBus event posted when the service configuration (ServerConfig) changed; the person center
 * rebuilds its menus on it.
 */
public class ServiceConfigChangedEvent {
}
