/*
 * Holds base URLs as mutable statics with built-in defaults; YZ4_URL alone is final. Each setter
 * stores the given domain with a trailing slash, or restores that URL's default when
 * StringUtils.isEmpty reports the domain empty, and setMoocApiUrl also updates DOMAIN.
 */
package com.elnoren.fanya.common;

import com.gartetor.util.StringUtils;

public class UrlConfig {

	public static final String YZ4_URL = "http://yz4.example/";
	public static String MOOC_URL = "http://mooc.example/";
	public static String STUDY_API_URL = "http://study-api.example/";
	public static String MOOC1_API_URL = "https://mooc1-api.example/";
	public static String COURSE_URL = "http://course.example/";
	public static String PASSPORT_URL = "https://passport.example/";
	public static String STAT_URL = "https://stat.example/";
	public static String PTR_URL = "http://ptr.example/";
	public static String FANYAPP_URL = "http://app.example/";
	public static String MOBILE_LEARN_URL = "https://mobilelearn.example/";
	public static String X_URL = "https://x.example/";
	public static String STUDY_API_ALT_URL = "http://study-api.example/";
	public static String DOMAIN = "example";
	public static String MOOC_PHONE_URL = "http://mooc-phone.example/";
	public static String LOG_URL = "http://log.example/";
	public static String ACTIVE_API_URL = "http://active-api.example/";
	public static String COURSE_OFFERED_API_URL = "http://course-offered.example/";
	public static String GAS_URL_PLACEHOLDER = "http://gas.example/";
	public static String JOIN_URL_PLACEHOLDER = "http://join.example/";

	/**
	 * Applies the six setters one after another; each is independent, so an empty argument resets
	 * only its own URL.
	 */
	public static void setAllUrls(String courseUrl, String fanyappUrl, String moocApiUrl, String passportUrl, String ptrUrl, String statUrl) {
		setCourseUrl(courseUrl);
		setFanyappUrl(fanyappUrl);
		setMoocApiUrl(moocApiUrl);
		setPassportUrl(passportUrl);
		setPtrUrl(ptrUrl);
		setStatUrl(statUrl);
	}

	/**
	 * 设置课程地址
	 */
	public static void setCourseUrl(String domain) {
		if (!StringUtils.isEmpty(domain)) {
			COURSE_URL = domain + "/";
		} else {
			// domain从本地获取
			COURSE_URL = "http://course.example/";
		}
	}

	/**
	 * 设置fanyapp地址
	 */
	public static void setFanyappUrl(String domain) {
		if (!StringUtils.isEmpty(domain)) {
			FANYAPP_URL = domain + "/";
		} else {
			// domain从本地获取
			FANYAPP_URL = "http://app.example/";
		}
	}

	/**
	 * 设置moocApi地址
	 */
	public static void setMoocApiUrl(String domain) {
		if (!StringUtils.isEmpty(domain)) {
			MOOC1_API_URL = domain + "/";
			// 获取domain
			int startIndex = domain.indexOf(".");
			if (startIndex > -1) {
				DOMAIN = domain.substring(startIndex + 1);
			}
		} else {
			// domain从本地获取
			MOOC1_API_URL = "https://mooc1-api.example/";
			// The empty case resets DOMAIN too, keeping it in step with the default MOOC1_API_URL.
			DOMAIN = "example";
		}
	}

	/**
	 * 设置passport地址
	 */
	public static void setPassportUrl(String domain) {
		if (!StringUtils.isEmpty(domain)) {
			PASSPORT_URL = domain + "/";
		} else {
			// domain从本地获取
			PASSPORT_URL = "https://passport.example/";
		}
	}

	/**
	 * 设置ptr地址
	 */
	public static void setPtrUrl(String domain) {
		if (!StringUtils.isEmpty(domain)) {
			PTR_URL = domain + "/";
		} else {
			// domain从本地获取
			PTR_URL = "http://ptr.example/";
		}
	}

	/**
	 * 设置stat地址
	 */
	public static void setStatUrl(String domain) {
		if (!StringUtils.isEmpty(domain)) {
			STAT_URL = domain + "/";
		} else {
			STAT_URL = "https://stat.example/";
		}
	}

	
}
