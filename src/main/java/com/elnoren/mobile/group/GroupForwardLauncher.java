package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.forward.FowordTopicFolderListActivity;
import com.elnoren.mobile.resource.Resource;

/**
 * Forwards a resource into one group's topic folders: opens the group's folder picker with the
 * group and the resource; the picker answers RESULT_OK with the chosen "selectFolder".
 */
public class GroupForwardLauncher {

    public static void launch(Activity activity, Group group, Resource resource, int requestCode) {
        if (activity == null || group == null || resource == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        bundle.putParcelable("resource", resource);
        Intent intent = new Intent(activity, FowordTopicFolderListActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }
}
