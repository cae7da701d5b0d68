package com.elnoren.mobile.resource;

import com.elnoren.mobile.resource.ui.ResCourseSearchActivity;

/**
 * "More courses" of the global search: the search over the user's courses.
 */
public class MyCourseSearchActivity extends ResCourseSearchActivity {
}
