/*
 * Checks how ResourceParser turns the resource server's JSON into Resource and ResControl lists,
 * how Gson reads a resource whose content is a JSON object, and how sub-flower counts are matched
 * to requested keys. It also checks that a Resource tree survives a Parcel write and read, and
 * which view type ResourceAdapter reports for each row of the folder page. Most tests build their
 * input inline and assert on the parsed objects. The parcel and adapter tests build Resource
 * objects by hand.
 */
package com.elnoren.mobile.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.resource.flower.SubFlowerData;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * How the resource library reads the resource server's JSON (ResourceParser) and carries a
 * resource tree through a parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceRulesTest {

    /**
     * The first channel carries content as a JSON object and the second as a string that holds
     * JSON, so one parse covers both shapes. cataChannelList feeds the separate controls list.
     */
    private static final String LIST = "{\"result\":1,\"channelList\":["
            + "{\"cataid\":\"100000017\",\"cataName\":\"folder\",\"key\":\"42\",\"cfid\":-1,\"norder\":3,\"topsign\":1,"
            + "\"status\":1,\"content\":{\"cfid\":42,\"folderName\":\"Maths\"}},"
            + "{\"cataid\":\"100000015\",\"key\":\"k2\",\"cfid\":42,\"content\":\"{\\\"resTitle\\\":\\\"Page\\\"}\"}],"
            + "\"cataChannelList\":[{\"cataid\":\"100000015\",\"cataName\":\"web\",\"available\":1,\"needLogin\":0}]}";

    @Test
    public void listResponseGivesResultResourcesAndControls() {
        List<Resource> resources = new ArrayList<>();
        List<ResControl> controls = new ArrayList<>();

        // The return value is the response's "result" field, 1 here, while the two lists are
        // filled as a side effect.
        assertEquals(1, ResourceParser.parse(LIST, resources, controls));

        assertEquals(2, resources.size());
        Resource folder = resources.get(0);
        assertEquals("100000017", folder.getCataid());
        assertEquals("42", folder.getKey());
        // A cfid of -1 comes back as the long -1, not as an empty or default value.
        assertEquals(-1L, folder.getCfid());
        assertEquals(3, folder.getOrder());
        assertEquals(1, folder.getTopsign());
        // The content object is read back as text; only a fragment is matched, so the order or
        // spacing of the re-serialised fields does not matter here.
        assertTrue(folder.getContent().contains("\"folderName\":\"Maths\""));
        // a content given as text is kept as that text
        assertEquals("{\"resTitle\":\"Page\"}", resources.get(1).getContent());
        // Only the cataChannelList entry becomes a control; the channelList entries go to
        // resources alone.
        assertEquals(1, controls.size());
        assertEquals("web", controls.get(0).getCataName());
    }

    @Test
    public void gsonReadsTheServersContentObjectAsTextAndKeepsItThroughARoundTrip() {
        Gson gson = new Gson();
        Resource resource = gson.fromJson("{\"cataid\":\"100000017\",\"key\":\"42\",\"norder\":2,"
                + "\"content\":{\"cfid\":42,\"folderName\":\"Maths\"}}", Resource.class);

        // The JSON key "norder" is what fills getOrder.
        assertEquals(2, resource.getOrder());
        // When Gson reads a content object, it stores it as exactly this compact text.
        assertEquals("{\"cfid\":42,\"folderName\":\"Maths\"}", resource.getContent());
        // Serialising and reading back must keep the content text and the order as they were, so a
        // stored resource can be read again.
        Resource again = gson.fromJson(gson.toJson(resource), Resource.class);
        assertEquals(resource.getContent(), again.getContent());
        assertEquals(2, again.getOrder());
    }

    @Test
    public void textThatIsNotJsonGivesResultZeroAndNothing() {
        List<Resource> resources = new ArrayList<>();
        // Text that is not JSON yields result 0 and adds nothing to the list.
        assertEquals(0, ResourceParser.parse("<html>", resources));
        assertTrue(resources.isEmpty());
        // The cast selects the JSONObject overload, which gives null for a null object.
        assertNull(ResourceParser.parse((org.json.JSONObject) null));
    }

    @Test
    public void subFlowersAreMatchedToTheRequestedKeys() {
        List<SubFlowerData> flowers = new ArrayList<>();
        // Keys "a" and "b" are requested but only "b" has counts, so one flower results; a key
        // missing from the response adds no entry.
        ResourceParser.parseSubFlowers(Arrays.asList("a", "b"),
                "{\"b\":{\"subCount\":5,\"praiseCount\":2,\"topicCount\":1,\"readCount\":9}}", flowers);

        assertEquals(1, flowers.size());
        assertEquals("b", flowers.get(0).getKey());
        assertEquals(5, flowers.get(0).getSubCount());
        assertEquals(9, flowers.get(0).getReadCount());
    }

    @Test
    public void parcelKeepsTheTreeAndLinksChildrenBack() {
        Resource folder = new Resource();
        folder.setCataid("100000017");
        folder.setKey("42");
        folder.setCfid(7);
        Resource child = new Resource();
        child.setCataid("100000015");
        child.setKey("k2");
        folder.setSubResource(new ArrayList<>(Arrays.asList(child)));

        Parcel parcel = Parcel.obtain();
        folder.writeToParcel(parcel, 0);
        // The read must start from position 0 after the write, or createFromParcel would read past
        // the written data.
        parcel.setDataPosition(0);
        Resource copy = Resource.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("42", copy.getKey());
        assertEquals(7L, copy.getCfid());
        assertEquals("k2", copy.getSubResource().get(0).getKey());
        // The copied child's parent is the copied folder itself, so createFromParcel relinks
        // children to their new parent rather than leaving the link empty.
        assertSame(copy, copy.getSubResource().get(0).getParent());
    }

    /**
     * Gives a row with only the cataid and topsign set, the two values the adapter's view types
     * are checked against below.
     */
    private static Resource row(String cataid, int topsign) {
        Resource resource = new Resource();
        resource.setCataid(cataid);
        resource.setTopsign(topsign);
        return resource;
    }

    @Test
    public void folderPageRowsCarryTheViewTypesItsSwipeMenusRead() {
        List<Resource> own = new ArrayList<>(Arrays.asList(row("100000017", 0), row("100000017", 1),
                row("100000001", 0), row("100000015", 1)));
        List<String> tabBar = new ArrayList<>(Arrays.asList("placeholder"));
        List<Resource> recommended = new ArrayList<>(Arrays.asList(row("100000015", 0)));
        ResourceAdapter adapter = new ResourceAdapter(RuntimeEnvironment.application, own, tabBar, recommended,
                new ArrayList<SharedData>(), new ArrayList<TalentData>());

        // folder 29/30, app 416, other resource 704 when stuck on top; then the tab bar and the
        // recommended tab's rows, which have no swipe menu
        assertEquals(6, adapter.getItemCount());
        // Six rows come from the four own resources, one tab-bar row and one recommended row. The
        // recommended list's first item therefore sits at position 5.
        assertEquals(Arrays.asList(29, 30, 416, 704, 1, 2048), Arrays.asList(adapter.getItemViewType(0),
                adapter.getItemViewType(1), adapter.getItemViewType(2), adapter.getItemViewType(3),
                adapter.getItemViewType(4), adapter.getItemViewType(5)));
        // getItem at a recommended position returns the object from the recommended list, not from
        // the own list.
        assertSame(recommended.get(0), adapter.getItem(5));

        // With from set to 1, position 0 already reports 2048, the recommended-row type, where it
        // reported folder type 29 before.
        adapter.setFrom(1);
        assertEquals(2048, adapter.getItemViewType(0));
    }
}
