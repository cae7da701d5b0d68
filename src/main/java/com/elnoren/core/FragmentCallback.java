package com.elnoren.core;

/**
 * Base of fragments that a host drives through callbacks (back-press interception and the host
 * interfaces of BaseFragment).
 */
public class FragmentCallback extends BaseFragment {
}
