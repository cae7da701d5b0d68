/*
 * Abstract base whose subclasses report through isReady whether they can act.
 */
package com.elnoren.mobile.webapp.jsprotocal;

public abstract class ActionProtocol {

    public abstract boolean isReady();

}
