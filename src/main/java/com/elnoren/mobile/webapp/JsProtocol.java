package com.elnoren.mobile.webapp;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * No retention is declared, so by default this annotation is not visible through runtime
 * reflection.
 */
@Target(ElementType.TYPE)
public @interface JsProtocol {
    String protocolName();

    String[] aliases() default {};
}
