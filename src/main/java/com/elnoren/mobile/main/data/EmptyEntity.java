/*
 * Declares a public class that carries no fields, methods or state.
 */
package com.elnoren.mobile.main.data;

public class EmptyEntity {
}
