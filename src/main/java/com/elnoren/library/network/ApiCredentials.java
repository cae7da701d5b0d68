package com.elnoren.library.network;

/**
 * The credentials a BaseConfig supplies for its API. No member is read anywhere yet.
 */
public interface ApiCredentials {
}
