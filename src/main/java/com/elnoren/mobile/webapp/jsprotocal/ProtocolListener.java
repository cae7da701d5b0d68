/*
 * Receives an ActionProtocol through its single register method.
 */
package com.elnoren.mobile.webapp.jsprotocal;

public interface ProtocolListener {

    void register(ActionProtocol protocol);
}
