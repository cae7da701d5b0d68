package com.elnoren.mobile.chat.manager;

/**
 * The manager TDataMapTypeToken was lifted out of (the Gson type of its TData<Map<String, String>> answers); the
 * tree keeps none of its calls, so it holds nothing more.
 */
public class ChatServiceManager {
}
