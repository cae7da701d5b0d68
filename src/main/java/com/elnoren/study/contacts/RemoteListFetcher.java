/*
 * Performs one blocking request through NetworkUtils and parses the body into a TMsgList of the
 * given element class. It always returns a TMsgList and never throws. On an empty URL, a non-1
 * code, a null parse or any exception, it returns one with result 0 and an error message.
 */
package com.elnoren.study.contacts;

import android.content.Context;

import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.mobile.util.EntityParser;
import com.gartetor.to.TMsgList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;

import org.apache.http.HttpEntity;

public class RemoteListFetcher<T> {

	private Context context;

	public RemoteListFetcher(Context context) {
		super();
		this.context = context;
	}

	/**
	 * The caller must pass the element class that matches T, because the cast of the parsed list
	 * is unchecked.
	 */
	public TMsgList<T> fetchList(final String url, final Class clazz) {
		TMsgList<T> tMsgList;

		if (CoreStringUtils.isEmpty(url)) {
			return buildErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
		}

		try {
			tMsgList = NetworkUtils.request(url, false, new NetworkUtils.ResponseCallback() {
				@Override 
				public Object handle(int code, HttpEntity entity) {
					return parseEntity(code, entity);
				}
				public TMsgList<T> parseEntity(int code, HttpEntity entity) {
					return code == 1 ? (TMsgList<T>) EntityParser
							.parse(entity, TMsgList.class, clazz) : null;
				}
			});
			if (tMsgList == null) {
				tMsgList = buildErrorResult(context, null, context.getString(R.string.exception_json_syntax));
			}
		} catch (Exception e) {
			e.printStackTrace();
			tMsgList = buildErrorResult(context, e, null);
		}

		return tMsgList;
	}

	/**
	 * An exception takes precedence: when e is present, the message comes from ActivityUtils and
	 * errMsg is ignored.
	 */
	private TMsgList<T> buildErrorResult(Context context, Exception e, String errMsg) {
		TMsgList<T> tMsgList = new TMsgList<T>();
		tMsgList.setResult(0);
		if (e != null) {
			tMsgList.setErrorMsg(ActivityUtils.getErrorMessage(context, e));
		} else {
			tMsgList.setErrorMsg(errMsg);
		}
		return tMsgList;
	}

}
