package com.elnoren.mobile.resource;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;

/**
 * What ResourceOpener reads out of a resource's content, by the kind it is about to open: the
 * parsed content object, a folder, a web page, a teacher's course, a student's class or a
 * teacher's class (with its course).
 */
public class ResUniqueHelper {

    private ResUniqueHelper() {
    }

    public static Object parseContent(Resource resource) {
        return ResourceUtils2.parseContent(resource);
    }

    public static FolderInfo parseFolder(Resource resource) {
        return ResourceHelper.toFolder(resource);
    }

    public static Object parseWeb(Resource resource) {
        return ResourceHelper.toWebResource(resource);
    }

    public static Course parseCourse(Resource resource) {
        return ResourceHelper.toTeacherCourse(resource);
    }

    public static Clazz parseClazz(Resource resource) {
        return ResourceHelper.toStudentClazz(resource);
    }

    public static Clazz parseTeacherClazz(Resource resource) {
        return ResourceHelper.toClazz(resource);
    }
}
