package com.elnoren.core;

/**
 * Bound by HttpModule so the core module can be injected as one component; no caller reads a
 * member from it yet.
 */
public class CoreComponent {
}
