package com.elnoren.mobile.study.bean;

/**
 * The service configuration ServerConfigApi fetches (apis/service/config), inside the Data
 * envelope. No present caller reads its fields yet; a change is announced with
 * ServiceConfigChangedEvent.
 */
public class ServerConfig {
}
