package com.elnoren.mobile.resource;

import java.util.List;

/**
 * A node of the folder tree built from the library: the folder's own resource (cataid
 * 100000017), its parsed FolderInfo, its sub-folders and the number of resources directly in it.
 */
public class Folder {

    private Resource resource;
    private FolderInfo folderInfo;
    private List<Folder> subList;
    private int resourceCount;

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public FolderInfo getFolderInfo() {
        return folderInfo;
    }

    public void setFolderInfo(FolderInfo folderInfo) {
        this.folderInfo = folderInfo;
    }

    public List<Folder> getSubList() {
        return subList;
    }

    public void setSubList(List<Folder> subList) {
        this.subList = subList;
    }

    public int getResourceCount() {
        return resourceCount;
    }

    public void setResourceCount(int resourceCount) {
        this.resourceCount = resourceCount;
    }
}
