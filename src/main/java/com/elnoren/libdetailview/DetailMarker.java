/*
 * Marker interface that declares no methods for implementers to provide.
 */
package com.elnoren.libdetailview;

public interface DetailMarker {
}
