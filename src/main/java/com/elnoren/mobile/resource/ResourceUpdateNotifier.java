package com.elnoren.mobile.resource;

/**
 * Announces that a page updated a stored resource (UPDATE_RESOURCE): the library screens
 * registered with ResourceChangeNotifier reload.
 */
public class ResourceUpdateNotifier {

    private static final ResourceUpdateNotifier INSTANCE = new ResourceUpdateNotifier();

    public static ResourceUpdateNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyUpdated() {
        ResourceChangeNotifier.getInstance().notifyListeners();
    }
}
