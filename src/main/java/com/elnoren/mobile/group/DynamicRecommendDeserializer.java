/*
 * Turns one recommendation JSON object into a DynamicRecommend when registered as a Gson
 * deserializer. It first copies the scalar fields, using 0 or an empty string for absent keys.
 * Then the numeric type picks which payload class the "attachment" field is parsed into. The
 * attachment is read as a JSON string and its text is parsed again by a fresh Gson. Unknown types,
 * or a missing attachment, leave every payload unset.
 */
package com.elnoren.mobile.group;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class DynamicRecommendDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The declared return type is Object, but the value is always the DynamicRecommend built
        // by parseRecommend, or null.
        return parseRecommend(json, typeOfT, context);
    }

    /*
     * 不同的type有不同的json结构,未做数据兼容处理
     * */
    public DynamicRecommend parseRecommend(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Null input gives null instead of throwing. Input that is not a JSON object makes Gson's
        // getAsJsonObject throw IllegalStateException.
        if (json == null) {
            return null;
        }
        DynamicRecommend item = new DynamicRecommend();
        JsonObject jsonObject = json.getAsJsonObject();

        JsonElement typeElement = jsonObject.get("type");
        // Absent keys fall back to 0 for numbers and "" for strings, so the setters below never
        // receive null from a missing key.
        int type = typeElement != null ? typeElement.getAsInt() : 0;
        JsonElement puidElement = jsonObject.get("puid");
        int puid = puidElement != null ? puidElement.getAsInt() : 0;
        JsonElement unameElement = jsonObject.get("uname");
        String uname = unameElement != null ? unameElement.getAsString() : "";
        JsonElement titleElement = jsonObject.get("title");
        String title = titleElement != null ? titleElement.getAsString() : "";
        JsonElement contentElement = jsonObject.get("content");
        String content = contentElement != null ? contentElement.getAsString() : "";
        JsonElement relationId = jsonObject.get("relationId");
        String relationIds = relationId != null ? relationId.getAsString() : "";

        item.setType(type);
        item.setContent(content);
        item.setPuid(puid);
        item.setUname(uname);
        item.setTitle(title);
        item.setRelationId(relationIds);
        //Json数据放入JsonPrimitive可以被当做字符串被解析出来。
        JsonPrimitive attachmentPri = jsonObject.getAsJsonPrimitive("attachment");
        // Without an attachment the item keeps only the scalar fields set above.
        if (attachmentPri != null) {
            // Each branch returns right after its parse, so at most one payload is set per item,
            // chosen by type: 1 is a topic and 4 is a note.
            if (type == 1) {
               DynamicTopic dynamicTopic = new Gson().fromJson(attachmentPri.getAsString(), DynamicTopic.class);
                // Gson's fromJson returns null for empty text, and the payload setter is then
                // skipped.
                if(dynamicTopic!=null){
                    item.setDynamicTopic(dynamicTopic);
                }
                return item;
            }
            if (type == 4) {
               DynamicNote dynamicNote = new Gson().fromJson(attachmentPri.getAsString(), DynamicNote.class);
                if(dynamicNote!=null){
                    item.setDynamicNote(dynamicNote);
                }
                return item;
            }
            // Type 5 carries a group payload in the attachment.
            if (type == 5) {
                DynamicGroup dynamicGroup = new Gson().fromJson(attachmentPri.getAsString(), DynamicGroup.class);
                if(dynamicGroup!=null){
                    item.setDynamicGroup(dynamicGroup);
                }
                return item;
            }
            // Two different type codes share the DynamicSubject payload shape.
            if (type == 100000006 || type == 100000001) {
                DynamicSubject dynamicSubject = new Gson().fromJson(attachmentPri.getAsString(), DynamicSubject.class);
                if(dynamicSubject!=null){
                    item.setDynamicSubject(dynamicSubject);
                }
                return item;
            }
            if(type == 200000001) {//人物卡
                DynamicPersonInfo dynamicPerson = new Gson().fromJson(attachmentPri.getAsString(), DynamicPersonInfo.class);
                if(dynamicPerson != null){
                    item.setDynamicPersonInfo(dynamicPerson);
                }
                return item;
            }
        }
        // Reached when there is no attachment or the type matches none of the branches above.
        return item;
    }
}
