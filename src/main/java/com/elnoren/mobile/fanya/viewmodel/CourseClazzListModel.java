/*
 * A ViewModel that hands course requests to the CourseRepository singleton. One method looks up a
 * course by URL; the other submits a name, semester and school year. Each returns the repository's
 * LiveData for the caller to observe.
 */
package com.elnoren.mobile.fanya.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.repository.CourseRepository;

public class CourseClazzListModel extends AndroidViewModel {
    private final CourseRepository repository;

    /**
     * The repository is fetched once here and shared by both methods for the life of the
     * ViewModel.
     */
    public CourseClazzListModel(@NonNull Application application) {
        super(application);
        repository = CourseRepository.getInstance();
    }

    public LiveData<Course> getCourse(String url) {
        return repository.fetchCourse(url);
    }

    public LiveData<CourseBaseResponse> getCourseBaseResponse(String name, String semester, String schoolYear) {
        return repository.submitCourseInfo(name, semester, schoolYear);
    }
}
