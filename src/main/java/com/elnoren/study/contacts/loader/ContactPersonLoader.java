/*
 * A loader that fetches a contact list from a url and parses it into a typed TContactDataList. The
 * url and form pairs come from a Bundle. fetchData picks one transport: POST with form pairs, else
 * multipart POST, else GET. It then parses the body with Gson, using a runtime-built generic type
 * over dataClass. Every failure comes back as a result with code 0 and an error message instead of
 * an exception.
 */
package com.elnoren.study.contacts.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.bean.TContactDataList;
import com.elnoren.study.contacts.bean.TContactList;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.ExceptionMessageUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringChecks;
import com.gartetor.util.StringUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * 通讯录loader
 */
@Deprecated
public class ContactPersonLoader<T> extends AsyncTaskLoader {

	protected String url;

	protected List<NameValuePair> nameValuePairs;

	/**
	 * Element class of the list, used to build the generic type for Gson.
	 */
	private Class dataClass;// 实际数据

	protected MultipartEntity multipartEntity;

	protected boolean secure;

	protected boolean encoded;

	protected Context context;

	/**
	 * Reads "url" and the serialized "nameValuePairs" from params; params must not be null.
	 */
	public ContactPersonLoader(Context context, Bundle params, Class dataClass,
							   boolean encoded) {
		super(context);
		this.context = context;
		this.url = params.getString("url");
		this.nameValuePairs = (List<NameValuePair>) params.getSerializable("nameValuePairs");
		this.dataClass = dataClass;
		this.encoded = encoded;
	}
	/**
	 * Multipart is only used when the Bundle has no "nameValuePairs".
	 */
	public ContactPersonLoader(Context context, Bundle params, MultipartEntity multipartEntity, Class dataClass,
							   boolean encoded) {
		super(context);
		this.context = context;
		this.url = params.getString("url");
		this.nameValuePairs = (List<NameValuePair>) params.getSerializable("nameValuePairs");
		this.multipartEntity = multipartEntity;
		this.dataClass = dataClass;
		this.encoded = encoded;
	}
	public ContactPersonLoader(Context context, Bundle params, Class dataClass,
							   boolean encoded, boolean secure) {
		super(context);
		this.context = context;
		this.url = params.getString("url");
		this.nameValuePairs = (List<NameValuePair>) params.getSerializable("nameValuePairs");
		this.dataClass = dataClass;
		this.encoded = encoded;
		this.secure = secure;
	}

	@Override
	public TContactDataList<T> loadInBackground() {
		return fetchData();
	}

	/**
	 * Form pairs take precedence over the multipart entity, and GET is used only when both are
	 * null. After parsing, a missing data object or list is replaced by an empty one, so callers
	 * can read getData().getList() without null checks.
	 */
	public TContactDataList<T> fetchData() {
		TContactDataList<T> result;
		try {
			if (StringUtils.isEmpty(url)) {
				return this.createResult(this.context, null, this.context
						.getString(R.string.exception_url_is_empty));
			}

			String dataResult = null;
			if (nameValuePairs != null) {
				dataResult = NetworkUtils.post(url, nameValuePairs,
						encoded, secure);
			} else if (multipartEntity != null) {
				dataResult = NetworkUtils.post(url, multipartEntity,
						encoded);
			} else {
				dataResult = NetworkUtils.get(url, encoded);
			}

			if (StringChecks.isEmpty(dataResult)) {
				return this.createResult(this.context, null, this.context
						.getString(R.string.exception_data_get_error));
			}

			// Builds TContactDataList<dataClass> so Gson creates elements of that class rather
			// than generic maps.
			ParameterizedType type = makeParameterizedType(
					TContactDataList.class, dataClass);
			result = (TContactDataList<T>) GsonProvider.get().fromJson(dataResult,
					type);

			if (result.getData() == null) {
				result.setData(new TContactList<T>());
			}
			if (result.getData().getList() == null) {
				result.getData().setList(new ArrayList<T>());
			}

		} catch (Exception e) {
			e.printStackTrace();
			result = this.createResult(this.context, e, null);

		}

		return result;
	}

	/**
	 * Code 0 marks failure. An exception's message is used when one is given, and errorMsg is used
	 * only when e is null.
	 */
	protected TContactDataList<T> createResult(Context context, Exception e,
											   String errorMsg) {
		TContactDataList<T> result = new TContactDataList<T>();
		result.setResult(0);
		if (e != null) {
			result.setErrorMsg(ExceptionMessageUtils.getMessage(context, e));
		} else {
			result.setErrorMsg(errorMsg);
		}
		return result;

	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	/** 构造 ParameterizedType */
	static ParameterizedType makeParameterizedType(final Class raw,
												   final Type... typeArguments) {
		return new ParameterizedType() {
			public Type getRawType() {
				return raw;
			}

			public Type[] getActualTypeArguments() {
				return typeArguments;
			}

			public Type getOwnerType() {
				return null;
			}
		};
	}

}
