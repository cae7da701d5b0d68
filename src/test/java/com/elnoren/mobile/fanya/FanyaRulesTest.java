/*
 * Robolectric-run JUnit tests that hand raw JSON replies to the class management parser singleton
 * and check the status, data and message it sets on the same Result. They then round-trip task
 * groups and course weight responses through an Android Parcel. Finally, they turn six cloud disk
 * files into JSON cards and check the resource type each card gets from its file name.
 */
package com.elnoren.mobile.fanya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.gartetor.loader.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How the class tools read the class management replies and carry task groups through a parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class FanyaRulesTest {

    @Test
    public void classInfoReplyGivesTheClassDetails() {
        Result result = new Result();
        result.setRawData("{\"result\":1,\"data\":{\"studentCount\":31,\"clazzName\":\"Class A\","
                + "\"clsInviteCode\":\"ABC123\"}}");

        // The parser reads the raw JSON and writes status and data back onto this same Result,
        // which the assertions below then read.
        ClassManageParser.getInstance().parseClassInfo(result);

        assertEquals(1, result.getStatus());
        ClassManageInfo info = (ClassManageInfo) result.getData();
        assertNotNull(info);
        assertEquals(31, info.getStudentCount());
    }

    @Test
    public void failedChangeKeepsTheServersMessage() {
        Result result = new Result();
        result.setRawData("{\"result\":0,\"errorMsg\":\"not allowed\"}");

        // A reply with result 0 is expected to give status 0, with errorMsg copied into the
        // Result's message.
        ClassManageParser.getInstance().parseResult(result);

        assertEquals(0, result.getStatus());
        assertEquals("not allowed", result.getMessage());
    }

    @Test
    public void taskGroupParcelKeepsIdNameAndTypeButNotItsRows() {
        TaskGroup group = new TaskGroup();
        group.setId(30578);
        group.setName("running");
        group.setType(-1);
        // One row goes into the start list so the empty list on the copy shows that rows are not
        // written to the parcel.
        group.getStartList().add(new ClassTaskItem());

        Parcel parcel = Parcel.obtain();
        group.writeToParcel(parcel, 0);
        // Reading must start from the beginning; without rewinding, the position stays at the end
        // of the written data.
        parcel.setDataPosition(0);
        // CREATOR reads the fields back in the order writeToParcel wrote them.
        TaskGroup copy = TaskGroup.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(30578, copy.getId());
        assertEquals("running", copy.getName());
        assertEquals(-1, copy.getType());
        assertTrue(copy.getStartList().isEmpty());
    }

    @Test
    public void courseWeightsComeBackFromAParcelWithTheirItems() {
        com.elnoren.mobile.fanya.model.WeightItem item = new com.elnoren.mobile.fanya.model.WeightItem();
        item.setTitle("Homework");
        com.elnoren.mobile.fanya.model.CourseWeight weight = new com.elnoren.mobile.fanya.model.CourseWeight();
        weight.setList(java.util.Collections.singletonList(item));
        com.elnoren.mobile.fanya.model.CourseWeightResponse response = new com.elnoren.mobile.fanya.model.CourseWeightResponse();
        response.setResult(1);
        response.setData(weight);

        Parcel parcel = Parcel.obtain();
        // writeParcelable also writes the class name, so readParcelable needs a class loader that
        // can find CourseWeightResponse.
        parcel.writeParcelable(response, 0);
        parcel.setDataPosition(0);
        com.elnoren.mobile.fanya.model.CourseWeightResponse copy = parcel.readParcelable(getClass().getClassLoader());
        parcel.recycle();

        assertEquals(1, copy.getResult());
        // The nested title only survives if CourseWeight and its WeightItem list are parceled as
        // well.
        assertEquals("Homework", copy.getData().getList().get(0).getTitle());
    }

    @Test
    public void cloudDiskFileCardsTakeTheTypeOfTheirKind() throws Exception {
        java.util.List<com.elnoren.mobile.resource.Resource> files = new java.util.ArrayList<>();
        // There is one name per kind, in the same order as the expected types array below.
        for (String name : new String[]{"a.jpg", "b.mp3", "c.mp4", "d.pdf", "e.docx", "f.xlsx"}) {
            com.elnoren.mobile.resource.YunPan file = new com.elnoren.mobile.resource.YunPan();
            file.setName(name);
            com.elnoren.mobile.resource.Resource res = new com.elnoren.mobile.resource.Resource();
            res.setContents(file);
            files.add(res);
        }

        // toJsonArray returns a string, which is parsed back so cards can be checked by index in
        // file order.
        org.json.JSONArray cards = new org.json.JSONArray(ResourceJsonHelper.toJsonArray(files));

        int[] types = {ResourceJsonHelper.TYPE_IMAGE, ResourceJsonHelper.TYPE_AUDIO, ResourceJsonHelper.TYPE_VIDEO,
                ResourceJsonHelper.TYPE_PDF, ResourceJsonHelper.TYPE_DOCUMENT, ResourceJsonHelper.TYPE_SPREADSHEET};
        for (int i = 0; i < types.length; i++) {
            // Each card's title is the failure message, so a mismatch shows which file got the
            // wrong type.
            assertEquals(cards.getJSONObject(i).getString("title"), types[i], cards.getJSONObject(i).getInt("resourceType"));
        }
    }
}
