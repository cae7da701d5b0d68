package com.elnoren.mobile.resource;

/**
 * A recommended resource of the my-and-friends list, holding the resource it recommends.
 */
public class RecommendResource {

    private Resource resource;

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }
}
