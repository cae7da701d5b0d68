/*
 * Declares a class with no fields and no methods, so it carries no data of its own.
 */
package com.elnoren.mobile.fanya.model;

public class EmptyModel { }
