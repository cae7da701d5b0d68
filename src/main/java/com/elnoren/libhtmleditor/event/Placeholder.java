/*
 * Empty class with no fields or methods, so it carries no data.
 */
package com.elnoren.libhtmleditor.event;

public class Placeholder {
}
