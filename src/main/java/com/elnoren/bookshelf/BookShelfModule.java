/*
 * Guice module for the bookshelf screen: it maps the shared DAO interfaces to bookshelf
 * implementations, binds the home folder and one cover cache, and provides the device id under the
 * name uniqueId. Because toInstance bindings hand the same object to every injection point, the
 * search-history list and the cover cache are shared by everything this injector creates.
 */
package com.elnoren.bookshelf;

import com.elnoren.CoverBitmapCache;
import com.elnoren.bookshelf.dao.BookShelfDao;
import com.elnoren.bookshelf.dao.ClassifyDao;
import com.elnoren.bookshelf.dao.ContentBookDao;
import com.elnoren.dao.BookDao;
import com.elnoren.dao.ClassifyDao2;
import com.elnoren.dao.RecentBookDao;
import com.elnoren.dao.ShelfDao;
import com.elnoren.dao.SqliteBookDao;
import com.elnoren.util.AppConfig;
import com.elnoren.mobile.study.device.StudyAccountProvider;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.name.Named;
import com.google.inject.name.Names;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookShelfModule extends AbstractModule {

	@Override
	protected void configure() {
		
		bind(BookShelfAdapter.class);
		bind(RecentBookAdapter.class);
		//data access object injection
		bind(ClassifyDao2.class).to(ClassifyDao.class);
		bind(RecentBookDao.class).to(ContentBookDao.class);
		// Lookup uses the raw List key plus the name, so callers must ask for a List named
		// cloudSearchHistory, and all of them receive this single mutable list.
		bind(List.class).annotatedWith(Names.named("cloudSearchHistory")).toInstance(new ArrayList<>());
		bind(ShelfDao.class).to(BookShelfDao.class);
		bind(BookDao.class).to(SqliteBookDao.class);
		
		//configuration injection
		bind(File.class).annotatedWith(Names.named("homeFolder")).toInstance(AppConfig.homeFolder);
		//component injection
		bind(CoverBitmapCache.class).toInstance(new CoverBitmapCache(50));
	}

	/** This device's unique id, as the book path server takes it. */
	@Provides
	@Named("uniqueId")
	String provideUniqueId() {
		// The method has no scope annotation, so it runs again for each injection rather than
		// caching the id.
		return StudyAccountProvider.getInstance().getUniqueId();
	}

}
