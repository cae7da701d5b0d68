/*
 * Declares a public model class with no fields or methods of its own.
 */
package com.elnoren.mobile.main.Model;

public class MainModel {
}
