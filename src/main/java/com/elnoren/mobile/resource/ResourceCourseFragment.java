package com.elnoren.mobile.resource;

import com.elnoren.mobile.resource.home.HomeFragment;

/**
 * The my-courses list inside the home tab: ResCourseFragment, telling the home tab (its toolbar's
 * new-course action) whether the user may create courses.
 */
public class ResourceCourseFragment extends ResCourseFragment {

    public void setHomeFragment(HomeFragment homeFragment) {
        setHomeListener(homeFragment);
    }
}
