/*
 * Turns a JSON element into an Attachment by reflection. A string primitive is first parsed again
 * as JSON text. Each key of the resulting object is then matched against the declared field names
 * of Attachment, and the value is deserialized through the Gson context using that field's type
 * and written into a new instance. deserialize only delegates to parseAttachment, and any input
 * that is not an object after parsing yields null.
 */
package com.elnoren.mobile.common.json;

import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 对{@link Attachment}的反序列化
 */
public class AttachmentDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        return parseAttachment(jsonElement,type,jsonDeserializationContext);
    }
    public Attachment parseAttachment(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        JsonElement jElement = jsonElement;
        // A string primitive that holds JSON text, e.g. "{\"name\":\"a\"}", is parsed again, so an
        // attachment embedded as a string is accepted as well as a plain object.
        if (jElement.isJsonPrimitive()) {
            String content = jElement.getAsString();
            jElement = new JsonParser().parse(content);
            if (jElement == null) {
                return null;
            }
        }
        if (jElement.isJsonObject()) {
            JsonObject jobj = jElement.getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> mes = jobj.entrySet();
            Attachment attachment = new Attachment();
            Field[] fs = Attachment.class.getDeclaredFields();
            // The fields are copied into a mutable list so a matched field can be removed, which
            // means a later key never checks that field again.
            List<Field> fields = new ArrayList<>(Arrays.asList(fs));
            for (Map.Entry<String, JsonElement> entry : mes) {
                for (int i=0;i<fields.size();i++) {
                    Field field = fields.get(i);
                    if (TextUtils.equals(entry.getKey(), field.getName())) {
                        JsonElement je = entry.getValue();
                        if (je == null) {
                            break;
                        }
                        // The field's declared type drives the nested deserialization, so adapters
                        // registered on the context apply to each value.
                        Object value = jsonDeserializationContext.deserialize(je, field.getType());
                        field.setAccessible(true);
                        try {
                            field.set(attachment, value);
                        } catch (IllegalAccessException e) {
                            // A failed write is only printed, and the field keeps its default
                            // value.
                            e.printStackTrace();
                        }
                        // Removing at index i is harmless because the inner loop breaks right
                        // after.
                        fields.remove(i);
                        break;
                    }
                }
            }
            return attachment;
        }
        return null;
    }
}
