package com.elnoren.mobile.resource;

/**
 * A resource's parsed content under the name the cloud disk asks for it; the parse is
 * ResourceUtils2's.
 */
public class ResourceContentHelper {

    public static Object parseContent(Resource resource) {
        return ResourceUtils2.parseContent(resource);
    }
}
