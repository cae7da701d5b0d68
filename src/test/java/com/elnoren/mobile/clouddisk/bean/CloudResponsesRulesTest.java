/*
 * Parses sample cloud-disk answers with one Gson instance into the response beans and checks what
 * their getters return: the common result and msg pair, the failed entries of a unit save, and
 * share members with a nested user card.
 */
package com.elnoren.mobile.clouddisk.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How the cloud disk's answers read: result and msg on every answer, a unit-disk save that went through in
 * part (result true, the failed entries under data), and a share's members with their user cards.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudResponsesRulesTest {

    private final Gson gson = new Gson();

    @Test
    public void everyAnswerCarriesResultAndMessage() {
        CloudBaseResponse refused = gson.fromJson("{\"result\":false,\"msg\":\"no rights\"}", CloudBaseResponse.class);
        assertFalse(refused.getResult());
        assertEquals("no rights", refused.getMsg());
        // An empty object still reads as result false, so the answer counts as refused when the
        // server sends no result at all.
        assertFalse(gson.fromJson("{}", CloudBaseResponse.class).getResult());
    }

    @Test
    public void aPartlyFailedUnitSaveListsTheFailedEntries() {
        UnitCloudSaveResponse partly = gson.fromJson("{\"result\":true,\"msg\":\"saved\",\"data\":"
                + "[{\"resid\":\"r-2\",\"result\":false,\"msg\":\"same name\"}]}", UnitCloudSaveResponse.class);
        assertTrue(partly.getResult());
        assertEquals(1, partly.getData().size());
        assertEquals("r-2", partly.getData().get(0).getResid());
        assertEquals("same name", partly.getData().get(0).getMsg());

        // Without a data key the list stays null rather than empty, so code that reads the failed
        // entries must check for null first.
        UnitCloudSaveResponse whole = gson.fromJson("{\"result\":true,\"msg\":\"saved\"}", UnitCloudSaveResponse.class);
        assertNull(whole.getData());
    }

    @Test
    public void shareMembersCarryTheirUserCards() {
        SharePersonListResponse members = gson.fromJson("{\"result\":true,\"data\":[{\"puid\":\"p-7\","
                + "\"userInfo\":{\"puid\":\"p-7\",\"realname\":\"Member Seven\",\"schoolname\":\"School A\"}}]}",
                SharePersonListResponse.class);
        // The member's puid and the puid inside its userInfo are parsed as separate fields; only
        // the nested card supplies realname and schoolname.
        SharePerson person = members.getData().get(0);
        assertEquals("p-7", person.getPuid());
        assertEquals("Member Seven", person.getUserInfo().getRealname());
        assertEquals("School A", person.getUserInfo().getSchoolname());
    }
}
