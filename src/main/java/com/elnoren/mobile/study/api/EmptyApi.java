/*
 * A class with no fields, methods or constructors beyond the implicit default one.
 */
package com.elnoren.mobile.study.api;

public class EmptyApi {

}
