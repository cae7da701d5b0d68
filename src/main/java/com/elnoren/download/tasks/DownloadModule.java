/*
 * Binds BookDownloadHelper in Guice without a target, so injectors construct it directly.
 */
package com.elnoren.download.tasks;

import com.google.inject.AbstractModule;

public class DownloadModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(BookDownloadHelper.class);
    }

}
