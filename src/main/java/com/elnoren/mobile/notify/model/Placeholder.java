/*
 * An empty class that declares no fields, constructors or methods.
 */
package com.elnoren.mobile.notify.model;

public class Placeholder {

}
