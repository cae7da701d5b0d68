/*
 * Maps JSON objects onto bean classes by reflection, matching each public field name to a JSON
 * key. The constructor caches the class's public fields and one template instance. parseObject
 * creates a new bean for each object, copies int, long, float, double, boolean and String values,
 * then stores the raw JSON on the bean and calls its parseJsonData hook so nested lists can be
 * mapped by further mappers. parseDataList, parseListField and the first-item helpers only locate
 * the array under a data key, optionally inside a named child object. buildFieldQuery turns the
 * same field set into a comma-separated name list.
 */
package com.elnoren.fanya.common.model;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBeanMapper<T extends BaseGearBean> {

	private Class<T> beanClass;
	/**
	 * Used only by buildFieldQueryWithParams to ask the bean for extra query text; stays null if
	 * the class cannot be created with a no-arg constructor.
	 */
	private T templateBean;
	/**
	 * getFields returns public fields only, inherited ones included, so private fields are neither
	 * mapped nor listed.
	 */
	private Field[] beanFields;

	/**
	 * Field types that are both filled from JSON and listed in field queries; fields of any other
	 * type, such as lists or enums, are skipped by both.
	 */
	private final static Class[] supportedTypes = {
		int.class,
		Integer.class,
		long.class,
		Long.class,
		double.class,
		Double.class,
		float.class,
		Float.class,
		boolean.class,
		Boolean.class,
		String.class
	};

	public JsonBeanMapper(Class<T> templateClazz) {
		this.beanClass = templateClazz;
		beanFields = beanClass.getFields();
		try {
			templateBean = templateClazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String buildFieldQuery() {
		return buildFieldQueryWithParams(false);
	}

	/**
	 * Joins supported field names with commas and removes the trailing comma, e.g. fields id and
	 * name give id,name. With appendParams the bean's own suffix follows directly, and null is
	 * returned when no field qualifies.
	 */
	public String buildFieldQueryWithParams(boolean appendParams) {
		StringBuilder queryBuilder = new StringBuilder();
		for (Field field : beanFields) {
			if (isSupportedType(field)) {
				queryBuilder.append(field.getName());
				queryBuilder.append(",");
			}
		}
		if (queryBuilder.length() == 0) {
			return null;
		}
		queryBuilder.deleteCharAt(queryBuilder.length() - 1);
		if (appendParams) {
			String params = templateBean.appendUrlParms();
			if (params != null) {
				queryBuilder.append(params);
			}
		}
		return queryBuilder.toString();
	}

	public T parseFirstObject(JSONObject obj) {
		List<T> modelList = parseDataList(obj);
		// Null rather than an exception when the data array is absent or empty.
		if (modelList == null || modelList.isEmpty()) {
			return null;
		} else {
			return modelList.get(0);
		}
	}

	public ArrayList<T> parseDataList(JSONObject jsonObj) {
		if (jsonObj == null) {
			return null;
		}
		// Only the array under the data key is read; a missing key or a non-array value yields
		// null, not an empty list.
		JSONArray jsonArray = jsonObj.optJSONArray("data");
		if (jsonArray == null) {
			return null;
		}
		return parseArray(jsonArray);
	}

	public ArrayList<T> parseArray(JSONArray jsonArr) {
		ArrayList<T> resultArray = new ArrayList<T>();
		// Each element is mapped on its own. An element that is not a JSON object is printed and
		// skipped, so the result can be shorter than the input array.
		if (jsonArr != null && jsonArr.length() > 0) {
			for (int i = 0; i < jsonArr.length(); i++) {
				try {
					JSONObject jsonObj = jsonArr.getJSONObject(i);
					T resultObj = parseObject(jsonObj);
					if (resultObj != null) {
						resultArray.add(resultObj);
					}
					resultObj.setJsonData(jsonObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return resultArray;
	}

	public ArrayList<T> parseListField(JSONObject jsonObj, String fieldName) {
		if (jsonObj == null) {
			return null;
		}
		// Looks one level down, e.g. fieldName card reads the data array inside the card object;
		// null when that child object is absent.
		JSONObject fieldObj = jsonObj.optJSONObject(fieldName);
		if (fieldObj == null) {
			return null;
		}
		return parseDataList(fieldObj);
	}

	public T parseFirstField(JSONObject jsonObj, String fieldName) {
		if (jsonObj == null) {
			return null;
		}
		List<T> modelList = parseListField(jsonObj, fieldName);
		if (modelList == null || modelList.isEmpty()) {
			return null;
		} else {
			return modelList.get(0);
		}
	}

	public T parseObject(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		T resultBean = null;
		try {
			// A new instance is made for each object. If construction or parseJsonData throws, the
			// exception is printed and whatever was built so far is returned, which may be null.
			resultBean = beanClass.newInstance();
			for (Field field : beanFields) {
				setFieldValue(resultBean, field, obj);
			}
			resultBean.setJsonData(obj);
			// setJsonData has to come before parseJsonData, because the hook reads the raw object
			// back through getJsonData.
			resultBean.parseJsonData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultBean;
	}

	private boolean isSupportedType(Field field) {
		Class type = field.getType();
		for (Class clazz : supportedTypes) {
			if (type == clazz) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Missing keys fall back to 0, 0.0 or false, and reflection errors are swallowed, leaving that
	 * field at its previous value.
	 */
	private void setFieldValue(T obj, Field field, JSONObject jsonObj) {
		Class clazz = field.getType();
		try {
			if (clazz == int.class || clazz == Integer.class) {
				field.setInt(obj, jsonObj.optInt(field.getName(), 0));
			} else if (clazz == float.class || clazz == Float.class) {
				field.setFloat(obj, (float) jsonObj.optDouble(field.getName(), 0.0d));
			} else if (clazz == long.class || clazz == Long.class) {
				field.setLong(obj, jsonObj.optLong(field.getName(), 0));
			} else if (clazz == double.class || clazz == Double.class) {
				field.setDouble(obj, jsonObj.optDouble(field.getName(), 0.0d));
			} else if (clazz == boolean.class || clazz == Boolean.class) {
				field.setBoolean(obj, jsonObj.optBoolean(field.getName()));
			} else if (clazz == String.class) {
				// optString returns an empty string for a missing key, so String fields are not
				// left null by a missing key.
				field.set(obj, jsonObj.optString(field.getName()));
			}
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}

	}

}
