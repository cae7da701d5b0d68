/*
 * Gson deserializer that rebuilds a SelPersonInfo from a JSON object. Five named arrays are parsed
 * element by element into the lists the new SelPersonInfo already holds. The selDataInfo array
 * then becomes SelReceiverInfo entries, whose payload class is chosen by a numeric type field.
 * typeOfT and context are not used; nested objects go through the shared GsonProvider instance or
 * a fresh default Gson.
 */
package com.elnoren.mobile.notify;

import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.bean.SelReceiverInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelDataInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.common.GsonProvider;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;

@NBSInstrumented
public class SelPersonInfoAdapter implements JsonDeserializer<SelPersonInfo> {

	@Override
	public SelPersonInfo deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		return parsePersonInfo(json, typeOfT, context);
	}

	/**
	 * 解析类型
	 */
	public SelPersonInfo parsePersonInfo(JsonElement element, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// A null element gives null. Any element that is not a JSON object makes getAsJsonObject
		// throw.
		if (element == null)
			return null;
		SelPersonInfo selPersonInfo = new SelPersonInfo();
		JsonObject jsonObject = element.getAsJsonObject();
		// fillList appends into the list fields as they exist and does nothing for a list field
		// that is null.
		fillList(jsonObject, "list_person", selPersonInfo.list_person, ContactPersonInfo.class);
		fillList(jsonObject, "list_chat_group", selPersonInfo.list_chat_group, AttChatGroup.class);
		fillList(jsonObject, "list_clazz", selPersonInfo.list_clazz, Clazz.class);
		fillList(jsonObject, "list_group", selPersonInfo.list_group, Group.class);
		fillList(jsonObject, "list_dept", selPersonInfo.list_dept, ContactsDepartmentInfo.class);

		SelDataInfo selDataInfo = selPersonInfo.getSelDataInfo();
		// Cleared first so that the selection holds only the entries read from this JSON.
		selDataInfo.clear();
		JsonArray selJsonArray = jsonObject.getAsJsonArray("selDataInfo");
		// A missing or empty array leaves the selection empty; each element must be a JSON object.
		if (selJsonArray != null && selJsonArray.size() > 0) {
			for (int index = 0; index < selJsonArray.size(); index++) {
				JsonObject selJsonObject = selJsonArray.get(index).getAsJsonObject();
				SelReceiverInfo selReceiverInfo = parseReceiver(selJsonObject);
				selDataInfo.addItem(selReceiverInfo);
			}
		}
		return selPersonInfo;
	}

	private void fillList(JsonObject jsonObject, String name, SelPersonInfo.ArrayListObj aList, Class<? extends Parcelable> classofT) {
		if (aList == null) {
			return;
		}
		// A missing key gives null and skips the list; a key holding a non-array value makes the
		// cast inside getAsJsonArray throw.
		JsonArray jsonArray = jsonObject.getAsJsonArray(name);
		if (jsonArray == null || jsonArray.size() == 0)
			return;
		for (int index = 0; index < jsonArray.size(); index++) {
			JsonElement element = jsonArray.get(index);
			if (element != null) {
				Gson gson = GsonProvider.getGson();
				// A JSON null element parses to null and is skipped below, so the list never
				// receives null entries.
				Parcelable object = gson.fromJson(element, classofT);
				if (object != null) {
					aList.add(object);
				}
			}
		}

	}

	/**
	 * 解析receiverinfo 对象
	 */
	private SelReceiverInfo parseReceiver(JsonObject jsonObject) {
		SelReceiverInfo selReceiverInfo = new SelReceiverInfo();
		JsonElement typeE = jsonObject.get("type");
		// A missing type stays 0, which matches no branch below, so obj is left unset.
		int type = 0;
		if (typeE != null) {
			type = typeE.getAsInt();
		}
		selReceiverInfo.setType(type);
		JsonElement objE = jsonObject.get("obj");
		Parcelable obj = null;
		if (objE != null) {
			// Receiver type codes here are 1 person, 2 group, 3 department, 4 chat group and 5
			// clazz, a different numbering from NotifyHistory's target types. Each branch uses a
			// fresh default Gson, not the GsonProvider instance used in fillList.
			if (type == 1) {
				Gson gson = new Gson();
				obj = gson.fromJson(objE, ContactPersonInfo.class);
			} else if (type == 3) {
				Gson gson = new Gson();
				obj = gson.fromJson(objE, ContactsDepartmentInfo.class);
			} else if (type == 2) {
				Gson gson = new Gson();
				obj = gson.fromJson(objE, Group.class);
			} else if (type == 4) {
				Gson gson = new Gson();
				obj = gson.fromJson(objE, AttChatGroup.class);
			} else if (type == 5) {
				Gson gson = new Gson();
				obj = gson.fromJson(objE, Clazz.class);
			}
			if (obj != null) {
				selReceiverInfo.setObj(obj);
			}
		}

		return selReceiverInfo;
	}

}
