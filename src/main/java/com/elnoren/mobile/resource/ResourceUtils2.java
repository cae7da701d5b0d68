package com.elnoren.mobile.resource;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

/**
 * Conversions between a Resource and the object its content describes, for the screens of the
 * resource library. The parsing itself is ResourceHelper's; the parsed object is kept on the
 * resource (Resource.getContents) so that it is parsed once.
 */
public class ResourceUtils2 {

    /**
     * The object the content describes (AppInfo, FolderInfo, Clazz, YunPan, ResWeb...), or null
     * for an empty content or a catalogue with no object.
     */
    public static Object parseContent(Resource resource) {
        if (resource == null) {
            return null;
        }
        Object contents = resource.getContents();
        if (contents == null) {
            contents = ResourceParser.parseContents(resource);
            resource.setContents(contents);
        }
        return contents;
    }

    public static Object parseContents(Resource resource) {
        return parseContent(resource);
    }

    public static Object getContent(Resource resource) {
        return parseContent(resource);
    }

    public static Object getContentData(Resource resource) {
        return parseContent(resource);
    }

    public static Object getContentObject(Resource resource) {
        return parseContent(resource);
    }

    public static Object getData(Resource resource) {
        return parseContent(resource);
    }

    public static Object getResourceContents(Resource resource) {
        return parseContent(resource);
    }

    public static Object getResourceObject(Resource resource) {
        return parseContent(resource);
    }

    public static Object toResourceObject(Resource resource) {
        return parseContent(resource);
    }

    public static AppInfo toAppInfo(Resource resource) {
        Object contents = resource.getContents();
        if (contents instanceof AppInfo) {
            return (AppInfo) contents;
        }
        return ResourceHelper.toAppInfo(resource);
    }

    public static AppInfo getAppInfo(Resource resource) {
        return toAppInfo(resource);
    }

    /**
     * The folder a folder resource describes; the node form (catalogue 100000014) takes its cfid
     * from the resource id.
     */
    public static FolderInfo toFolderInfo(Resource resource) {
        if (resource == null) {
            return null;
        }
        Object contents = resource.getContents();
        if (contents instanceof FolderInfo) {
            return (FolderInfo) contents;
        }
        FolderInfo folderInfo = ResourceCata.CATA_14.equals(resource.getCataid())
                ? ResourceHelper.toFolderWithId(resource) : ResourceHelper.toFolder(resource);
        resource.setContents(folderInfo);
        return folderInfo;
    }

    public static FolderInfo toFolder(Resource resource) {
        return toFolderInfo(resource);
    }

    public static FolderInfo getFolderInfo(Resource resource) {
        return toFolderInfo(resource);
    }

    /**
     * A folder resource of the current account, as ResourceDao.updateContent matches it (owner,
     * catalogue, key).
     */
    public static Resource toResource(FolderInfo folderInfo) {
        Resource resource = ResourceHelper.folderInfoToResource(folderInfo);
        Account account = AccountManager.getInstance().getCurrentAccount();
        if (account != null) {
            resource.setOwner(account.getUid());
        }
        resource.setUnitId(folderInfo.getUnitId());
        return resource;
    }

    public static Resource fromFolder(FolderInfo folderInfo) {
        return toResource(folderInfo);
    }

    /** Null for a channel of no known resource type. */
    public static Resource toResource(RssChannelInfo channelInfo) {
        return ResourceHelper.channelInfoToResource(channelInfo);
    }

    public static Resource fromAppInfo(AppInfo appInfo) {
        return ResourceHelper.appInfoToResource(appInfo);
    }

    /**
     * The author's puid the content carries (otherConfig.authorPuid); null when there is none.
     */
    public static String getPuidFromContent(String content) {
        return ResourceHelper.getAuthorPuid(content);
    }

    public static String getCreatorPuid(String content) {
        return getPuidFromContent(content);
    }

    public static String getOwnerPuid(String content) {
        return getPuidFromContent(content);
    }

    public static String parsePuid(String content) {
        return getPuidFromContent(content);
    }
}
