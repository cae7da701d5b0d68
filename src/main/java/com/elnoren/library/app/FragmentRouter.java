package com.elnoren.library.app;

/**
 * Another name callers use for FragmentLauncher; its static starts are inherited.
 */
public class FragmentRouter extends FragmentLauncher {
}
