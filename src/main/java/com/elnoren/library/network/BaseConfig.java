/*
 * Abstract base whose subclasses supply the ApiCredentials through getApi.
 */
package com.elnoren.library.network;

public abstract class BaseConfig {

    public abstract ApiCredentials getApi();
}
