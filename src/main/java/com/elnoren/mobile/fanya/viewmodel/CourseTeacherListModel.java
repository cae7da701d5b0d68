/*
 * A ViewModel for course management screens, backed by the CourseManageRepository singleton. It
 * loads management items from a JSON string, loads authorities from a URL, and sends a course
 * status update. Each method forwards its arguments unchanged and returns the repository's
 * LiveData, so results arrive through observers, not as return values.
 */
package com.elnoren.mobile.fanya.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.repository.CourseManageRepository;

import java.util.List;

public class CourseTeacherListModel extends AndroidViewModel {
    private final CourseManageRepository repository;

    public CourseTeacherListModel(@NonNull Application application) {
        super(application);
        repository = CourseManageRepository.getInstance();
    }

    public LiveData<List<CourseManageItem>> getManageItems(String json) {
        return repository.fetchManageItems(json);
    }

    public LiveData<List<CourseAuthority>> getAuthorities(String url) {
        return repository.fetchAuthorities(url);
    }

    /**
     * The status string goes to the repository as is; the response LiveData carries the outcome of
     * the update.
     */
    public LiveData<CourseBaseResponse> getBaseResponse(String url, String status) {
        return repository.updateCourseStatus(url, status);
    }
}
