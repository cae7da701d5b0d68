/*
 * Checks the contact rules on plain objects: most tests build ContactPersonInfo or FriendGroup
 * values through the small helpers and assert what getters, sorting, equality and search return.
 * The friend group test works on the static list in ContactService, so it resets that list before
 * merging. The last test goes through the real ContactPersonInfoDao on the Robolectric application
 * context and clears the store before and after, so leftover rows cannot change its count.
 */
package com.elnoren.study.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoren.study.contacts.bean.TContactDataList;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules the address book rests on: a person read from the server's JSON, the A-to-Z order and
 * heading letters the contact lists group by, equality by uid (used to drop duplicates), the
 * search match, a department's config kept as JSON text, friend groups merged by id, a
 * follower page read from the server's JSON and a person's stored row of one category updated
 * without his others.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsRulesTest {

    /**
     * Sets only uid, name and the two pinyin fields; every other field keeps its default, such as
     * cata 0 and no phone.
     */
    private static ContactPersonInfo person(String uid, String name, String simple, String full) {
        ContactPersonInfo p = new ContactPersonInfo();
        p.setUid(uid);
        p.setName(name);
        p.setSimplepinyin(simple);
        p.setFullpinyin(full);
        return p;
    }

    @Test
    public void personIsReadFromServerJson() {
        String json = "{\"uid\":\"1001\",\"puid\":\"2001\",\"name\":\"Zhang San\",\"cata\":2,\"topsign\":1,"
                + "\"fullpinyin\":\"zhang san\",\"simplepinyin\":\"zs\",\"alias\":\"Sam\",\"sex\":1}";
        ContactPersonInfo p = new Gson().fromJson(json, ContactPersonInfo.class);
        assertEquals("1001", p.getUid());
        assertEquals("2001", p.getPuid());
        assertEquals(2, p.getCata());
        assertEquals(1, p.getTopsign());
        // The JSON carries both a name and an alias, and the shown name is expected to be the
        // alias.
        assertEquals("Sam", p.getShowName());
        // The head letter is the upper-cased first pinyin letter, "Z" from "zhang san" / "zs".
        assertEquals("Z", p.getHeadPinyin());
    }

    @Test
    public void lettersSortBeforeOthersThenByPinyin() {
        ContactPersonInfo digit = person("1", "9th", "9", "9th");
        ContactPersonInfo wang = person("2", "Wang", "w", "wang");
        ContactPersonInfo li = person("3", "Li", "l", "li");
        ContactPersonInfo none = person("4", "Nobody", null, null);
        // The digit-led and pinyin-less entries start ahead of the lettered ones, so the sort must
        // move them to the end.
        List<ContactPersonInfo> list = new ArrayList<>(Arrays.asList(digit, wang, none, li));
        Collections.sort(list);
        assertEquals("Li", list.get(0).getName());
        assertEquals("Wang", list.get(1).getName());
        // Both trailing entries, "9th" and the one without pinyin, fall under "#"; their order
        // between each other is not asserted.
        assertEquals("#", list.get(2).getHeadPinyin());
        assertEquals("#", list.get(3).getHeadPinyin());
    }

    @Test
    public void personsAreEqualByUid() {
        List<ContactPersonInfo> list = new ArrayList<>();
        list.add(person("7", "Old name", "o", "old"));
        // indexOf goes through equals, so a person with the same uid but a different name and
        // pinyin is found at index 0.
        assertEquals(0, list.indexOf(person("7", "New name", "n", "new")));
        assertFalse(list.contains(person("8", "Old name", "o", "old")));
    }

    @Test
    public void searchMatchesNamesAndPinyinAndLongKeywordsInPhone() {
        ContactPersonInfo p = person("1", "Zhang San", "zs", "zhang san");
        p.setPhone("13800001234");
        // Upper-case "ZS" matches simple pinyin "zs", so case is ignored.
        assertTrue(p.isSearchResult("ZS"));
        // Matches the full pinyin "zhang san" although the keyword has no space.
        assertTrue(p.isSearchResult("zhangsan"));
        assertTrue(p.isSearchResult("1234"));
        // "123" occurs in the phone too, yet a three-character keyword is expected not to match it
        // while the four-character "1234" does.
        assertFalse(p.isSearchResult("123"));
        assertFalse(p.isSearchResult(""));
    }

    @Test
    public void departmentConfigIsReadFromItsJsonText() {
        ContactsDepartmentInfo dept = new ContactsDepartmentInfo();
        dept.setDeptConfigJson("{\"chatgroupid\":\"g1\",\"circleid\":\"c9\"}");
        assertEquals("g1", dept.getDeptConfig().getChatgroupid());
        assertEquals("c9", dept.getDeptConfig().getCircleid());
        // Text that is not JSON leaves the config null rather than throwing.
        dept.setDeptConfigJson("not json");
        assertNull(dept.getDeptConfig());
    }

    private static FriendGroup group(String id, String name) {
        FriendGroup g = new FriendGroup();
        g.setId(id);
        g.setName(name);
        return g;
    }

    @Test
    public void friendGroupsMergeByIdWithNewOnesReplacingOld() {
        // Clears state left in the static list by any earlier merge.
        ContactService.friendGroups = null;
        ContactService.mergeFriendGroups(Arrays.asList(group("1", "Class"), group("2", "Team")));
        ContactService.mergeFriendGroups(Collections.singletonList(group("1", "Class renamed")));
        assertEquals(2, ContactService.friendGroups.size());
        // The untouched group "2" comes first and the replaced group "1" moves to the end.
        assertEquals("2", ContactService.friendGroups.get(0).getId());
        assertEquals("Class renamed", ContactService.friendGroups.get(1).getName());
    }

    @Test
    public void followerPageIsReadFromServerJson() {
        String json = "{\"result\":1,\"data\":{\"allCount\":3,\"isadmin\":1,\"currentUser\":{\"sex\":2},"
                + "\"list\":[{\"uid\":\"7\",\"name\":\"Li Si\"}]}}";
        // getParameterized supplies the full generic type so Gson reads the list elements as
        // ContactPersonInfo instead of maps.
        TContactDataList<ContactPersonInfo> page = new Gson().fromJson(json,
                TypeToken.getParameterized(TContactDataList.class, ContactPersonInfo.class).getType());
        assertEquals(1, page.getResult());
        assertEquals(3, page.getData().getAllCount());
        assertEquals(1, page.getData().getIsadmin());
        assertEquals(2, page.getData().getCurrentUser().sex);
        assertEquals("Li Si", page.getData().getList().get(0).getName());
    }

    /** A friend (cata 1) who is also in the user's unit (cata 2): his unit row, loaded again, is updated and he
     * stays among the friends. */
    @Test
    public void updatingAPersonsUnitRowKeepsHimAmongTheFriends() {
        ContactPersonInfoDao dao = ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication());
        dao.clearAll();
        ContactPersonInfo friend = person("501", "Wang Wu", "ww", "wang wu");
        friend.setCata(1);
        dao.insertPerson(friend);
        ContactPersonInfo member = person("501", "Wang Wu", "ww", "wang wu");
        member.setCata(2);
        // Same uid with a different cata gives this person two stored rows.
        dao.insertPerson(member);

        ContactPersonInfo loaded = person("501", "Wang Wu", "ww", "wang wu");
        loaded.setCata(2);
        loaded.setPhone("13800005678");
        assertTrue(dao.insertOrUpdatePersons(Collections.singletonList(loaded)));

        // Still one after the update, so the cata 1 row was not replaced by the cata 2 row.
        assertEquals(1, dao.countPersons(true));
        assertEquals("13800005678", dao.getPersonByUidAndCata("501", 2).getPhone());
        // Leaves the store empty for other tests.
        dao.clearAll();
    }
}
