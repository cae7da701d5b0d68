package com.elnoren.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnoren.download.control.DownloadController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Rules of the download library: a fan-out listener passes a task's events on (completion through
 * onCompleted, where the upload queue starts its next task), and a book allowed on mobile data stays
 * allowed only until its download finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

    @Test
    public void fanOutListenerPassesEventsOnThroughOnCompleted() {
        final List<String> events = new ArrayList<>();
        DownloadListenerAdapter adapter = new DownloadListenerAdapter() {
            @Override
            public void onCompleted(String id) {
                events.add("hook:" + id);
                super.onCompleted(id);
            }
        };
        DownloadListener2 caller = new DownloadListener2() {
            @Override
            public void onComplete(String id) {
                events.add("done:" + id);
            }

            @Override
            public void onError(String id, Throwable error) {
                events.add("error:" + id);
            }
        };
        adapter.addListener(caller);
        adapter.addListener(caller);

        adapter.onComplete("up-1");
        adapter.onError("up-2", new RuntimeException());
        adapter.removeListener(caller);
        adapter.onError("up-3", new RuntimeException());

        assertEquals("[hook:up-1, done:up-1, error:up-2]", events.toString());
    }

    @Test
    public void mobileDataPermissionLastsUntilTheDownloadFinishes() {
        DownloadController controller = DownloadController.getInstance();
        assertFalse(controller.isAllowedOnMobile("book-9"));
        controller.allowMobileDownload("book-9");
        assertTrue(controller.isAllowedOnMobile("book-9"));
        assertTrue(com.elnoren.download.manager.DownloadController.getInstance().isAllowedOnMobile("book-9"));
        controller.finishTask("book-9");
        assertFalse(controller.isAllowedOnMobile("book-9"));
        assertFalse(controller.isDownloading("book-9"));
    }
}
