/*
 * Robolectric tests that drive the app's chat features end to end against a server started fresh
 * for each test: alice uses the app from its launcher, while Bob, and in some tests Carol or Dave,
 * are accounts whose messages and groups are posted straight to the server over HttpURLConnection.
 * A typical test has another user send something (sendAs, bookClub, post), opens the launcher and
 * logs alice in, walks the screens by building each started activity from the intent Robolectric
 * recorded, and hands activity results back by hand with receiveResult. Asynchronous work is
 * waited for in bounded loops around idle, which sleeps 10 ms and moves the main looper on by as
 * much, and outcomes are read back from the server's records through ChatRoutes and the other
 * route helpers. setUp and tearDown clear singletons and statics that outlive a test, and
 * openCourseRoom must run before any step that uses the launcher field.
 */
package com.elnoren.mobile.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChatFooterFragment;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.ConversationSearchActivity;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import server.AppServer;
import server.ChatRoutes;
import server.CloudDiskRoutes;
import server.ContactsRoutes;
import server.GroupRoutes;
import server.LiveRoutes;
import server.NoteRoutes;
import server.ResourceRoutes;

/**
 * The messages tab's chat jobs, from the launcher: a message another user sent shows as a conversation in the list,
 * and the chat opened from it sends a text to that user through the IM service.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Started in setUp and stopped in tearDown, so each test's accounts, groups, rooms and queued
     * messages exist only for that test; ChatRoutes.of(server) and the other route helpers read
     * its records for the asserts.
     */
    private AppServer server;
    /**
     * Uids that addAccount returns. Most tests log the app in as alice, while bob's actions come
     * from sendAs, session and post, a second HTTP client that never runs the app; server records
     * such as members, owner and from are compared with these values.
     */
    private String alice;
    private String bob;
    /** The tab bar of a launcher left on the messages tab, whose list would hear the next test's IM events first. */
    private RadioGroup messagesShown;
    /** The launcher a course room was opened from. */
    private FragmentActivity launcher;

    /**
     * Runs before each test: a new server with two accounts, then clears state the previous test
     * left in the IM client, the contact loader and the group manager, all of which live in
     * statics that survive from one test to the next.
     */
    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        // addAccount returns the account's uid; the display names "Alice" and "Bob" are what the
        // screens are expected to show once the app has loaded a person.
        alice = server.addAccount("alice", "pass-a", "Alice");
        bob = server.addAccount("bob", "pass-b", "Bob");
        // The IM stand-in's conversations outlive a test while each server gives the same users the same ids: an
        // earlier test's chat with Bob would show before his message of this test arrives. A fresh install has none.
        com.hyphenate.chat.EMChatManager chats = com.hyphenate.chat.EMClient.getInstance().chatManager();
        // The ids are copied into a list first, so the deletes never run while the loop walks the
        // client's own key set.
        for (String id : new java.util.ArrayList<>(chats.getAllConversations().keySet())) {
            chats.deleteConversation(id, true);
        }
        // The contact loader (a singleton) counts each uid's failed look-ups, and gives up on one for a minute after two.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.elnoren.study.contacts.loader.ContactInfoLoader2.class, "instance", null);
        // The user's group list (a singleton) once loaded is kept: a test's groups would show in the next test's pickers.
        com.elnoren.mobile.group.branch.GroupManager.getInstance(RuntimeEnvironment.getApplication()).reset();
    }

    /**
     * Runs after each test in an order that matters: due frames run first, then the messages tab
     * is left while the app still has its session, then logout, the tap guard and the uploader's
     * listeners are reset, and the server is stopped last.
     */
    @After
    public void tearDown() throws Exception {
        // A frame still due runs now: a window's layout pass left pending outlives the looper's reset and would run in
        // the next test against a barrier that queue never had.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // JUnit makes a new instance for each test, so this field starts null and is set only by
        // the helpers and tests that showed the messages tab; tests that never showed it skip the
        // switch.
        if (messagesShown != null) { // leaving the tab detaches its list, which then stops listening
            // findViewWithTag("home") gives the home tab's button, and checking its id switches
            // the tab bar the same way the tests switch tabs.
            messagesShown.check(messagesShown.findViewWithTag("home").getId());
            // Runs the tab switch that was queued on the main looper before the logout below.
            idle();
        }
        // The account manager is reached through getInstance and outlives the test, so the
        // logged-in user would otherwise carry into the next test.
        com.elnoren.study.account.AccountManager.getInstance().logout();
        // The list's double-tap guard keeps the time of the last tap across tests, whose clocks start over.
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        // The video uploader (a singleton) would tell the next test's uploads to this test's chat screens, still open.
        ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(com.elnoren.mobile.chat.manager.VideoUploadManager
                .getInstance(RuntimeEnvironment.getApplication()), "listeners")).clear();
        // Stopped last; the next test's setUp starts a new server with new records.
        server.stop();
    }

    /**
     * A direct message from Bob gives one conversation row with one unread message.
     */
    @Test
    public void aMessageFromBobShowsAsAConversation() throws Exception {
        ListView list = openMessagesTabWithMessageFromBob();
        ConversationInfo conversation = (ConversationInfo) list.getItemAtPosition(positionOf(list, bob));
        // setUp deleted earlier conversations, so the helper's single message m1 is the only
        // unread one in Bob's row.
        assertEquals(1, conversation.getUnReadCount());
    }

    /** A tip message from Bob (a notice his client sends, not typed text): his chat's row shows the notice as its last message. */
    @Test
    public void aTipFromBobShowsAsHisChatsLastMessage() throws Exception {
        ListView list = openMessagesTabWithMessageFromBob();
        // The tip is a TXT message with empty text whose chatMessageTip attribute is itself a JSON
        // string, escaped twice here: once for the attribute's string value and once for the Java
        // literal. Its msg field is the text the row is expected to show.
        sendAs("bob", "pass-b", "{\"to\":\"" + alice + "\",\"chatType\":\"Chat\",\"type\":\"TXT\",\"msgId\":\"t1\",\"text\":\"\","
                + "\"attributes\":{\"chatMessageTip\":\"{\\\"type\\\":9,\\\"msg\\\":\\\"Bob is away until Monday\\\"}\"}}");
        String shown = null;
        // Polls up to 1500 passes, about 15 s of looper time, finding Bob's row again on each pass
        // because positions can change as the list reloads.
        for (int i = 0; i < 1500 && !"Bob is away until Monday".equals(shown); i++) {
            idle();
            int row = positionOf(list, bob);
            // When Bob's row is not found on a pass (-1), the last seen content is kept, so the
            // assert below reports the most recent text the row showed.
            shown = row < 0 ? shown : String.valueOf(((ConversationInfo) list.getItemAtPosition(row)).getContent());
        }
        assertEquals("Bob is away until Monday", shown);
    }

    /** Bob is not among Alice's contacts: her chat with him is titled by his name once the app has loaded him, its row on screen under the tab's headers. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theChatWithBobIsTitledByHisName() throws Exception {
        // true shares the session with the contacts host first, so the app can look Bob up by his
        // uid and title his chat with his name.
        ListView list = openMessagesTabWithMessageFromBob(true);
        // Waits until some view in the list shows "Bob"; the row can appear before the name has
        // loaded.
        for (int i = 0; i < 1000 && viewWithText(list, "Bob") == null; i++) {
            idle();
        }
        // The picture is written before the asserts, so it exists to look at even when one of them
        // fails.
        com.elnoren.mobile.AppStartTest.saveScreen((android.app.Activity) list.getContext(), new java.io.File("target/i50-messages.png"));
        assertEquals("Bob", ((ConversationInfo) list.getItemAtPosition(positionOf(list, bob))).getTitle());
        assertEquals(0, list.getFirstVisiblePosition()); // not scrolled: the headers are above the row
        assertTrue(com.elnoren.mobile.AppStartTest.onScreen(viewWithText(list, "Bob")));
        assertNull(viewWithText(list, list.getContext().getString(R.string.loading))); // the footer is hidden once loaded
    }

    /** The "+" panel's group option of the chat with Bob: a group of Alice's, ticked and confirmed, reaches him as a group card. */
    @Test
    public void aGroupPickedFromThePlusPanelOfTheChatWithBobGoesToHimAsAGroupCard() throws Exception {
        // Gives alice membership of a group named Climbers at the server; the returned object's id
        // is what the card must carry.
        GroupRoutes.Circle climbers = GroupRoutes.of(server).addMembership(alice, "Climbers");
        // Bob writes first, and alice opens her chat with him from the messages tab.
        ChattingActivity chat = openChatWithBob();
        // The group picker loads from the group host, and Robolectric's CookieManager keeps each
        // cookie for the host that set it, so the login session is copied there first.
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        // btn_operation opens the footer's "+" panel; the idle lets its grid be built before
        // tapAttachOption searches the views.
        chat.findViewById(R.id.btn_operation).performClick();
        idle();
        // The group option starts FragmentContainerActivity; Robolectric only records the start,
        // so the test builds that activity from the recorded intent itself.
        tapAttachOption(chat.getWindow().getDecorView(), R.string.attach_group);
        android.app.Activity groups = Robolectric.buildActivity(com.elnoren.mobile.app.FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.lv_group);
        // groupRow polls until the loaded list holds the group and returns its position.
        int row = groupRow(list, "Climbers");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0); // the row's box ticked
        // btnRight confirms the pick; the card is then sent to Bob with no further screen.
        groups.findViewById(R.id.btnRight).performClick();
        // waitFor polls until one message waits for Bob at the server; the card sits under
        // attributes.attachment.
        JsonObject attachment = waitFor(bob, 1).get(0).getAsJsonObject("attributes").getAsJsonObject("attachment");
        assertEquals(7, attachment.get("attachmentType").getAsInt());
        // The id checked is the one the server gave the group when addMembership made it, so the
        // card carries the server's id.
        assertEquals(climbers.id, attachment.getAsJsonObject("att_group").get("groupId").getAsString());
        assertEquals("Climbers", attachment.getAsJsonObject("att_group").get("groupName").getAsString());
    }

    /** The plus panel's group picker searches as typed; a tap on its emptied box lists no group. */
    @Test
    public void aBlankSearchInThePlusPanelsGroupPickerListsNoGroup() throws Exception {
        // One group for alice, so the picker has a row to find before the search starts.
        GroupRoutes.of(server).addMembership(alice, "Climbers");
        ChattingActivity chat = openChatWithBob();
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        chat.findViewById(R.id.btn_operation).performClick();
        idle();
        tapAttachOption(chat.getWindow().getDecorView(), R.string.attach_group);
        android.app.Activity groups = Robolectric.buildActivity(com.elnoren.mobile.app.FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.lv_group);
        // Greater than 0 rather than at least 0: position 0 is the search bar, tapped below, so a
        // group row comes after it.
        assertTrue(groupRow(list, "Climbers") > 0);
        list.getAdapter().getView(0, null, list).performClick(); // the search bar
        // The search bar starts the search screen, built here from the recorded intent like the
        // other screens.
        android.app.Activity search = Robolectric.buildActivity(com.elnoren.mobile.group.branch.GroupSelectorSearchActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView found = (ListView) search.findViewById(R.id.lv_group);
        // viewWithClass finds the first visible EditText, the search box, without relying on its
        // id.
        android.widget.EditText box = (android.widget.EditText) viewWithClass(search.getWindow().getDecorView(), android.widget.EditText.class);
        // Typing "Climb" must find Climbers; groupRow idles while it waits, so the search has time
        // to run.
        box.setText("Climb");
        assertEquals(0, groupRow(found, "Climbers"));
        // The box is emptied and tapped: an empty search must list no group at all, not the whole
        // set.
        box.setText("");
        box.performClick();
        // A fixed 50 passes, about half a second, rather than a condition: the expected state is
        // an empty list, which gives nothing to wait for.
        for (int i = 0; i < 50; i++) {
            idle();
        }
        assertEquals(0, found.getCount());
    }

    /** The owner of a group chat, from its settings' management, hands it to Bob by a tap on his row of the member picker. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aGroupChatsOwnerHandsItToBobByATapOnHisRow() throws Exception {
        // alice makes the group with bob as a member, so she is its owner and the one allowed to
        // hand it over.
        String id = bookClub(session("alice", "pass-a"), alice, bob);
        // Bob's group message makes the group chat show in alice's list, from where openGroupChat
        // opens it.
        sendAs("bob", "pass-b", "{\"to\":\"" + id + "\",\"chatType\":\"GroupChat\",\"type\":\"TXT\",\"msgId\":\"g11\",\"text\":\"hi all\"}");
        ChattingActivity chat = openGroupChat(id);
        chat.findViewById(R.id.tvTitle).performClick(); // the group's settings -> its management -> a new owner
        android.app.Activity settings = Robolectric.buildActivity(com.elnoren.mobile.chat.ui.ConversationGroupDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.tvGroupManage).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The management screen's class is read from the recorded intent rather than named, and
        // built through an unchecked cast.
        android.app.Activity manage = Robolectric.buildActivity((Class<android.app.Activity>) Class.forName(opened.getComponent().getClassName()), opened).setup().get();
        manage.findViewById(R.id.tvTransferGroup).performClick();
        android.app.Activity picker = Robolectric.buildActivity(com.elnoren.mobile.chat.ui.SelectNewOwnerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The picker's member list is the first visible ListView in its window.
        ListView members = (ListView) viewWithClass(picker.getWindow().getDecorView(), ListView.class);
        android.view.View bobsRow = null;
        // Each pass lays the picker out so the ListView has child views, then scans only the
        // visible children; the loop also waits until Bob's row shows his name, which loads later
        // than the row.
        for (int i = 0; i < 1000 && (bobsRow == null || viewWithText(bobsRow, "Bob") == null); i++) {
            idle();
            com.elnoren.mobile.AppStartTest.layOut(picker);
            bobsRow = null;
            for (int c = 0; c < members.getChildCount(); c++) {
                // getChildAt(c) holds the item at getFirstVisiblePosition() + c, so the child
                // index is turned into a list position before reading the item.
                Object item = members.getItemAtPosition(members.getFirstVisiblePosition() + c);
                // A row that is not Bob's leaves bobsRow as it was; it was cleared to null at the
                // start of the pass.
                bobsRow = item instanceof com.elnoren.study.contacts.ContactPersonInfo
                        && bob.equals(((com.elnoren.study.contacts.ContactPersonInfo) item).getUid()) ? members.getChildAt(c) : bobsRow;
            }
        }
        // Saved before the tap, showing the picker as the user would see it.
        com.elnoren.mobile.AppStartTest.saveScreen(picker, new java.io.File("target/i50-picker.png"));
        // The item click uses Bob's row and its list position, then the handover is confirmed in
        // the dialog that follows.
        members.performItemClick(bobsRow, members.getPositionForView(bobsRow), 0);
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // The server's record object for the group; the tests read it again after waiting, so it
        // reflects the change once the server makes it.
        JsonObject group = ChatRoutes.of(server).group(id);
        for (int i = 0; i < 1000 && !picker.isFinishing(); i++) { // handed over, the picker closes
            idle();
        }
        // The server's owner is now Bob's uid.
        assertEquals(bob, group.get("owner").getAsString());
        assertTrue(picker.isFinishing());
    }

    /**
     * With the screen off, a message is notified and the launcher's icon badge gets the count.
     */
    @Test
    public void aMessageArrivingWhileTheScreenIsOffIsNotifiedAndCountedOnTheAppIcon() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The power manager now reports the screen as off, the case this test checks.
        shadowOf((android.os.PowerManager) app.getSystemService(android.content.Context.POWER_SERVICE)).setIsInteractive(false);
        openMessagesTabWithMessageFromBob();
        Intent badge = null; // told to the launcher after the notification is posted
        for (int i = 0; i < 1000 && badge == null; i++) {
            idle();
            // Copied because the app may broadcast more while the loop runs; the last
            // BADGE_COUNT_UPDATE seen is kept.
            for (Intent sent : new java.util.ArrayList<>(shadowOf(app).getBroadcastIntents())) {
                badge = "android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction()) ? sent : badge;
            }
        }
        // Exactly one notification for the one message.
        assertEquals(1, shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
        // -1 as the default tells a missing extra apart from a count of 0.
        assertEquals(1, badge.getIntExtra("badge_count", -1));
    }

    @Test
    public void theSearchBarFindsAGroupChatByItsName() throws Exception {
        // Bob's session is made once and reused for both the group and the message sent to it.
        String bobs = session("bob", "pass-b");
        String id = bookClub(bobs, bob, alice);
        // Bob's group message is posted straight to the IM send route with his session, not
        // through sendAs, which would log in again.
        post(bobs, "http://im.example/im/send", "{\"to\":\"" + id + "\",\"chatType\":\"GroupChat\",\"type\":\"TXT\",\"msgId\":\"g1\",\"text\":\"hi all\"}");
        // The helper adds Bob's direct message and opens alice's messages tab, where both chats
        // appear.
        ListView list = openMessagesTabWithMessageFromBob();
        ((android.widget.HeaderViewListAdapter) list.getAdapter()).getView(0, null, list).performClick(); // the search bar
        // The search bar starts ConversationSearchActivity, built from the recorded intent.
        android.app.Activity search = Robolectric.buildActivity(ConversationSearchActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) search.findViewById(com.gartetor.R.id.et_keyword)).setText("Book");
        ListView found = (ListView) search.findViewById(R.id.lvMessage);
        // Waits for the group's row among the results; the search runs after the text changes.
        for (int i = 0; i < 500 && positionOf(found, id) < 0; i++) {
            idle();
        }
        // The group is found by its name, "Book club", the name bookClub always gives.
        assertEquals("Book club", ((ConversationInfo) found.getItemAtPosition(positionOf(found, id))).getTitle());
        assertEquals(-1, positionOf(found, bob)); // Bob's own chat does not match
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    public void theChatWithBobShowsHisTextAndSendsHimOne() throws Exception {
        // Opening the chat from the list: Bob's text shows in it, and a text typed there reaches
        // Bob.
        ListView list = openMessagesTabWithMessageFromBob();
        int position = positionOf(list, bob);
        // The clicked position decides the chat opened; the list's first child is passed as the
        // view.
        list.performItemClick(list.getChildAt(0), position, list.getItemIdAtPosition(position));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // imUsername carries the peer's uid, and the chat screen is built from this same intent.
        assertEquals(bob, opened.getStringExtra("imUsername"));
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, opened).setup().get();
        idle(); // the chat shows the message Bob sent, the newest (earlier tests' messages stay in the IM stand-in)
        // The adapter's last item is the newest message; earlier ones may come from earlier tests.
        assertEquals("hello alice", ((com.hyphenate.chat.EMTextMessageBody) ((com.elnoren.mobile.chat.ChatMessageItem)
                chat.chatAdapter.getItem(chat.chatAdapter.getCount() - 1)).message.getBody()).getMessage());
        // The footer fragment sits in fl_footer; its input box is written directly.
        ChatFooterFragment footer = (ChatFooterFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fl_footer);
        footer.inputEditText.setText("hi bob");
        com.elnoren.mobile.AppStartTest.layOut(chat); // the typed line puts the send key in the footer's last slot
        android.view.View send = chat.findViewById(R.id.chatting_send_btn);
        // A width above 0 shows the send key took part in the layout, and onScreen that no parent
        // clips it.
        assertTrue(send.getWidth() > 0 && com.elnoren.mobile.AppStartTest.onScreen(send));
        send.performClick();
        // Re-read on each pass until Bob has a message waiting, for up to 1000 passes.
        List<JsonObject> waiting = ChatRoutes.of(server).waitingFor(bob);
        for (int i = 0; i < 1000 && waiting.isEmpty(); i++) {
            idle();
            waiting = ChatRoutes.of(server).waitingFor(bob);
        }
        assertEquals(1, waiting.size());
        // The text reached the server as typed, from alice's uid.
        assertEquals("hi bob", waiting.get(0).get("text").getAsString());
        assertEquals(alice, waiting.get(0).get("from").getAsString());
    }

    /**
     * The messages tab's "+" menu makes a named group chat and opens it with its invite code and
     * QR code.
     */
    @Test
    public void theMessagesTabMenuCreatesANamedGroupChatAndOpensItWithItsInviteCode() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "alice", "pass-a");
        // Stored in messagesShown so tearDown switches the tab away again.
        RadioGroup tabs = messagesShown = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("message").getId());
        idle();
        // The messages fragment holds the conversation list among its child fragments; the loop
        // finds it by type.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().findFragmentByTag("message").getChildFragmentManager().getFragments()) {
            if (f instanceof com.elnoren.mobile.chat.ui.ConversationListFragment) {
                // rightButton is private, hence the reflection.
                java.lang.reflect.Field add = f.getClass().getDeclaredField("rightButton"); // the title bar's "+"
                add.setAccessible(true);
                ((android.view.View) add.get(f)).performClick();
            }
        }
        // Runs the click so the popup menu shows.
        idle();
        // The latest popup is the "+" menu; its ListView lv_menu holds the items.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.lv_menu);
        menu.performItemClick(null, 0, 0); // the new conversation
        startNext(); // the name screen hands over without a group
        startNext(); // to the creator, which asks the name
        // The creator talks to the IM host, so the login session is copied there before the name
        // is confirmed.
        com.elnoren.mobile.AppStartTest.shareSession("http://im.elnoren.example/");
        // The latest dialog is the creator's name prompt.
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText("Study group");
        dialog.getPositiveButton().performClick();
        com.hyphenate.chat.EMGroup created = null; // fetched from the IM service once the server made it
        // Up to 3000 passes, the longest wait in this test: the group must be made at the server
        // and then reach the IM client.
        for (int i = 0; i < 3000 && created == null; i++) {
            idle();
            for (com.hyphenate.chat.EMGroup g : com.hyphenate.chat.EMClient.getInstance().groupManager().getAllGroups()) {
                // Picked by name, since the id is only known once the group exists.
                created = "Study group".equals(g.getGroupName()) ? g : created;
            }
        }
        // The server's record has the name and alice as owner, and so does the client's group.
        JsonObject group = ChatRoutes.of(server).group(created.getGroupId());
        assertEquals("Study group", group.get("groupname").getAsString());
        assertEquals(alice, group.get("owner").getAsString());
        assertEquals(alice, created.getOwner());
        // then the creator asks the group's invite code, turns its QR code on and opens the group, showing the code
        Intent opened = null;
        // getNextStartedActivity removes each start it returns, so polling it yields null until
        // the creator opens the detail screen.
        for (int i = 0; i < 1000 && opened == null; i++) {
            idle();
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The detail screen is built from that intent; the invite code loads after it opens.
        android.app.Activity detail = Robolectric.buildActivity(
                com.elnoren.mobile.chat.ui.ConversationNewGroupDetailActivity.class, opened).setup().get();
        android.widget.TextView code = (android.widget.TextView) detail.findViewById(R.id.tvInviteCode);
        // Waits while the code's text is empty.
        for (int i = 0; i < 1000 && code.getText().length() == 0; i++) {
            idle();
        }
        // The shown code is the server's current code for the group.
        assertEquals(ChatRoutes.of(server).inviteCode(created.getGroupId()), code.getText().toString());
        // The group's desc holds the QR setting as JSON; it is on after creation.
        assertEquals("{\"showQRCode\":1}", group.get("desc").getAsString());
        // the owner turns the QR code off: the server closes the code and the group's setting follows
        ((android.widget.CompoundButton) detail.findViewById(R.id.cbGroupQRCode)).setChecked(false);
        // The record's desc reads {"showQRCode":1} before the change, which holds no 0, so the
        // wait ends once the server writes the new value.
        for (int i = 0; i < 1000 && !group.get("desc").getAsString().contains("0"); i++) {
            idle();
        }
        // The server holds no invite code for the group after the QR code is turned off.
        assertEquals(null, ChatRoutes.of(server).inviteCode(created.getGroupId()));
        assertEquals("{\"showQRCode\":0}", group.get("desc").getAsString());
    }

    @Test
    public void aGroupChatWithoutItsQrCodeIsSharedFromItsSettings() throws Exception {
        // alice owns the group with bob, and Bob's message makes it show in her list.
        String id = bookClub(session("alice", "pass-a"), alice, bob);
        sendAs("bob", "pass-b", "{\"to\":\"" + id + "\",\"chatType\":\"GroupChat\",\"type\":\"TXT\",\"msgId\":\"g40\",\"text\":\"hi all\"}");
        ChattingActivity chat = openGroupChat(id);
        chat.findViewById(R.id.tvTitle).performClick(); // the group's settings, its QR code never read
        android.app.Activity settings = Robolectric.buildActivity(com.elnoren.mobile.chat.ui.ConversationGroupDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.tvInstructions).performClick(); // share the group chat
        Intent forward = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The forward intent's SourceData carries the group under its chat group part; only the id
        // is checked.
        assertEquals(id, ((com.elnoren.mobile.forward.SourceData) forward.getParcelableExtra("sourceData")).getAttChatGroup().getGroupId());
    }

    @Test
    public void aGroupChatsTitleOpensItsSettingsWhereItsOwnerMakesAMemberAManager() throws Exception {
        String id = bookClub(session("alice", "pass-a"), alice, bob); // the name other tests' first group has (the app's caches outlive a server)
        // Bob's message "the agenda" is what the record search finds below.
        sendAs("bob", "pass-b", "{\"to\":\"" + id + "\",\"chatType\":\"GroupChat\",\"type\":\"TXT\",\"msgId\":\"g2\",\"text\":\"the agenda\"}");
        ListView list = openMessagesTabWithMessageFromBob();
        // The group's row can come later than Bob's direct chat, which the helper already waited
        // for.
        for (int i = 0; i < 1500 && positionOf(list, id) < 0; i++) {
            idle();
        }
        // The clicked position decides the chat; the first child is passed as the view.
        list.performItemClick(list.getChildAt(0), positionOf(list, id), 0);
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        chat.findViewById(R.id.tvTitle).performClick(); // the title bar opens the group's settings
        android.app.Activity settings = Robolectric.buildActivity(com.elnoren.mobile.chat.ui.ConversationGroupDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The settings list the members in android.R.id.list.
        ListView members = (ListView) settings.findViewById(android.R.id.list);
        int row = -1;
        // Keeps the position of the last item that is Bob's contact.
        for (int i = 0; i < members.getCount(); i++) {
            Object item = members.getItemAtPosition(i);
            row = item instanceof com.elnoren.study.contacts.ContactPersonInfo && bob.equals(((com.elnoren.study.contacts.ContactPersonInfo) item).getUid()) ? i : row;
        }
        members.getOnItemLongClickListener().onItemLongClick(members, null, row, 0); // the owner's actions on Bob
        // Waits for the dialog of actions the long press opens.
        for (int i = 0; i < 1000 && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            idle();
        }
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // make him a manager
        JsonObject group = ChatRoutes.of(server).group(id);
        // The record gains an admins field once a manager is set.
        for (int i = 0; i < 1000 && !group.has("admins"); i++) {
            idle();
        }
        // A one-element JSON array of Bob's uid, compared as JSON text.
        assertEquals("[\"" + bob + "\"]", group.get("admins").toString());
        settings.findViewById(R.id.vgSearchChatRecord).performClick(); // the group's records, searched as typed
        // The search screen's content is a SearchBar followed by the result list, read by child
        // position.
        android.view.ViewGroup search = (android.view.ViewGroup) ((android.view.ViewGroup) Robolectric.buildActivity(com.elnoren.mobile.chat.ui.ChatRecordSearchActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get().findViewById(android.R.id.content)).getChildAt(0);
        ((com.elnoren.mobile.app.SearchBar) search.getChildAt(0)).keywordView.setText("agenda");
        // One match: Bob's "the agenda" is the only message of this group containing the word.
        assertEquals(1, ((ListView) search.getChildAt(1)).getCount());
    }

    @Test
    public void aPageThatAsksForAChatListsTheUsersGroupChats() throws Exception {
        // Only the group is needed here; no direct message is sent, so the test opens the launcher
        // itself.
        bookClub(session("alice", "pass-a"), alice, bob);
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "alice", "pass-a");
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("message").getId()); // the messages tab logs in to the IM service
        // loggedIn turns true once the app's IM login has reached the server.
        for (int i = 0; i < 1000 && !ChatRoutes.of(server).loggedIn(alice); i++) {
            idle();
        }
        // Back to the home tab, whose web page sends the request below.
        tabs.check(tabs.findViewWithTag("home").getId());
        // The home page's bridge receives CLIENT_SELECT_CHAT with an empty JSON body, as a page
        // would post it.
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main),
                "CLIENT_SELECT_CHAT", "{}");
        // The bridge starts MyChatGroupsActivity, built from the recorded intent.
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ListView list = (ListView) Robolectric.buildActivity(com.elnoren.mobile.chat.ui.MyChatGroupsActivity.class, picker)
                .setup().get().findViewById(R.id.listView);
        String shown = null;
        // Polls until a ConversationInfo row is listed; the last such row's title is kept.
        for (int i = 0; i < 1000 && shown == null; i++) {
            idle();
            for (int p = 0; p < list.getCount(); p++) {
                Object item = list.getItemAtPosition(p);
                shown = item instanceof ConversationInfo ? ((ConversationInfo) item).getTitle() : shown;
            }
        }
        assertEquals("Book club", shown);
    }

    /**
     * A circle's group chat behind the permission password: the server answers -2, the 6-digit dialog shows, five
     * digits send nothing, the sixth and OK make the chat. No caller in the tree asks for a circle's chat
     * (createGroupWithName with TYPE_GROUP), so the test calls it on the logged-in launcher.
     */
    @Test
    public void aCirclesGroupChatAsksForTheSixDigitPassword() throws Exception {
        // Sets the six-digit password the server accepts for circle 777.
        ChatRoutes.of(server).setCirclePassword("777", "135790");
        // A fresh launcher with alice logged in and her session copied to the IM host, then the
        // messages tab for the IM login.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "alice", "pass-a");
        com.elnoren.mobile.AppStartTest.shareSession("http://im.elnoren.example");
        // Stored in messagesShown so tearDown switches the tab away.
        RadioGroup tabs = messagesShown = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("message").getId()); // the messages tab logs in to the IM service
        for (int i = 0; i < 1000 && !ChatRoutes.of(server).loggedIn(alice); i++) {
            idle();
        }
        // A SelPersonInfo with one group in list_group is what ChatGroupCreator makes the circle's
        // chat from.
        com.elnoren.mobile.group.Group circle = new com.elnoren.mobile.group.Group();
        circle.setId("777");
        com.elnoren.study.contacts.SelPersonInfo picked = new com.elnoren.study.contacts.SelPersonInfo();
        picked.list_group.add(circle);
        // No name is given, and the type requests the circle's chat.
        new com.elnoren.mobile.chat.manager.ChatGroupCreator(main, picked, null).createGroupWithName(null,
                com.elnoren.mobile.chat.manager.ChatGroupCreator.TYPE_GROUP);
        // Waits for the password dialog itself, since the latest dialog could be another one.
        for (int i = 0; i < 1000 && !(ShadowDialog.getLatestDialog() instanceof com.elnoren.mobile.chat.widget.CreateChatDialog); i++) {
            idle();
        }
        com.elnoren.mobile.chat.widget.CreateChatDialog dialog = (com.elnoren.mobile.chat.widget.CreateChatDialog) ShadowDialog.getLatestDialog();
        // Five of the six digits, typed one character at a time through append.
        for (char digit : "13579".toCharArray()) {
            dialog.getInputView().append(String.valueOf(digit));
        }
        android.view.View ok = dialog.findViewById(R.id.btnOk);
        // OK with five digits must not send a request.
        ok.performClick();
        // A fixed 50 passes: the expected outcome is that nothing happens, so there is no
        // condition to wait for.
        for (int i = 0; i < 50; i++) {
            idle();
        }
        // The dialog is still open and the server has made no chat for the circle.
        assertEquals(true, dialog.isShowing());
        assertEquals(null, ChatRoutes.of(server).circleChat("777"));
        // The sixth digit completes "13579" + "0" = "135790", the password set above.
        dialog.getInputView().append("0");
        ok.performClick();
        Intent chat = null;
        // Waits for the chat screen to be started after the server makes the chat.
        for (int i = 0; i < 1500 && chat == null; i++) {
            idle();
            chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The dialog has closed.
        assertEquals(false, dialog.isShowing());
        JsonObject made = ChatRoutes.of(server).circleChat("777");
        // alice, who entered the password, is the chat's first member.
        assertEquals(alice, made.getAsJsonArray("members").get(0).getAsString());
        assertEquals(made.get("groupid").getAsString(), chat.getStringExtra("imGroupName")); // the new chat opens
    }

    @Test
    public void aCourseChatRoomOpenedByAPageSendsToTheRoomAndRecallsFromIt() throws Exception {
        // openCourseRoom has Bob join the room first, so what is sent there waits for him at the
        // server.
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room7");
        ((ChatFooterFragment) chat.getChildFragmentManager().findFragmentById(R.id.fl_footer)).inputEditText.setText("hi room");
        // The send key of the room's footer.
        chat.getView().findViewById(R.id.chatting_send_btn).performClick();
        List<JsonObject> waiting = ChatRoutes.of(server).waitingFor(bob);
        // Re-read on each pass until Bob has the message.
        for (int i = 0; i < 1000 && waiting.isEmpty(); i++) {
            idle();
            waiting = ChatRoutes.of(server).waitingFor(bob);
        }
        assertEquals("hi room", waiting.get(0).get("text").getAsString());
        // The message id, used to find the recall and the client's own copy below.
        String sent = waiting.get(0).get("msgId").getAsString();
        // the sender long-presses the message and recalls it: the room hears the recall and the message goes
        android.view.View bubble = null;
        // recall is offered once the send has succeeded: wait for that, not only for the bubble
        for (int i = 0; i < 1000 && ((bubble = viewWithText(chat.getView(), "hi room")) == null || com.hyphenate.chat.EMClient
                .getInstance().chatManager().getMessage(sent).status() != com.hyphenate.chat.EMMessage.Status.SUCCESS); i++) {
            // Each pass looks for the bubble again and checks the client's send status for the id.
            idle();
        }
        // The long press opens the message's popup menu.
        bubble.performLongClick();
        // The recall item is found by its text in the latest popup.
        viewWithText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                RuntimeEnvironment.getApplication().getString(R.string.message_notice_recall)).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // Bob's queue grows to two: the text sent, then the recall.
        for (int i = 0; i < 1000 && ChatRoutes.of(server).waitingFor(bob).size() < 2; i++) {
            idle();
        }
        JsonObject recall = ChatRoutes.of(server).waitingFor(bob).get(1);
        // The recall is an action message naming the recalled message's id in its attributes.
        assertEquals("REVOKE_FLAG", recall.get("action").getAsString());
        assertEquals(sent, recall.getAsJsonObject("attributes").get("msgId").getAsString());
        // Waits until the bubble is gone from the room's view.
        for (int i = 0; i < 1000 && viewWithText(chat.getView(), "hi room") != null; i++) {
            idle();
        }
        // The client no longer holds the message.
        assertEquals(null, com.hyphenate.chat.EMClient.getInstance().chatManager().getMessage(sent));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    public void aGroupChatCardInTheRoomShowsTheGroupAndOpensItsJoinScreen() throws Exception {
        // A room card for a group chat shows the name readably and opens the join screen.
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room8");
        // attachmentType 23 with att_chat_group is the card form this test and the join test send.
        sendAs("bob", "pass-b", "{\"to\":\"room8\",\"chatType\":\"ChatRoom\",\"type\":\"TXT\",\"msgId\":\"c1\",\"text\":\"[card]\","
                + "\"attributes\":{\"attachment\":{\"attachmentType\":23,\"att_chat_group\":{\"groupId\":\"90000077\",\"groupName\":\"Book club\"}}}}");
        android.view.View card = null;
        // Waits for the name to be drawn in the room's view.
        for (int i = 0; i < 1000 && (card = viewWithText(chat.getView(), "Book club")) == null; i++) {
            idle();
        }
        // Walks up from the TextView with the name to the enclosing card view, the one that
        // handles the click.
        while (!(card instanceof com.elnoren.mobile.chat.widget.AttachmentViewChatGroup)) {
            card = (android.view.View) card.getParent();
        }
        com.elnoren.mobile.AppStartTest.layOut(chat.getActivity()); // the card's name shows through the bubble drawn over it
        // The card's parent is the message row; its last child is the bubble drawn over the card.
        android.view.ViewGroup message = (android.view.ViewGroup) card.getParent();
        // Pixel (12, 12) of the bubble's bitmap: the alpha is the top byte, so >>> 24 gives 0 to
        // 255, and below 255 means the bubble lets the card show through there; for 0x80FFFFFF it
        // gives 128.
        assertTrue(com.elnoren.mobile.AppStartTest.onScreen(viewWithText(card, "Book club")) && ((android.graphics.drawable.BitmapDrawable)
                message.getChildAt(message.getChildCount() - 1).getBackground()).getBitmap().getPixel(12, 12) >>> 24 < 255);
        // Tapping the card starts the join screen with the group's id.
        card.performClick();
        Intent join = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.elnoren.mobile.chat.ui.JoinChatMiddleActivity.class.getName(), join.getComponent().getClassName());
        // The id reaches the join screen under chatGroupId.
        assertEquals("90000077", join.getStringExtra("chatGroupId"));
    }

    /** A live card in the room for a live not started yet: its title, drawn dark grey by the card, reads on the card. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aLiveCardInTheRoomShowsANotStartedLivesTitleReadably() throws Exception {
        // The stream's status is set to 0 at the server before the card asks for it.
        LiveRoutes.setLiveStatus(server, "stream-48", 0);
        // The room opens before Bob's card is sent into it.
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room48");
        // attachmentType 15 with an att_chat_course of type 4 and a stream name: the live card
        // that looks its stream up.
        sendAs("bob", "pass-b", "{\"to\":\"room48\",\"chatType\":\"ChatRoom\",\"type\":\"TXT\",\"msgId\":\"l1\",\"text\":\"[live]\","
                + "\"attributes\":{\"attachment\":{\"attachmentType\":15,\"att_chat_course\":{\"type\":4,\"title\":\"Kelp at Night\","
                + "\"description\":{\"streamName\":\"stream-48\"}}}}}");
        // The card shows this text once it knows the live's status.
        String notStarted = RuntimeEnvironment.getApplication().getString(R.string.live_status_not_start);
        for (int i = 0; i < 1000 && viewWithText(chat.getView(), notStarted) == null; i++) { // the card learns the live's state
            idle();
        }
        android.widget.TextView title = (android.widget.TextView) viewWithText(chat.getView(), "Kelp at Night");
        com.elnoren.mobile.AppStartTest.layOut(chat.getActivity());
        // The colour of the title's parent background at (12, 12): the colour the text is drawn
        // on.
        int card = ((android.graphics.drawable.BitmapDrawable) ((android.view.View) title.getParent()).getBackground()).getBitmap().getPixel(12, 12);
        // The title must be on screen and reach a contrast ratio of at least 4.5 against the card.
        assertTrue(com.elnoren.mobile.AppStartTest.onScreen(title) && contrast(title.getCurrentTextColor(), card) >= 4.5);
    }

    /** The contrast ratio of two colours (WCAG): 1 for the same, 21 for black on white. */
    private static double contrast(int a, int b) {
        // l[0] and l[1] hold the relative luminance of a and b.
        double[] l = new double[2];
        for (int k = 0; k < 2; k++) {
            // First a, then b.
            int c = k == 0 ? a : b;
            // Shifts 16, 8 and 0 pick red, green and blue from the ARGB int, and w indexes the
            // matching weight; the alpha byte is never read.
            for (int shift = 16, w = 0; shift >= 0; shift -= 8, w++) {
                // Each channel as a fraction: 0x80 gives 128 / 255, about 0.502.
                double v = ((c >> shift) & 0xff) / 255.0;
                // Linearises the channel, small values divided by 12.92 and the rest through the
                // 2.4 power, and adds it with its weight; the weights sum to 1, so white gives 1
                // and black gives 0.
                l[k] += new double[] {0.2126, 0.7152, 0.0722}[w] * (v <= 0.03928 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4));
            }
        }
        // Lighter over darker, both offset by 0.05, so the argument order does not matter: white
        // and black give 1.05 / 0.05 = 21, equal colours give 1.
        return (Math.max(l[0], l[1]) + 0.05) / (Math.min(l[0], l[1]) + 0.05);
    }

    @Test
    public void aCardForwardedFromTheRoomReachesTheGroupChatChosen() throws Exception {
        // Bob's group with alice, so her forward picker lists it and Bob's queue receives what
        // goes there.
        String group = bookClub(session("bob", "pass-b"), bob, alice);
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room9");
        // A group card naming "Chess"; only the name is checked after the forward.
        sendAs("bob", "pass-b", "{\"to\":\"room9\",\"chatType\":\"ChatRoom\",\"type\":\"TXT\",\"msgId\":\"c2\",\"text\":\"[card]\","
                + "\"attributes\":{\"attachment\":{\"attachmentType\":23,\"att_chat_group\":{\"groupId\":\"7\",\"groupName\":\"Chess\"}}}}");
        android.view.View card = null;
        for (int i = 0; i < 1000 && (card = viewWithText(chat.getView(), "Chess")) == null; i++) {
            idle();
        }
        while (!(card instanceof com.elnoren.mobile.chat.widget.AttachmentViewChatGroup)) {
            card = (android.view.View) card.getParent();
        }
        // The long press on the card opens its popup, whose forward item starts the forward
        // screen.
        card.performLongClick();
        viewWithText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                RuntimeEnvironment.getApplication().getString(R.string.grouplist_forward)).performClick();
        // sendToChat picks "Book club" from the chat picker and confirms the send.
        sendToChat(Robolectric.buildActivity(com.elnoren.mobile.forward.ForwardActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get(), "Book club");
        List<JsonObject> waiting = ChatRoutes.of(server).waitingFor(bob);
        for (int i = 0; i < 1000 && waiting.isEmpty(); i++) {
            idle();
            waiting = ChatRoutes.of(server).waitingFor(bob);
        }
        // The message goes to the group's id, not to Bob directly.
        assertEquals(group, waiting.get(0).get("to").getAsString());
        assertEquals("Chess", waiting.get(0).getAsJsonObject("attributes").getAsJsonObject("attachment")
                .getAsJsonObject("att_chat_group").get("groupName").getAsString());
    }

    /** The forward screen's "Send to chat": the user's group chat of that name picked, and the send confirmed; the confirm screen. */
    private static android.app.Activity sendToChat(android.app.Activity forward, String name) throws Exception {
        // The "send to chat" tile opens the chat picker for a result.
        optionView(forward.getWindow().getDecorView(), com.elnoren.mobile.forward.ForwardActivity.OPTION_SEND_TO_CHAT).performClick();
        // Read on the forward activity, since that activity asked for the result.
        Intent pick = shadowOf(forward).getNextStartedActivityForResult().intent;
        android.app.Activity picker = Robolectric.buildActivity(com.elnoren.mobile.chat.ui.MyChatGroupsActivity.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.listView);
        android.view.View row = null;
        // Waits until a row of the picker shows the chat's name.
        for (int i = 0; i < 1000 && (row = viewWithText(list, name)) == null; i++) {
            idle();
        }
        // The position comes from the row view, since a child index and a list position differ
        // once the list is scrolled.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // The picker opens the send confirm for a result in turn.
        org.robolectric.shadows.ShadowActivity.IntentForResult confirm = shadowOf(picker).getNextStartedActivityForResult();
        android.app.Activity share = Robolectric.buildActivity(com.elnoren.mobile.forward.ShareToChatActivity.class, confirm.intent).setup().get();
        // The confirm's send key is found by its text.
        viewWithText(share.getWindow().getDecorView(), share.getString(R.string.share_send)).performClick();
        // Results travel between separately built activities only by hand, so the confirm's result
        // goes back to the picker here.
        shadowOf(picker).receiveResult(confirm.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        // Returned for tests that check the confirm screen's own text.
        return share;
    }

    /** The position of the user's group of that name in a group picker's list, once it is loaded. */
    private static int groupRow(ListView list, String name) throws Exception {
        // Polls up to 1000 passes for a Group item with the name; the last match wins, and -1
        // comes back when none appeared.
        int row = -1;
        for (int i = 0; i < 1000 && row < 0; i++) {
            idle();
            for (int p = 0; p < list.getCount(); p++) {
                Object item = list.getItemAtPosition(p);
                row = item instanceof com.elnoren.mobile.group.Group && name.equals(((com.elnoren.mobile.group.Group) item).getName()) ? p : row;
            }
        }
        return row;
    }

    /** Alice opens her chat with Bob from the messages tab (Bob wrote first). */
    private ChattingActivity openChatWithBob() throws Exception {
        // The helper sends Bob's message and opens alice's messages tab with his row.
        ListView list = openMessagesTabWithMessageFromBob();
        int position = positionOf(list, bob);
        // The position decides the chat opened.
        list.performItemClick(list.getChildAt(0), position, list.getItemIdAtPosition(position));
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // One pass for the chat's first load of messages.
        idle();
        return chat;
    }

    /** Alice opens the group chat from the messages tab (Bob wrote to her first). */
    private ChattingActivity openGroupChat(String id) throws Exception {
        // true shares the session with the contacts host, so group members can be loaded by uid.
        ListView list = openMessagesTabWithMessageFromBob(true);
        // The group's row can arrive after Bob's direct chat, which the helper already waited for.
        for (int i = 0; i < 1500 && positionOf(list, id) < 0; i++) {
            idle();
        }
        list.performItemClick(list.getChildAt(0), positionOf(list, id), 0);
        // The chat screen is built from the intent the list's click recorded.
        return Robolectric.buildActivity(ChattingActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** The messages waiting for the user at the server, once there are at least count. */
    private List<JsonObject> waitFor(String uid, int count) throws Exception {
        // On timeout the list is returned as it is, and a caller's get(count - 1) then fails.
        for (int i = 0; i < 1000 && ChatRoutes.of(server).waitingFor(uid).size() < count; i++) {
            idle();
        }
        return ChatRoutes.of(server).waitingFor(uid);
    }

    /** The footer's "+" panel: the option of the given title is tapped. */
    private static void tapAttachOption(android.view.View root, int titleRes) throws Exception {
        // viewWithAdapterItem finds the GridView whose items include the title; the loop then
        // clicks that item's position.
        android.widget.GridView grid = (android.widget.GridView) viewWithAdapterItem(root, titleRes);
        for (int p = 0; p < grid.getCount(); p++) {
            if (((com.elnoren.mobile.chat.AttachItem) grid.getItemAtPosition(p)).getTitleResId() == titleRes) {
                // The position is given as the item id as well.
                grid.performItemClick(null, p, p);
            }
        }
    }

    /**
     * A sticker tap and a picture picked in the album each send one message to Bob.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aStickerAndAPictureSentInTheChatWithBobArriveAtTheServer() throws Exception {
        ChattingActivity chat = openChatWithBob();
        // The first sticker's resource name is what the server must receive.
        chat.findViewById(R.id.btn_smilies).performClick(); // the sticker panel: the first sticker is tapped
        idle();
        android.widget.GridView stickers = (android.widget.GridView) chat.findViewById(R.id.gv_smile);
        com.elnoren.mobile.chat.bean.ExpressionInfo sticker = (com.elnoren.mobile.chat.bean.ExpressionInfo) stickers.getItemAtPosition(0);
        com.elnoren.mobile.AppStartTest.layOut(chat); // the panel's stickers side by side, its row on screen
        // Items 0 and 1 with the same top sit on one row.
        assertTrue(stickers.getChildAt(1).getTop() == stickers.getChildAt(0).getTop() && com.elnoren.mobile.AppStartTest.onScreen(stickers.getChildAt(1)));
        stickers.performItemClick(null, 0, 0);
        List<JsonObject> waiting = waitFor(bob, 1);
        // The server sees the sticker's resource name under expression_id.
        assertEquals(sticker.getResName(), waiting.get(0).getAsJsonObject("attributes").get("expression_id").getAsString());
        // the "+" panel's picture option opens the album; the gallery's picture the user picks there goes to Bob
        android.content.ContentValues inGallery = new android.content.ContentValues();
        // The display name is enough for MediaStore to insert the entry; the returned uri is then
        // written to.
        inGallery.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        try (java.io.OutputStream out = chat.getContentResolver().openOutputStream(
                chat.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inGallery))) {
            // A 1280 by 960 PNG, larger than what the app sends, so the sent copy's size shows it
            // was scaled.
            android.graphics.Bitmap.createBitmap(1280, 960, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE"); // the user allows
        chat.findViewById(R.id.btn_operation).performClick();
        idle();
        tapAttachOption(chat.getWindow().getDecorView(), R.string.attach_picture);
        // The picture option opens the album for a result.
        org.robolectric.shadows.ShadowActivity.IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(com.elnoren.mobile.group.ui.AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        android.app.Activity albumScreen = Robolectric.buildActivity(com.elnoren.mobile.group.ui.AlbumActivity.class, album.intent).setup().get();
        android.support.v7.widget.RecyclerView grid = albumScreen.findViewById(R.id.gvAlbum);
        // Waits until the album's grid has loaded the gallery entry.
        for (int i = 0; i < 1000 && grid.getAdapter().getItemCount() == 0; i++) {
            idle();
        }
        // The layout gives the RecyclerView child views; before it, getChildAt(0) has nothing to
        // return.
        com.elnoren.mobile.AppStartTest.layOut(albumScreen);
        grid.getChildAt(0).findViewById(R.id.iv_thumb).performClick(); // tapped: the preview opens; there it is ticked, and OK(1/9)
        org.robolectric.shadows.ShadowActivity.IntentForResult preview = shadowOf(albumScreen).getNextStartedActivityForResult();
        // The preview is built from the album's recorded request.
        android.app.Activity previewScreen = Robolectric.buildActivity(com.elnoren.mobile.group.ui.AlbumPreviewActivity.class, preview.intent)
                .setup().get();
        // The preview's tick box is the first visible CheckBox.
        viewWithClass(previewScreen.getWindow().getDecorView(), android.widget.CheckBox.class).performClick();
        // The OK label carries the count of ticked pictures out of 9.
        viewWithText(previewScreen.getWindow().getDecorView(), previewScreen.getString(android.R.string.ok) + "(1/9)").performClick();
        // Results go back up by hand, from preview to album, then from album to chat.
        shadowOf(albumScreen).receiveResult(preview.intent, shadowOf(previewScreen).getResultCode(), shadowOf(previewScreen).getResultIntent());
        shadowOf(chat).receiveResult(album.intent, shadowOf(albumScreen).getResultCode(), shadowOf(albumScreen).getResultIntent());
        waiting = waitFor(bob, 2);
        assertEquals("IMAGE", waiting.get(1).get("type").getAsString());
        java.io.File sent = new java.io.File(com.gartetor.cache.AppCacheDir.getInstance().getDir("images"), waiting.get(1).get("fileName").getAsString());
        // The original is 960 high; the sent copy is 720 high.
        assertEquals(720, android.graphics.BitmapFactory.decodeFile(sent.getPath()).getHeight()); // not the original: its copy made smaller
        // chatType Chat: the picture went to Bob's direct chat.
        assertEquals("Chat", waiting.get(1).get("chatType").getAsString());
    }

    /** A picture ticked in the album's grid (no preview) and confirmed there goes to Bob. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPictureTickedInTheAlbumsGridIsSentToBob() throws Exception {
        ChattingActivity chat = openChatWithBob();
        android.content.ContentValues inGallery = new android.content.ContentValues();
        inGallery.put(android.provider.MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
        try (java.io.OutputStream out = chat.getContentResolver().openOutputStream(
                chat.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inGallery))) {
            // A small 64 by 48 picture, since this path does not depend on size.
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE"); // the user allows
        chat.findViewById(R.id.btn_operation).performClick();
        idle();
        tapAttachOption(chat.getWindow().getDecorView(), R.string.attach_picture);
        org.robolectric.shadows.ShadowActivity.IntentForResult album = shadowOf(chat).getNextStartedActivityForResult();
        android.app.Activity albumScreen = Robolectric.buildActivity(com.elnoren.mobile.group.ui.AlbumActivity.class, album.intent).setup().get();
        android.support.v7.widget.RecyclerView grid = albumScreen.findViewById(R.id.gvAlbum);
        for (int i = 0; i < 1000 && grid.getAdapter().getItemCount() == 0; i++) {
            idle();
        }
        com.elnoren.mobile.AppStartTest.layOut(albumScreen);
        // The tick box in the grid, not the thumbnail, so no preview opens.
        grid.getChildAt(0).findViewById(R.id.rlCbSelect).performClick(); // the picture's tick box in the grid
        android.widget.TextView ok = albumScreen.findViewById(R.id.btnOk);
        // The OK label counts the ticked pictures: the sure text followed by "(1)".
        assertEquals(albumScreen.getString(R.string.sure) + "(1)", ok.getText().toString());
        ok.performClick();
        // The album's result goes back to the chat by hand.
        shadowOf(chat).receiveResult(album.intent, shadowOf(albumScreen).getResultCode(), shadowOf(albumScreen).getResultIntent());
        assertEquals("IMAGE", waitFor(bob, 1).get(0).get("type").getAsString());
    }

    @Test
    public void aVideoPickedInTheChatWithBobIsUploadedThenSentToHim() throws Exception {
        // A 3072-byte file of zeros in the app's files dir.
        java.io.File clip = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        java.nio.file.Files.write(clip.toPath(), new byte[3072]);
        ChattingActivity chat = openChatWithBob();
        // The video is uploaded to the cloud disk host, whose requests need the login session.
        com.elnoren.mobile.AppStartTest.shareSession("https://clouddisk.example/");
        chat.findViewById(R.id.btn_operation).performClick();
        idle();
        tapAttachOption(chat.getWindow().getDecorView(), R.string.attach_video);
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // The picker is answered directly with the file's uri as its result.
        shadowOf(chat).receiveResult(pick.intent, android.app.Activity.RESULT_OK, // the video picker answers with the video chosen
                new Intent().putExtra("video_uri", android.net.Uri.fromFile(clip).toString()));
        JsonObject video = waitFor(bob, 1).get(0).getAsJsonObject("attributes").getAsJsonObject("attachment").getAsJsonObject("att_video");
        // The length sent is the file's size in bytes.
        assertEquals(3072, video.get("fileLength").getAsLong());
        // objectId2 comes from the upload's answer; only its "obj" prefix is checked.
        assertEquals(true, video.get("objectId2").getAsString().startsWith("obj"));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aNoteWrittenFromThePlusPanelOfTheChatWithBobGoesToHimAsANoteCard() throws Exception {
        ChattingActivity chat = openChatWithBob();
        // Sessions for the notes host, where the editor posts the note, and for the group host.
        com.elnoren.mobile.AppStartTest.shareSession("http://notes.example/");
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        chat.findViewById(R.id.btn_operation).performClick();
        idle();
        // The note option opens a popup whose write-a-note item starts the editor.
        tapAttachOption(chat.getWindow().getDecorView(), R.string.attach_note); // then the popup's write-a-note
        viewWithText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                chat.getString(R.string.meeting_write_note)).performClick();
        // The editor opens for a result from the chat.
        org.robolectric.shadows.ShadowActivity.IntentForResult write = shadowOf(chat).getNextStartedActivityForResult();
        android.app.Activity editor = Robolectric.buildActivity(com.elnoren.mobile.note.ui.CreateNoteActivity.class, write.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100)); // past the double-tap guard
        ((android.widget.EditText) editor.findViewById(R.id.etTitle)).setText("Trip plan");
        // btnRight saves the note.
        editor.findViewById(R.id.btnRight).performClick();
        // The editor finishes once the save is done.
        for (int i = 0; i < 1000 && !editor.isFinishing(); i++) {
            idle();
        }
        // The editor's result goes back to the chat by hand, which then sends the card.
        shadowOf(chat).receiveResult(write.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        JsonObject card = waitFor(bob, 1).get(0).getAsJsonObject("attributes").getAsJsonObject("attachment").getAsJsonObject("att_note");
        assertEquals("Trip plan", card.get("title").getAsString());
        // NoteRoutes.notes holds every note posted to the server; the one titled "Trip plan" is
        // kept.
        JsonObject posted = null; // the note the editor wrote to the server
        for (JsonObject note : NoteRoutes.notes) {
            posted = "Trip plan".equals(note.get("title").getAsString()) ? note : posted;
        }
        // The card's cid equals the posted note's cid, so the card points at the saved note.
        assertEquals(posted.get("cid").getAsString(), card.get("cid").getAsString());
        // Saved to show the note card in the chat.
        com.elnoren.mobile.AppStartTest.saveScreen(chat, new java.io.File("target/chat-note-card.png"));
    }

    @Test
    public void theRedPacketGroupChatGroupAndLocationOptionsOfTheChatWithBobOpenTheirPickers() throws Exception {
        ChattingActivity chat = openChatWithBob();
        chat.findViewById(R.id.btn_operation).performClick();
        idle();
        // Parallel arrays: option i must open screens[i].
        int[] options = {R.string.attach_red_packet, R.string.attach_group, R.string.attach_chat_group, R.string.attach_location};
        Class<?>[] screens = {com.elnoren.mobile.chat.ui.ChatActivity.class, com.elnoren.mobile.app.FragmentContainerActivity.class,
                com.elnoren.mobile.chat.ui.MyChatGroupsActivity.class, com.elnoren.mobile.chat.ui.MyLocationMapActivity.class};
        for (int i = 0; i < options.length; i++) {
            tapAttachOption(chat.getWindow().getDecorView(), options[i]);
            // Each tap records one start, taken here in order.
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // Building the screen from the intent and seeing it not finish shows it accepted that
            // intent.
            assertTrue(!Robolectric.buildActivity(screens[i].asSubclass(android.app.Activity.class), opened).setup().get().isFinishing());
            if (i == 0) { // the red packet's screen shows the money page, where the packet would be paid
                // The money screen starts one more activity whose WebViewerParams carries the
                // page's url.
                com.elnoren.mobile.webapp.WebViewerParams page = shadowOf(RuntimeEnvironment.getApplication())
                        .getNextStartedActivity().getParcelableExtra("webViewerParams");
                // The url is the one ApiUrls builds for choosing money.
                assertEquals(com.elnoren.mobile.ApiUrls.selectMoneyUrl(), page.getUrl());
            }
        }
    }

    @Test
    public void aVoiceMessageRecordedInTheChatWithBobGoesToHim() throws Exception {
        ChattingActivity chat = openChatWithBob();
        chat.findViewById(R.id.btn_voice).performClick(); // voice input: the talk button is held, then let go
        // ACTION_DOWN at (0, 0) goes straight to the talk button and starts the recording.
        chat.findViewById(R.id.btn_voice_record).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        android.widget.TextView words = chat.findViewById(R.id.voice_rcd_normal_wording); // the recorder window's words read on it
        // The words' colour against the ColorDrawable behind them must reach a contrast ratio of
        // at least 4.5.
        assertTrue(contrast(words.getCurrentTextColor(), ((android.graphics.drawable.ColorDrawable) ((android.view.View) words.getParent()).getBackground()).getColor()) >= 4.5);
        // The recorder is private to the chat screen, read by reflection to learn its output path.
        com.elnoren.record.VoiceRecorder recorder = org.robolectric.util.ReflectionHelpers.getField(chat, "voiceRecorder");
        java.nio.file.Files.write(new java.io.File(recorder.getVoiceFilePath()).toPath(), new byte[600]); // what the microphone recorded
        // Held over a second of wall time; the sent length must be at least 1.
        Thread.sleep(1100);
        // The release goes through the activity's dispatch.
        chat.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        JsonObject voice = waitFor(bob, 1).get(0);
        // The server records a VOICE message.
        assertEquals("VOICE", voice.get("type").getAsString());
        assertEquals(true, voice.get("length").getAsInt() >= 1);
        // The sent file name is the recorder's own file.
        assertEquals(new java.io.File(recorder.getVoiceFilePath()).getName(), voice.get("fileName").getAsString());
        ChatFooterFragment footer = (ChatFooterFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fl_footer);
        assertEquals(false, footer.isRecording()); // the talk button is back from its recording state
    }

    @Test
    public void theRemindersRowOfTheMessagesTabOpensTheReminderBox() throws Exception {
        // a reminder the user set with a note, kept on this device (as the note editor stores it)
        com.elnoren.reminder.bean.RemindBean remind = new com.elnoren.reminder.bean.RemindBean();
        // Due an hour after creation: 3600000 ms is 60 minutes.
        remind.setRemindContent("Return the library book");
        remind.setCreatTime(System.currentTimeMillis());
        remind.setHappenTime(System.currentTimeMillis() + 3600000);
        // Saved on the device as the note editor saves reminders, with no note attached.
        com.elnoren.reminder.data.RemindUtils.saveAllWithNote(RuntimeEnvironment.getApplication(),
                java.util.Collections.singletonList(remind), null);
        ListView list = openMessagesTabWithMessageFromBob();
        int row = -1;
        // Polls up to 1000 passes for the row of type 22.
        for (int i = 0; i < 1000 && row < 0; i++) {
            idle();
            for (int p = 0; p < list.getCount(); p++) {
                Object item = list.getItemAtPosition(p);
                row = item instanceof ConversationInfo && ((ConversationInfo) item).getType() == 22 ? p : row;
            }
        }
        ConversationInfo reminders = (ConversationInfo) list.getItemAtPosition(row);
        // The one reminder saved counts as unread.
        assertEquals(1, reminders.getUnReadCount());
        // Tapping that row starts the reminder box.
        list.performItemClick(null, row, 0);
        Intent box = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.elnoren.reminder.activity.RemindBoxActivity.class.getName(), box.getComponent().getClassName());
        // The box's content root's first child is its list.
        android.view.ViewGroup content = (android.view.ViewGroup) Robolectric.buildActivity(com.elnoren.reminder.activity.RemindBoxActivity.class, box)
                .setup().get().findViewById(android.R.id.content);
        assertEquals(1, ((ListView) content.getChildAt(0)).getCount()); // the reminder set
    }

    @Test
    public void theRepliesToMeRowShowsOnceSomeoneRepliedToATopicOfMineAndOpensTheReplies() throws Exception {
        // alice joins a group named Readers at the server.
        GroupRoutes.Circle readers = GroupRoutes.of(server).addMembership(alice, "Readers");
        // A topic by alice with one reply from Bob: that reply makes the row count 1.
        GroupRoutes.of(server).addReply(GroupRoutes.of(server).addTopic(readers.bbsid, "Book list", alice), bob, "Bob", "Add Dune");
        assertEquals(com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity.class.getName(),
                openRepliesToMe(1).getComponent().getClassName());
    }

    /** Alice's messages tab, from the launcher: its replies-to-me row counts unread replies, and a tap opens the replies. */
    private Intent openRepliesToMe(int unread) throws Exception {
        // A fresh launcher with alice logged in.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "alice", "pass-a");
        // The replies come from the group host, so the session is copied there before the tab
        // loads them.
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        // Stored in messagesShown so tearDown switches the tab away.
        RadioGroup tabs = messagesShown = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("message").getId());
        idle();
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("message").getView().findViewById(R.id.lvMessage);
        int row = -1;
        // Polls up to 1000 passes for the row of type 12; the list shows it once replies exist.
        for (int i = 0; i < 1000 && row < 0; i++) {
            idle();
            for (int p = 0; p < list.getCount(); p++) {
                Object item = list.getItemAtPosition(p);
                row = item instanceof ConversationInfo && ((ConversationInfo) item).getType() == 12 ? p : row;
            }
        }
        // The count shown must match the caller's expected number of unread replies.
        assertEquals(unread, ((ConversationInfo) list.getItemAtPosition(row)).getUnReadCount());
        list.performItemClick(null, row, 0);
        // The started intent is returned for the caller to check or to build the replies screen
        // from.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aReplyToMyTopicOpenedFromTheRepliesIsMarkedReadOnTheServer() throws Exception {
        GroupRoutes.Circle hikers = GroupRoutes.of(server).addMembership(alice, "Hikers");
        // Bob's reply to alice's topic, kept to check its read flag on the server.
        GroupRoutes.Reply reply = GroupRoutes.of(server).addReply(GroupRoutes.of(server).addTopic(hikers.bbsid, "Trail map", alice),
                bob, "Bob", "Take the north path");
        // The replies screen is built from the intent the row's tap recorded.
        android.app.Activity replies = Robolectric.buildActivity(com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity.class,
                openRepliesToMe(1)).setup().get();
        // The session is copied to the IM host before the tap that marks the reply read.
        com.elnoren.mobile.AppStartTest.shareSession("http://im.elnoren.example/");
        ListView list = (ListView) replies.findViewById(R.id.lvReply);
        int row = -1;
        for (int i = 0; i < 1000 && row < 0; i++) {
            idle();
            // replyRow rescans the list on each pass.
            row = replyRow(list, "Take the north path");
        }
        com.elnoren.mobile.group.ReplyMe shown = (com.elnoren.mobile.group.ReplyMe) list.getItemAtPosition(row);
        // 0 before the tap: the reply is unread.
        assertEquals(0, shown.getIsRead());
        // The tap guard keeps the last tap's time in a static, and a recent one would make the row
        // drop this tap.
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        list.performItemClick(null, row, 0);
        // Waits until the row's own item shows it read.
        for (int i = 0; i < 1000 && shown.getIsRead() == 0; i++) {
            idle();
        }
        assertTrue(reply.read); // the row's reply, by the msgId the list gave it
        assertEquals(1, shown.getIsRead());
    }

    /** The row of the replies-to-me list showing a reply of the content, or -1. */
    private static int replyRow(ListView list, String content) {
        // The last ReplyMe item with that content, or -1.
        int row = -1;
        for (int p = 0; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            row = item instanceof com.elnoren.mobile.group.ReplyMe
                    && content.equals(((com.elnoren.mobile.group.ReplyMe) item).getContent()) ? p : row;
        }
        return row;
    }

    @Test
    public void aReplyDeletedSinceTheRepliesLoadedIsDeletedFromThemWhenItsTopicPageFindsItGone() throws Exception {
        // alice's topic and Bob's reply, both at the server.
        GroupRoutes.Circle walkers = GroupRoutes.of(server).addMembership(alice, "Walkers");
        GroupRoutes.ServerTopic topic = GroupRoutes.of(server).addTopic(walkers.bbsid, "Route", alice);
        GroupRoutes.Reply reply = GroupRoutes.of(server).addReply(topic, bob, "Bob", "Bring water");
        // The replies screen loads while the reply still exists.
        android.app.Activity replies = Robolectric.buildActivity(com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity.class,
                openRepliesToMe(1)).setup().get();
        com.elnoren.mobile.AppStartTest.shareSession("http://im.elnoren.example/");
        ListView list = (ListView) replies.findViewById(R.id.lvReply);
        // Waits for the reply's row.
        int row = -1;
        for (int i = 0; i < 1000 && row < 0; i++) {
            idle();
            row = replyRow(list, "Bring water");
        }
        topic.replies.remove(reply); // as Bob's delete made it
        // Clears the tap guard, which would otherwise drop the tap.
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        list.performItemClick(null, row, 0);
        // The topic page opens for a result, recorded on the replies activity.
        Intent open = shadowOf(replies).getNextStartedActivityForResult().intent;
        android.app.Activity page = Robolectric.buildActivity(com.elnoren.mobile.group.ui.TopicBodyActivity.class, open).setup().get();
        // The page finishes on its own once it finds the reply gone.
        for (int i = 0; i < 1000 && !page.isFinishing(); i++) {
            idle();
        }
        // Its result goes back to the replies screen by hand, which then drops the row and asks
        // the server to delete the entry.
        shadowOf(replies).receiveResult(open, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // Waits for the server to record the delete for alice and that reply's id.
        for (int i = 0; i < 1000 && !GroupRoutes.of(server).newsDeleted(alice, reply.replyId); i++) {
            idle();
        }
        assertTrue(GroupRoutes.of(server).newsDeleted(alice, reply.replyId));
        // The row has gone from the list as well.
        assertEquals(-1, replyRow(list, "Bring water"));
    }

    @Test
    public void aGroupChatRenamedWithAnAmpersandKeepsTheName() throws Exception {
        // alice owns the group, so she may rename it.
        String id = bookClub(session("alice", "pass-a"), alice, bob);
        sendAs("bob", "pass-b", "{\"to\":\"" + id + "\",\"chatType\":\"GroupChat\",\"type\":\"TXT\",\"msgId\":\"g3\",\"text\":\"hi\"}");
        ListView list = openMessagesTabWithMessageFromBob();
        for (int i = 0; i < 1500 && positionOf(list, id) < 0; i++) {
            idle();
        }
        list.performItemClick(list.getChildAt(0), positionOf(list, id), 0);
        // The chat screen is built from the row's recorded start.
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The title opens the group's settings.
        chat.findViewById(R.id.tvTitle).performClick();
        android.app.Activity settings = Robolectric.buildActivity(com.elnoren.mobile.chat.ui.ConversationGroupDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        com.elnoren.mobile.AppStartTest.shareSession("http://im.elnoren.example/");
        com.elnoren.mobile.AppStartTest.awaitLoads(); // the settings' own read of the group, whose late answer would show the old name
        // The group name row opens the rename dialog.
        settings.findViewById(R.id.rlGroupName).performClick(); // the group's name: the rename dialog
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        // The ampersand is the case under test: the name must reach the server and come back
        // unchanged.
        dialog.getEditText().setText("Chess & Go");
        dialog.getPositiveButton().performClick();
        JsonObject group = ChatRoutes.of(server).group(id);
        // Waits until the server's record holds the new name.
        for (int i = 0; i < 1000 && !"Chess & Go".equals(group.get("groupname").getAsString()); i++) {
            idle();
        }
        assertEquals("Chess & Go", group.get("groupname").getAsString());
        android.widget.TextView shown = (android.widget.TextView) settings.findViewById(R.id.tvGroupName);
        // Waits until the settings screen shows the name as read again.
        for (int i = 0; i < 1000 && !"Chess & Go".equals(shown.getText().toString()); i++) {
            idle();
        }
        assertEquals("Chess & Go", shown.getText().toString()); // the settings show the group as read again
    }

    @Test
    public void aRoomMessageForwardedToBobReachesHim() throws Exception {
        // A direct message first, so alice has a chat with Bob for the forward picker to list.
        sendAs("bob", "pass-b", "{\"to\":\"" + alice + "\",\"chatType\":\"Chat\",\"type\":\"TXT\",\"msgId\":\"m2\",\"text\":\"hello alice\"}");
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room16");
        // Bob's room message is the one forwarded.
        sendAs("bob", "pass-b", "{\"to\":\"room16\",\"chatType\":\"ChatRoom\",\"type\":\"TXT\",\"msgId\":\"t16\",\"text\":\"exam on friday\"}");
        android.view.View bubble = null;
        // Waits for the text in the room's view.
        for (int i = 0; i < 1000 && (bubble = viewWithText(chat.getView(), "exam on friday")) == null; i++) {
            idle();
        }
        bubble.performLongClick(); // forward: the chat picker in forward mode lists all chats, a tap on Bob asks to send
        viewWithText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                RuntimeEnvironment.getApplication().getString(R.string.grouplist_forward)).performClick();
        // The forward picker is a FragmentContainerActivity built from the recorded start.
        FragmentActivity picker = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.app.FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The picker's list is its first visible ListView.
        ListView list = (ListView) viewWithClass(picker.getWindow().getDecorView(), ListView.class);
        // Waits for Bob's chat to be listed.
        for (int i = 0; i < 1000 && positionOf(list, bob) < 0; i++) {
            idle();
        }
        list.performItemClick(null, positionOf(list, bob), 0);
        // Tapping Bob opens the send confirm for a result.
        org.robolectric.shadows.ShadowActivity.IntentForResult confirm = shadowOf(picker).getNextStartedActivityForResult();
        android.app.Activity share = Robolectric.buildActivity(com.elnoren.mobile.forward.ShareToChatActivity.class, confirm.intent).setup().get();
        viewWithText(share.getWindow().getDecorView(), share.getString(R.string.share_send)).performClick();
        // The confirm's result goes back to the picker by hand.
        shadowOf(picker).receiveResult(confirm.intent, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
        JsonObject forwarded = waitFor(bob, 1).get(0);
        assertEquals("exam on friday", forwarded.get("text").getAsString());
        // chatType Chat: the text went to Bob's direct chat, not the room.
        assertEquals("Chat", forwarded.get("chatType").getAsString());
    }

    @Test
    public void theForwardPickerOfTheRoomListsBothChats() throws Exception {
        // A direct chat and a group chat both exist before the room opens, and the picker must
        // list both.
        sendAs("bob", "pass-b", "{\"to\":\"" + alice + "\",\"chatType\":\"Chat\",\"type\":\"TXT\",\"msgId\":\"m3\",\"text\":\"hi\"}");
        String bobs = session("bob", "pass-b");
        String id = bookClub(bobs, bob, alice);
        post(bobs, "http://im.example/im/send", "{\"to\":\"" + id + "\",\"chatType\":\"GroupChat\",\"type\":\"TXT\",\"msgId\":\"g5\",\"text\":\"hi all\"}");
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room18");
        // The room message that is long-pressed and forwarded.
        sendAs("bob", "pass-b", "{\"to\":\"room18\",\"chatType\":\"ChatRoom\",\"type\":\"TXT\",\"msgId\":\"t18\",\"text\":\"quiz\"}");
        android.view.View bubble = null;
        for (int i = 0; i < 1000 && (bubble = viewWithText(chat.getView(), "quiz")) == null; i++) {
            idle();
        }
        bubble.performLongClick();
        viewWithText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                RuntimeEnvironment.getApplication().getString(R.string.grouplist_forward)).performClick();
        FragmentActivity picker = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.app.FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = (ListView) viewWithClass(picker.getWindow().getDecorView(), ListView.class);
        // Waits until both chats are listed.
        for (int i = 0; i < 1000 && (positionOf(list, bob) < 0 || positionOf(list, id) < 0); i++) {
            idle();
        }
        assertEquals(true, positionOf(list, bob) >= 0 && positionOf(list, id) >= 0);
    }

    @Test
    public void twoChatsTickedInTheBatchEditListMoveIntoAFolder() throws Exception {
        // Bob makes the group with alice and posts to it with one session.
        String bobs = session("bob", "pass-b");
        String id = bookClub(bobs, bob, alice);
        post(bobs, "http://im.example/im/send", "{\"to\":\"" + id + "\",\"chatType\":\"GroupChat\",\"type\":\"TXT\",\"msgId\":\"g4\",\"text\":\"hi all\"}");
        ListView tab = openMessagesTabWithMessageFromBob();
        // Waits for the group's row as well as Bob's.
        for (int i = 0; i < 1500 && positionOf(tab, id) < 0; i++) {
            idle();
        }
        addMenu(tab, R.string.public_new_folder); // a folder "Work" made from the "+" menu
        // The folder screen is built from the start the menu tap recorded.
        android.app.Activity made = Robolectric.buildActivity(com.elnoren.mobile.chat.ui.CreateConversationFolderActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) viewWithClass(made.getWindow().getDecorView(), android.widget.EditText.class)).setText("Work");
        // The first visible Button saves the folder.
        viewWithClass(made.getWindow().getDecorView(), android.widget.Button.class).performClick();
        addMenu(tab, R.string.common_batch_edit); // the batch list: both chats ticked, moved into "Work"
        FragmentActivity edit = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.app.FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The batch list is the first visible ListView of the edit screen.
        ListView rows = (ListView) viewWithClass(edit.getWindow().getDecorView(), ListView.class);
        // Waits until both chats are listed.
        for (int i = 0; i < 1000 && (positionOf(rows, id) < 0 || positionOf(rows, bob) < 0); i++) {
            idle();
        }
        // Each tap ticks one chat.
        rows.performItemClick(null, positionOf(rows, id), 0);
        rows.performItemClick(null, positionOf(rows, bob), 0);
        // tvMove opens the folder choice for a result.
        edit.findViewById(R.id.tvMove).performClick();
        android.app.Activity move = Robolectric.buildActivity(com.elnoren.mobile.chat.ui.MoveConversationFolderActivity.class,
                shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
        ListView choices = (ListView) viewWithClass(move.getWindow().getDecorView(), ListView.class);
        // The choices are plain strings; the one equal to "Work" is tapped.
        for (int p = 0; p < choices.getCount(); p++) {
            if ("Work".equals(choices.getItemAtPosition(p))) {
                choices.performItemClick(null, p, p);
            }
        }
        // Kept for the clean-up after the asserts.
        ConversationFolderManager folders = ConversationFolderManager.getInstance(RuntimeEnvironment.getApplication());
        java.util.Set<String> filed = new java.util.HashSet<>(); // the tab's folder row holds the two chats
        // Rebuilds filed on each pass from the folder row's cache, so it ends as the folder's
        // current set of chat ids.
        for (int i = 0; i < 1000 && filed.size() < 2; i++) {
            idle();
            for (int p = 0; p < tab.getCount(); p++) {
                Object item = tab.getItemAtPosition(p);
                // The row whose type is 21 and whose tag is a FolderCache.
                if (item instanceof ConversationInfo && ((ConversationInfo) item).getType() == 21) {
                    filed.clear();
                    for (ConversationInfo in : ((ConversationFolderManager.FolderCache) ((ConversationInfo) item).getTagObj()).conversionInfoList) {
                        filed.add(in.getId());
                    }
                }
            }
        }
        // The folder holds the group chat and Bob's chat.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(id, bob)), filed);
        // Bob's chat no longer has a row of its own in the tab.
        assertEquals(-1, positionOf(tab, bob));
        for (String filedChat : filed) { // the folder manager (a singleton) outlives the test: the next tests list the chats
            ConversationInfo out = new ConversationInfo();
            out.setId(filedChat);
            // moveOut needs an id and a type: 1 for Bob's direct chat and 2 for the group, chosen
            // by whether the id is Bob's.
            out.setType(filedChat.equals(bob) ? 1 : 2);
            folders.moveOut(out);
        }
    }

    /** The messages tab's "+" menu: the item of the given title is tapped. */
    private static void addMenu(ListView tab, int title) throws Exception {
        // The list's context is the launcher activity.
        FragmentActivity main = (FragmentActivity) tab.getContext();
        // The conversation list fragment is found among the messages fragment's children, and its
        // private rightButton is clicked.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().findFragmentByTag("message").getChildFragmentManager().getFragments()) {
            if (f instanceof com.elnoren.mobile.chat.ui.ConversationListFragment) {
                ((android.view.View) org.robolectric.util.ReflectionHelpers.getField(f, "rightButton")).performClick();
            }
        }
        idle();
        // The latest popup is the "+" menu.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_menu);
        for (int p = 0; p < menu.getCount(); p++) {
            // Items compare by their string form with the title's text.
            if (RuntimeEnvironment.getApplication().getString(title).equals(String.valueOf(menu.getItemAtPosition(p)))) {
                menu.performItemClick(null, p, p);
            }
        }
    }

    @Test
    public void aCardForwardedFromTheRoomToAGroupIsPostedInIt() throws Exception {
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room17");
        // alice's group Readers, chosen as the target below.
        GroupRoutes.Circle readers = GroupRoutes.of(server).addMembership(alice, "Readers");
        // The group host lists the groups and the resource host takes the post, so both get the
        // session.
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        com.elnoren.mobile.AppStartTest.shareSession("http://resource.elnoren.example/");
        // A group card naming "Go club".
        sendAs("bob", "pass-b", "{\"to\":\"room17\",\"chatType\":\"ChatRoom\",\"type\":\"TXT\",\"msgId\":\"c3\",\"text\":\"[card]\","
                + "\"attributes\":{\"attachment\":{\"attachmentType\":23,\"att_chat_group\":{\"groupId\":\"8\",\"groupName\":\"Go club\"}}}}");
        android.view.View card = null;
        for (int i = 0; i < 1000 && (card = viewWithText(chat.getView(), "Go club")) == null; i++) {
            idle();
        }
        while (!(card instanceof com.elnoren.mobile.chat.widget.AttachmentViewChatGroup)) {
            card = (android.view.View) card.getParent();
        }
        card.performLongClick();
        viewWithText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                RuntimeEnvironment.getApplication().getString(R.string.grouplist_forward)).performClick();
        android.app.Activity forward = Robolectric.buildActivity(com.elnoren.mobile.forward.ForwardActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // A tap on the "send to group" tile opens the group picker.
        optionView(forward.getWindow().getDecorView(), com.elnoren.mobile.forward.ForwardActivity.OPTION_SEND_TO_GROUP).performClick(); // the user's groups: "Readers" picked
        android.app.Activity groups = Robolectric.buildActivity(com.elnoren.mobile.app.FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.lv_group);
        int row = groupRow(list, "Readers");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0); // the row's box ticked
        // btnRight confirms the pick.
        groups.findViewById(R.id.btnRight).performClick();
        // The editor opens for a result recorded on the forward screen, not on the group picker.
        android.app.Activity editor = Robolectric.buildActivity(com.elnoren.mobile.forward.ForwardToGroupEditorActivity.class,
                shadowOf(forward).getNextStartedActivityForResult().intent).setup().get();
        ((android.widget.EditText) editor.findViewById(R.id.et_title)).setText("A club to join");
        // btnRight posts the card to the group.
        editor.findViewById(R.id.btnRight).performClick();
        // Waits until the group has a share.
        for (int i = 0; i < 1000 && ChatRoutes.of(server).sharesTo(readers.id).isEmpty(); i++) {
            idle();
        }
        JsonObject posted = ChatRoutes.of(server).sharesTo(readers.id).get(0);
        assertEquals("A club to join", posted.get("title").getAsString());
        // The post's sourceInfo names the card's group.
        assertEquals(true, posted.get("sourceInfo").getAsString().contains("Go club"));
    }

    @Test
    public void aWebCardForwardedFromTheRoomGoesToOutsideAppsAndTheMoreListCopiesItsLink() throws Exception {
        // openCourseRoom then Bob's web card, long-pressed and forwarded.
        android.app.Activity forward = forwardWebCard(openCourseRoom("room19"), "room19");
        optionView(forward.getWindow().getDecorView(), com.elnoren.mobile.forward.ForwardActivity.OPTION_SHARE).performClick(); // the share SDK: no platform app here
        idle();
        // The text of the toast the share path shows on error, compared as the app's own literal
        // with its leading space.
        assertEquals(" 分享出错了", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        optionView(forward.getWindow().getDecorView(), com.elnoren.mobile.forward.ForwardActivity.OPTION_GENERAL).performClick(); // the system share sheet, with the link
        // A chooser intent; its EXTRA_INTENT holds the share with the link as EXTRA_TEXT.
        Intent chooser = shadowOf(forward).getNextStartedActivity();
        assertEquals(WEB_URL, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        moreOption(forward, com.elnoren.mobile.forward.ForwardActivity.OPTION_COPY); // copy puts the card's link on the clipboard
        // The clipboard's first item holds the link.
        assertEquals(WEB_URL, ((android.content.ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aWebCardForwardedFromTheRoomIsRecommendedToColleaguesAndSavedAsANote() throws Exception {
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room20");
        // The resource host takes both the recommendation and the note.
        com.elnoren.mobile.AppStartTest.shareSession("http://resource.elnoren.example/");
        android.app.Activity forward = forwardWebCard(chat, "room20");
        // Two options in a row, each answered by the server on its own.
        optionView(forward.getWindow().getDecorView(), com.elnoren.mobile.forward.ForwardActivity.OPTION_SHARE_TO_FRIENDS).performClick();
        optionView(forward.getWindow().getDecorView(), com.elnoren.mobile.forward.ForwardActivity.OPTION_SAVE).performClick();
        JsonObject note = null;
        // Waits for both the recommendation and a note titled "Algebra notes".
        for (int i = 0; i < 1000 && (ChatRoutes.of(server).commendsOf(alice).isEmpty() || note == null); i++) {
            idle();
            for (JsonObject n : NoteRoutes.notes) {
                // String.valueOf of the JSON element gives the title with its quotes, hence the
                // quoted literal; a missing title gives "null".
                note = "\"Algebra notes\"".equals(String.valueOf(n.get("title"))) ? n : note;
            }
        }
        assertEquals("Algebra notes", ChatRoutes.of(server).commendsOf(alice).get(0).get("title"));
        // The note's content is the card's link.
        assertEquals(WEB_URL, note.get("content").getAsString());
    }

    @Test
    public void aWebCardForwardedFromTheRoomToTwoGroupsIsPostedInBoth() throws Exception {
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room21");
        // Two groups for alice, both picked below.
        GroupRoutes.Circle readers = GroupRoutes.of(server).addMembership(alice, "Readers");
        GroupRoutes.Circle writers = GroupRoutes.of(server).addMembership(alice, "Writers");
        // Sessions for the group host and the resource host.
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        com.elnoren.mobile.AppStartTest.shareSession("http://resource.elnoren.example/");
        android.app.Activity forward = forwardWebCard(chat, "room21");
        optionView(forward.getWindow().getDecorView(), com.elnoren.mobile.forward.ForwardActivity.OPTION_SEND_TO_GROUP).performClick();
        android.app.Activity groups = Robolectric.buildActivity(com.elnoren.mobile.app.FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = (ListView) groups.findViewById(R.id.lv_group);
        for (String name : new String[] {"Readers", "Writers"}) { // each row's box ticked
            int row = -1;
            for (int i = 0; i < 1000 && row < 0; i++) {
                idle();
                for (int p = 0; p < list.getCount(); p++) {
                    Object item = list.getItemAtPosition(p);
                    row = item instanceof com.elnoren.mobile.group.Group && name.equals(((com.elnoren.mobile.group.Group) item).getName()) ? p : row;
                }
            }
            // the selector drops a row tap within 100 ms of the last (its double-tap guard): ticks come at a user's pace
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            // Ticks the group's row.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        }
        // btnRight confirms both picks.
        groups.findViewById(R.id.btnRight).performClick();
        android.app.Activity editor = Robolectric.buildActivity(com.elnoren.mobile.forward.ForwardToGroupEditorActivity.class,
                shadowOf(forward).getNextStartedActivityForResult().intent).setup().get();
        ((android.widget.EditText) editor.findViewById(R.id.et_title)).setText("Worth a read");
        editor.findViewById(R.id.btnRight).performClick();
        // Waits until both groups have a share.
        for (int i = 0; i < 1000 && (ChatRoutes.of(server).sharesTo(readers.id).isEmpty() || ChatRoutes.of(server).sharesTo(writers.id).isEmpty()); i++) {
            idle();
        }
        assertEquals("Worth a read", ChatRoutes.of(server).sharesTo(readers.id).get(0).get("title").getAsString());
        // Both posts carry the title typed once.
        assertEquals("Worth a read", ChatRoutes.of(server).sharesTo(writers.id).get(0).get("title").getAsString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aWebCardForwardedFromTheRoomToWeChatAnswersAsTheShareSdkAndItsTilesReadWords() throws Exception {
        // Bob's web card, forwarded from room22.
        android.app.Activity forward = forwardWebCard(openCourseRoom("room22"), "room22");
        // The send-to-chat tile, found by its option key.
        android.view.View tile = optionView(forward.getWindow().getDecorView(), com.elnoren.mobile.forward.ForwardActivity.OPTION_SEND_TO_CHAT);
        // The tile's label must read as words, not as a key.
        assertEquals("Send to chat", ((android.widget.TextView) tile.findViewById(R.id.tv_label)).getText().toString());
        // The screen is saved before the on-screen check.
        com.elnoren.mobile.AppStartTest.saveScreen(forward, new java.io.File("target/chat-forward-options.png"));
        // The tile lies whole on the laid-out screen.
        assertTrue(com.elnoren.mobile.AppStartTest.onScreen(tile));
        moreOption(forward, com.elnoren.mobile.forward.ForwardActivity.OPTION_WECHAT); // the share SDK: no WeChat app here
        idle();
        // The same error toast as above.
        assertEquals(" 分享出错了", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWebCardForwardedFromTheRoomIsAddedToTheUsersLibrary() throws Exception {
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room23");
        // The library lives on the resource host.
        com.elnoren.mobile.AppStartTest.shareSession("http://resource.elnoren.example/");
        android.app.Activity forward = forwardWebCard(chat, "room23");
        // The resource option starts the folder chooser.
        moreOption(forward, com.elnoren.mobile.forward.ForwardActivity.OPTION_RESOURCE);
        android.support.v7.widget.RecyclerView folders = Robolectric.buildActivity(com.elnoren.mobile.resource.ResourceFolderChooserActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get().findViewById(R.id.rv_folders);
        // Waits until the chooser's first folder is bound.
        for (int i = 0; i < 1000 && folders.findViewHolderForAdapterPosition(0) == null; i++) {
            idle();
        }
        folders.findViewHolderForAdapterPosition(0).itemView.performClick(); // the library's root
        // The library keys the item by StringHasher.hash of the url; the test computes the same
        // key.
        String key = com.elnoren.util.StringHasher.hash(WEB_URL);
        // Waits for the server to hold the item.
        for (int i = 0; i < 1000 && ResourceRoutes.of(server).libraryItem(alice, key) == null; i++) {
            idle();
        }
        // The cataid the server stored for the item.
        assertEquals("100000015", ResourceRoutes.of(server).libraryItem(alice, key).get("cataid"));
    }

    @Test
    public void aWebCardForwardedFromTheRoomIsRecommendedAsAResource() throws Exception {
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room24");
        // The recommendation goes to the resource host.
        com.elnoren.mobile.AppStartTest.shareSession("http://resource.elnoren.example/");
        android.app.Activity forward = forwardWebCard(chat, "room24");
        // The recommend option of the more list.
        moreOption(forward, com.elnoren.mobile.forward.ForwardActivity.OPTION_FORWARD_RESOURCE);
        // Waits for alice's recommendation at the server.
        for (int i = 0; i < 1000 && ChatRoutes.of(server).recommendsOf(alice).isEmpty(); i++) {
            idle();
        }
        JsonObject recommended = ChatRoutes.of(server).recommendsOf(alice).get(0);
        // The recommendation is keyed by the hash of the link.
        assertEquals(com.elnoren.util.StringHasher.hash(WEB_URL), recommended.get("key").getAsString());
        // Its content includes the link.
        assertTrue(recommended.get("content").getAsString().contains(WEB_URL));
    }

    /** Added to the library into a folder made in the chooser: the library's folder lists the card by its title. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aWebCardForwardedFromTheRoomIsAddedIntoANewLibraryFolderAndListedThereByItsTitle() throws Exception {
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room25");
        // Copies the session for the chooser and the new folder.
        com.elnoren.mobile.AppStartTest.shareSession("http://resource.elnoren.example/");
        android.app.Activity forward = forwardWebCard(chat, "room25");
        moreOption(forward, com.elnoren.mobile.forward.ForwardActivity.OPTION_RESOURCE);
        android.app.Activity chooser = Robolectric.buildActivity(com.elnoren.mobile.resource.ResourceFolderChooserActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((com.elnoren.library.widget.CToolbar) chooser.findViewById(R.id.toolbar)).getRightAction().performClick(); // a new folder
        android.app.Activity editor = Robolectric.buildActivity(com.elnoren.mobile.resource.ResourceFolderEditorActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The editor's form is an EditText followed by its save view, read by child position.
        android.view.ViewGroup form = (android.view.ViewGroup) ((android.view.ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        ((android.widget.EditText) form.getChildAt(0)).setText("Lab sheets");
        // The save view makes the folder, which then shows in the chooser.
        form.getChildAt(1).performClick();
        android.view.View folder = null;
        // Waits for the new folder in the chooser's list.
        for (int i = 0; i < 1000 && (folder = viewWithText(chooser.findViewById(R.id.rv_folders), "Lab sheets")) == null; i++) {
            idle();
        }
        // Walks up to the RecyclerView's direct child, the item view that takes the click.
        while (folder.getParent() != chooser.findViewById(R.id.rv_folders)) {
            folder = (android.view.View) folder.getParent();
        }
        // The tap guard is cleared so the folder tap is not dropped.
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        folder.performClick();
        String key = com.elnoren.util.StringHasher.hash(WEB_URL);
        // Waits until the item exists and its cfid is something other than -1;
        // Long.valueOf(-1).equals also handles a missing cfid.
        for (int i = 0; i < 1000 && (ResourceRoutes.of(server).libraryItem(alice, key) == null
                || Long.valueOf(-1).equals(ResourceRoutes.of(server).libraryItem(alice, key).get("cfid"))); i++) {
            idle();
        }
        // launcher was set by openCourseRoom; the home page opens the user's resources.
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(launcher), "CLIENT_OPEN_MYRES", "{}");
        // The library list is built from the recorded start.
        ListView library = Robolectric.buildActivity(com.elnoren.mobile.resource.ResourceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get().findViewById(R.id.listView);
        int row = -1;
        for (int i = 0; i < 1000 && row < 0; i++) {
            idle();
            for (int p = 0; p < library.getCount(); p++) {
                // Each row's view comes from the adapter, so rows off screen are checked too.
                row = viewWithText(library.getAdapter().getView(p, null, library), "Lab sheets") != null ? p : row;
            }
        }
        // Opening the "Lab sheets" row starts the folder's shelf.
        library.performItemClick(library.getAdapter().getView(row, null, library), row, 0);
        // visible() as well, so the shelf's window is attached and drawn for the on-screen check.
        android.app.Activity shelf = Robolectric.buildActivity(com.elnoren.mobile.main.ui.FolderShelfParentActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().visible().get();
        // Waits until the card's title shows in the folder.
        for (int i = 0; i < 1000 && viewWithText(shelf.findViewById(R.id.lvFolder), "Algebra notes") == null; i++) {
            idle();
        }
        com.elnoren.mobile.AppStartTest.saveScreen(shelf, new java.io.File("target/i56-library-folder.png"));
        // The title is on screen, not clipped.
        assertTrue(com.elnoren.mobile.AppStartTest.onScreen(viewWithText(shelf.findViewById(R.id.lvFolder), "Algebra notes")));
    }

    /** Alice recommends the card as a resource; Bob's library lists it in its recommended tab, by its title. */
    @Test
    public void aWebCardAliceRecommendedShowsInBobsRecommendedResources() throws Exception {
        android.app.Activity forward = forwardWebCard(openCourseRoom("room26"), "room26");
        com.elnoren.mobile.AppStartTest.shareSession("http://resource.elnoren.example/");
        // alice's recommendation is sent.
        moreOption(forward, com.elnoren.mobile.forward.ForwardActivity.OPTION_FORWARD_RESOURCE);
        for (int i = 0; i < 1000 && ChatRoutes.of(server).recommendsOf(alice).isEmpty(); i++) {
            idle();
        }
        // alice logs out and Bob logs in on the same launcher.
        com.elnoren.study.account.AccountManager.getInstance().logout();
        com.elnoren.mobile.AppStartTest.login(launcher, "bob", "pass-b");
        // Bob's new session is copied to the resource host.
        com.elnoren.mobile.AppStartTest.shareSession("http://resource.elnoren.example/");
        // The home page opens Bob's resources.
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(launcher), "CLIENT_OPEN_MYRES", "{}");
        FragmentActivity library = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.resource.ResourceActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView list = library.findViewById(R.id.listView);
        // The loop below waits for the shelf's recommendPage to pass 1 and for the tab bar row to
        // exist.
        android.support.v4.app.Fragment shelf = library.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The first load asks a random page (1 to 9); once it is in, the recommended tab asks for page 1.
        for (int i = 0; i < 1000 && ((Integer) org.robolectric.util.ReflectionHelpers.getField(shelf, "recommendPage") <= 1 || tabBar(list) < 0); i++) {
            // One pass per check.
            idle();
        }
        ((android.view.ViewGroup) list.getAdapter().getView(tabBar(list), null, list)).getChildAt(1).performClick();
        android.view.View title = null;
        // Polls up to 1000 passes for the recommended title.
        for (int i = 0; i < 1000 && title == null; i++) {
            idle();
            // Rows after the tab bar are the tab's list; only RecommendResource items are checked
            // for the title.
            for (int p = tabBar(list) + 1; p < list.getCount(); p++) {
                title = list.getItemAtPosition(p) instanceof com.elnoren.mobile.resource.RecommendResource
                        ? viewWithText(list.getAdapter().getView(p, null, list), "Algebra notes") : title;
            }
        }
        // Bob's recommended tab lists the card alice recommended.
        assertTrue(title != null);
    }

    /** The row of the library's tab bar (recommended, shared, talents), or -1. */
    private static int tabBar(ListView list) {
        // The first Resource whose cataid is "CATA_TAG", or -1.
        for (int p = 0; p < list.getCount(); p++) {
            if (list.getItemAtPosition(p) instanceof com.elnoren.mobile.resource.Resource
                    && "CATA_TAG".equals(((com.elnoren.mobile.resource.Resource) list.getItemAtPosition(p)).getCataid())) {
                return p;
            }
        }
        return -1;
    }

    /** The forward screen's "more" list, and a tap on the option given in it. */
    private static void moreOption(android.app.Activity forward, String option) {
        // The more tile's option key is the forward_more string itself.
        optionView(forward.getWindow().getDecorView(), forward.getString(R.string.forward_more)).performClick();
        // The more list is the latest AlertDialog's list of ForwardOption items.
        ListView all = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int p = 0; p < all.getCount(); p++) {
            // The option with the given key is tapped.
            if (option.equals(((com.elnoren.mobile.forward.ForwardOption) all.getItemAtPosition(p)).getOption())) {
                all.performItemClick(null, p, p);
            }
        }
    }

    /**
     * The card's url; the share, copy, note, library and recommend tests compare what they read
     * with it.
     */
    private static final String WEB_URL = "http://web.example/algebra";

    /** Bob's web card in the room, long-pressed and forwarded: the forward screen. */
    private android.app.Activity forwardWebCard(com.elnoren.mobile.chat.ui.FolderFragment chat, String room) throws Exception {
        // The msgId is "w" followed by the room id, so each room's card has its own id.
        sendAs("bob", "pass-b", "{\"to\":\"" + room + "\",\"chatType\":\"ChatRoom\",\"type\":\"TXT\",\"msgId\":\"w" + room + "\",\"text\":\"[web]\","
                + "\"attributes\":{\"attachment\":{\"attachmentType\":25,\"att_web\":{\"title\":\"Algebra notes\",\"url\":\"" + WEB_URL + "\"}}}}");
        android.view.View card = null;
        // Waits for the card's title in the room's view.
        for (int i = 0; i < 1000 && (card = viewWithText(chat.getView(), "Algebra notes")) == null; i++) {
            idle();
        }
        // Walks up to the web card view, the one with the long-press menu.
        while (!(card instanceof com.elnoren.mobile.attachment.AttachmentViewWeb)) {
            card = (android.view.View) card.getParent();
        }
        card.performLongClick();
        viewWithText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                RuntimeEnvironment.getApplication().getString(R.string.grouplist_forward)).performClick();
        // The forward screen is built from the start the menu's forward recorded.
        return Robolectric.buildActivity(com.elnoren.mobile.forward.ForwardActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** The forward screen's option of the given key. */
    private static android.view.View optionView(android.view.View view, String option) {
        // Depth-first search: returns the first ForwardItem whose option matches the key, or null.
        if (view instanceof com.elnoren.mobile.forward.ForwardItem && option.equals(((com.elnoren.mobile.forward.ForwardItem) view).getOption())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = optionView(((android.view.ViewGroup) view).getChildAt(i), option);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aPlacePickedFromTheFooterPanelGoesToTheRoomAsALocationCard() throws Exception {
        // A GPS fix at 48.5, 9.25.
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(48.5);
        here.setLongitude(9.25);
        android.location.LocationManager locations = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // The provider is enabled with that fix as its last known location, for the map screen to
        // read.
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room10");
        chat.getView().findViewById(R.id.btn_operation).performClick(); // the "+" panel of attachment options
        idle();
        // The "+" panel's grid that holds the location option.
        android.widget.GridView grid = (android.widget.GridView) viewWithAdapterItem(chat.getView(), R.string.attach_location);
        for (int p = 0; p < grid.getCount(); p++) {
            if (((com.elnoren.mobile.chat.AttachItem) grid.getItemAtPosition(p)).getTitleResId() == R.string.attach_location) {
                grid.performItemClick(null, p, p);
            }
        }
        // The location option opens the map for a result.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(chat.getActivity()).getNextStartedActivityForResult();
        android.app.Activity map = Robolectric.buildActivity(com.elnoren.mobile.chat.ui.MyLocationMapActivity.class, pick.intent).setup().get();
        ((android.widget.EditText) viewWithClass(map.getWindow().getDecorView(), android.widget.EditText.class)).setText("Main Hall");
        // The send key is found by its text.
        viewWithText(map.getWindow().getDecorView(), map.getString(R.string.location_send)).performClick();
        // The map's result goes back to the room by hand.
        shadowOf(chat.getActivity()).receiveResult(pick.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        List<JsonObject> waiting = ChatRoutes.of(server).waitingFor(bob);
        // Waits for Bob's message.
        for (int i = 0; i < 1000 && waiting.isEmpty(); i++) {
            idle();
            waiting = ChatRoutes.of(server).waitingFor(bob);
        }
        JsonObject place = waiting.get(0).getAsJsonObject("attributes").getAsJsonObject("attachment").getAsJsonObject("att_map_location");
        assertEquals("Main Hall", place.get("address").getAsString());
        // The latitude within 0.001.
        assertEquals(48.5, place.get("latitude").getAsDouble(), 0.001);
    }

    @Test
    public void aVideoPickedInTheRoomIsUploadedThenSentWithItsCloudId() throws Exception {
        java.io.File clip = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        // A 2048-byte file of zeros, whose size must reach Bob.
        java.nio.file.Files.write(clip.toPath(), new byte[2048]);
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room11");
        // The upload goes to the cloud disk host.
        com.elnoren.mobile.AppStartTest.shareSession("https://clouddisk.example/");
        chat.getView().findViewById(R.id.btn_operation).performClick();
        idle();
        // The "+" panel's grid that holds the video option.
        android.widget.GridView grid = (android.widget.GridView) viewWithAdapterItem(chat.getView(), R.string.attach_video);
        for (int p = 0; p < grid.getCount(); p++) {
            if (((com.elnoren.mobile.chat.AttachItem) grid.getItemAtPosition(p)).getTitleResId() == R.string.attach_video) {
                grid.performItemClick(null, p, p);
            }
        }
        // the video picker answers with the video chosen
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(chat.getActivity()).getNextStartedActivityForResult();
        shadowOf(chat.getActivity()).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("video_uri", android.net.Uri.fromFile(clip).toString()));
        List<JsonObject> waiting = ChatRoutes.of(server).waitingFor(bob);
        for (int i = 0; i < 1000 && waiting.isEmpty(); i++) {
            idle();
            waiting = ChatRoutes.of(server).waitingFor(bob);
        }
        JsonObject video = waiting.get(0).getAsJsonObject("attributes").getAsJsonObject("attachment").getAsJsonObject("att_video");
        // The length sent is the file's size.
        assertEquals(2048, video.get("fileLength").getAsLong());
        // The cloud id from the upload's answer.
        assertEquals(true, video.get("objectId2").getAsString().startsWith("obj"));
    }

    /** A recording in the room that holds no sound (the microphone not allowed): nothing goes to the room, a toast says why. */
    @Test
    public void aSilentRecordingInTheRoomSendsNothingAndSaysTheMicrophoneIsNotAllowed() throws Exception {
        // A fresh room with Bob in it.
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room12");
        chat.getView().findViewById(R.id.btn_voice).performClick(); // voice input
        // ACTION_DOWN on the talk button starts recording.
        chat.getView().findViewById(R.id.btn_voice_record).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(1100); // held a second; the microphone wrote nothing
        // The release goes through the fragment's view.
        chat.getView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        // 100 passes, about a second, with no condition: the expected outcome is that no message
        // arrives.
        for (int i = 0; i < 100; i++) {
            idle();
        }
        // The latest toast's view shows the microphone text.
        assertEquals(chat.getString(R.string.recording_without_permission),
                ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString());
        // Nothing reached Bob.
        assertTrue(ChatRoutes.of(server).waitingFor(bob).isEmpty());
    }

    @Test
    public void aVoiceMessageRecordedInTheRoomGoesToTheRoomWithItsLengthAndPlaysOnATap() throws Exception {
        // room12 again; the server is new for each test, so the room starts empty.
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room12");
        chat.getView().findViewById(R.id.btn_voice).performClick(); // voice input
        android.view.View talk = chat.getView().findViewById(R.id.btn_voice_record);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        // the microphone: what it recorded lands in the recorder's file
        com.elnoren.record.VoiceRecorder recorder = org.robolectric.util.ReflectionHelpers.getField(chat, "voiceRecorder");
        // 600 bytes stand for what the microphone recorded into the recorder's file.
        java.nio.file.Files.write(new java.io.File(recorder.getVoiceFilePath()).toPath(), new byte[600]);
        // Held over a second.
        Thread.sleep(1100);
        chat.getView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        List<JsonObject> waiting = ChatRoutes.of(server).waitingFor(bob);
        for (int i = 0; i < 1000 && waiting.isEmpty(); i++) {
            idle();
            waiting = ChatRoutes.of(server).waitingFor(bob);
        }
        // A VOICE message reaches Bob.
        assertEquals("VOICE", waiting.get(0).get("type").getAsString());
        assertEquals(true, waiting.get(0).get("length").getAsInt() >= 1); // seconds held
        // The sent file name is the recorder's file.
        assertEquals(new java.io.File(recorder.getVoiceFilePath()).getName(), waiting.get(0).get("fileName").getAsString());
        // the sender taps the voice message: the player plays the recorded file (the device's player knows it lasts 1 s)
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
                recorder.getVoiceFilePath()), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        android.view.View voice = null; // the shown bubble, by its length
        // The bubble is found by its length text: a length of 1 shows as 1".
        for (int i = 0; i < 1000 && (voice = viewWithText(chat.getView(), waiting.get(0).get("length").getAsInt() + "\"")) == null; i++) {
            idle();
        }
        // Walks up to the voice message view.
        while (!(voice instanceof com.elnoren.mobile.chat.widget.VoiceMessageView)) {
            voice = (android.view.View) voice.getParent();
        }
        com.elnoren.mobile.AppStartTest.layOut(chat.getActivity()); // the voice row on screen
        // The row has a height once laid out.
        assertTrue(voice.getHeight() > 0);
        // A tap starts playback.
        voice.performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the bubble shows it playing
        // playingMessageId is the player's static for the message it plays.
        assertEquals(waiting.get(0).get("msgId").getAsString(), com.elnoren.mobile.chat.manager.VoicePlayer.playingMessageId);
        // The player is a private static, read by reflection.
        android.media.MediaPlayer player = org.robolectric.util.ReflectionHelpers.getStaticField(
                com.elnoren.mobile.chat.manager.VoicePlayer.class, "mediaPlayer");
        // The shadow player is playing.
        assertEquals(true, player.isPlaying());
        com.elnoren.mobile.chat.manager.VoicePlayer.stopPlayback(chat.getContext()); // the player is static: no play into the next test
    }

    @Test
    public void aLocalFileChosenInTheRoomIsUploadedToTheCloudDiskThenSentAsAFileCard() throws Exception {
        // A 700-byte file in external storage, where the file manager lists it.
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "syllabus.pdf");
        java.nio.file.Files.write(file.toPath(), new byte[700]);
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room14");
        // The upload goes to the cloud disk host.
        com.elnoren.mobile.AppStartTest.shareSession("https://clouddisk.example/");
        chat.getView().findViewById(R.id.btn_operation).performClick();
        idle();
        // The "+" panel's grid that holds the local file option.
        android.widget.GridView grid = (android.widget.GridView) viewWithAdapterItem(chat.getView(), R.string.attach_local_file);
        for (int p = 0; p < grid.getCount(); p++) {
            if (((com.elnoren.mobile.chat.AttachItem) grid.getItemAtPosition(p)).getTitleResId() == R.string.attach_local_file) {
                grid.performItemClick(null, p, p);
            }
        }
        android.view.View local = null; // the file source asked: a local file
        // Waits for the popup that asks the file's source.
        for (int i = 0; i < 1000 && (local = viewWithText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView(), RuntimeEnvironment.getApplication().getString(R.string.pupop_window_local_file))) == null; i++) {
            idle();
        }
        // The local file item opens the file manager.
        local.performClick();
        // the file manager: the user ticks the file and confirms; it uploads the file and answers with the cloud file
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(chat.getActivity()).getNextStartedActivityForResult();
        // The file manager is built from the room's recorded request.
        android.app.Activity files = Robolectric.buildActivity(com.elnoren.mobile.clouddisk.ui.FileManagerActivity.class, pick.intent).setup().get();
        ListView entries = (ListView) viewWithClass(files.getWindow().getDecorView(), ListView.class);
        for (int p = 0; p < entries.getCount(); p++) {
            // The entries compare by name string.
            if ("syllabus.pdf".equals(entries.getItemAtPosition(p))) {
                entries.performItemClick(null, p, p);
            }
        }
        // The done key is found by its text.
        viewWithText(files.getWindow().getDecorView(), files.getString(R.string.comment_done)).performClick();
        // The manager finishes once its upload is done.
        for (int i = 0; i < 1000 && !files.isFinishing(); i++) {
            idle();
        }
        // Its result goes back to the room by hand.
        shadowOf(chat.getActivity()).receiveResult(pick.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        List<JsonObject> waiting = ChatRoutes.of(server).waitingFor(bob);
        for (int i = 0; i < 1000 && waiting.isEmpty(); i++) {
            idle();
            waiting = ChatRoutes.of(server).waitingFor(bob);
        }
        JsonObject card = waiting.get(0).getAsJsonObject("attributes").getAsJsonObject("attachment").getAsJsonObject("att_clouddisk");
        CloudDiskRoutes.Res stored = CloudDiskRoutes.of(server).files.get(0); // the upload, on alice's disk
        assertEquals("syllabus.pdf", stored.name);
        assertEquals(alice, stored.puid);
        // The card's fileId is the cloud copy's objectId.
        assertEquals(stored.objectId, card.get("fileId").getAsString());
        assertEquals("syllabus.pdf", card.get("name").getAsString());
        // The size goes as text.
        assertEquals("700", card.get("size").getAsString());
    }

    /** The adapter view showing the attach item of the given title. */
    private static android.view.View viewWithAdapterItem(android.view.View view, int titleRes) {
        // A GridView qualifies when one of its items has the title.
        if (view instanceof android.widget.GridView) {
            for (int p = 0; p < ((android.widget.GridView) view).getCount(); p++) {
                if (((com.elnoren.mobile.chat.AttachItem) ((android.widget.GridView) view).getItemAtPosition(p)).getTitleResId() == titleRes) {
                    return view;
                }
            }
        }
        // Otherwise the children are searched depth first; null when nothing matches.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = viewWithAdapterItem(((android.view.ViewGroup) view).getChildAt(i), titleRes);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown view of the type in the tree (hidden subtrees skipped). */
    private static android.view.View viewWithClass(android.view.View view, Class<?> type) {
        // A hidden view stops the search of its subtree; a visible view of the type is the answer.
        if (view.getVisibility() != android.view.View.VISIBLE || type.isInstance(view)) {
            // Reached for a hidden view too, which gives null.
            return view.getVisibility() == android.view.View.VISIBLE ? view : null;
        }
        // Depth first, in child order.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = viewWithClass(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aMessageInTheRoomIsCopiedThenDeletedFromItsLongPressMenu() throws Exception {
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room13");
        // Bob's text in the room.
        sendAs("bob", "pass-b", "{\"to\":\"room13\",\"chatType\":\"ChatRoom\",\"type\":\"TXT\",\"msgId\":\"t13\",\"text\":\"see page 4\"}");
        android.view.View bubble = null;
        for (int i = 0; i < 1000 && (bubble = viewWithText(chat.getView(), "see page 4")) == null; i++) {
            idle();
        }
        // The first long press copies.
        bubble.performLongClick();
        viewWithText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                RuntimeEnvironment.getApplication().getString(R.string.topiclist_code_Copy)).performClick();
        // getText reads the clipboard's text.
        assertEquals("see page 4", ((android.content.ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE)).getText().toString());
        // A second long press for the delete item.
        bubble.performLongClick();
        viewWithText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                RuntimeEnvironment.getApplication().getString(R.string.common_menu_delete)).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // One pass for the delete.
        idle();
        // The message is gone from the room's conversation in the client.
        assertEquals(null, com.hyphenate.chat.EMClient.getInstance().chatManager().getConversation("room13").getMessage("t13", false));
    }

    @Test
    public void aPagePublishesAResourceThatIsPostedToTheGroupItNames() throws Exception {
        // A fresh launcher with alice logged in.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "alice", "pass-a");
        // The resource host takes the post.
        com.elnoren.mobile.AppStartTest.shareSession("http://resource.elnoren.example/");
        // targetInfo is a JSON string inside the JSON body; it names group c5 for the post.
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main), "CLIENT_RES_PUBLISH",
                "{\"cataid\":\"100000001\",\"quoteInfo\":{\"transferType\":1,\"transferTypeTitle\":\"Course\"},\"content\":{\"aid\":\"a9\"},"
                + "\"target\":{\"type\":0,\"targetInfo\":\"{\\\"id\\\":\\\"c5\\\",\\\"name\\\":\\\"Readers\\\"}\"}}");
        // The editor is built from the recorded start.
        android.app.Activity editor = Robolectric.buildActivity(com.elnoren.mobile.forward.ForwardToGroupEditorActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) editor.findViewById(R.id.et_title)).setText("Week 3 reading");
        // btnRight posts.
        editor.findViewById(R.id.btnRight).performClick();
        // Waits for a share to c5.
        for (int i = 0; i < 1000 && ChatRoutes.of(server).sharesTo("c5").isEmpty(); i++) {
            idle();
        }
        JsonObject posted = ChatRoutes.of(server).sharesTo("c5").get(0);
        assertEquals("Week 3 reading", posted.get("title").getAsString());
        // The post is made as alice.
        assertEquals(alice, posted.get("uid").getAsString());
        // sourceInfo carries the content's aid, a9.
        assertEquals(true, posted.get("sourceInfo").getAsString().contains("a9"));
    }

    /** A resource published from a page and sent while a voice is still being recorded in its group editor asks first, and is not posted meanwhile. */
    @Test
    public void aPagePublishedResourceSentWhileItsVoiceIsRecordingAsksFirst() throws Exception {
        // A fresh launcher with alice logged in.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "alice", "pass-a");
        com.elnoren.mobile.AppStartTest.shareSession("http://resource.elnoren.example/");
        // Both permissions are granted so the recorder can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main), "CLIENT_RES_PUBLISH",
                "{\"cataid\":\"100000001\",\"quoteInfo\":{\"transferType\":1,\"transferTypeTitle\":\"Course\"},\"content\":{\"aid\":\"a9\"},"
                + "\"target\":{\"type\":0,\"targetInfo\":\"{\\\"id\\\":\\\"c5\\\",\\\"name\\\":\\\"Readers\\\"}\"}}");
        android.app.Activity editor = Robolectric.buildActivity(com.elnoren.mobile.forward.ForwardToGroupEditorActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) editor.findViewById(R.id.et_title)).setText("Week 3 reading");
        // The tap guard is cleared before each tap below, since the taps come in quick succession.
        com.elnoren.mobile.AppStartTest.resetTapGuard();
        editor.findViewById(R.id.iv_voice).performClick(); // the recorder panel
        shadowOf(Looper.getMainLooper()).idle();
        // The recorder's on-screen clock is held: under Robolectric it would flood the main looper.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(r -> { });
        // try and finally put the executor back and release the recorder even when an assert
        // fails, since both are static.
        try {
            editor.findViewById(R.id.vPlayProgressView).performClick(); // recording starts
            shadowOf(Looper.getMainLooper()).idle();
            // The recorder's state reads 1 after the tap.
            assertEquals(1, com.elnoren.record.manager.RecordManager2.getInstance().getState());
            com.elnoren.mobile.AppStartTest.resetTapGuard();
            editor.findViewById(R.id.btnRight).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Sending while recording shows a confirm instead of posting.
            android.app.Dialog asked = ShadowDialog.getLatestDialog();
            assertTrue(asked instanceof ConfirmDialog && asked.isShowing());
            // The first dialog is dismissed before the back key is tapped.
            asked.dismiss();
            com.elnoren.mobile.AppStartTest.resetTapGuard();
            editor.findViewById(R.id.btnLeft).performClick(); // back asks too, and the editor stays
            shadowOf(Looper.getMainLooper()).idle();
            // A new dialog, not the dismissed one.
            assertTrue(ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
            assertEquals(false, editor.isFinishing());
            // awaitLoads lets any request the app started finish, so an empty share list means
            // none was posted.
            com.elnoren.mobile.AppStartTest.awaitLoads();
            assertTrue(ChatRoutes.of(server).sharesTo("c5").isEmpty());
        } finally {
            // Undoes the override above.
            org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(null);
            // The recorder's instance is released.
            com.elnoren.record.manager.RecordManager2.release();
        }
    }

    /** Alice opens the chat room of a course class from a page of the home tab, Bob being in the room already. */
    private com.elnoren.mobile.chat.ui.FolderFragment openCourseRoom(String roomId) throws Exception {
        // Bob joins first, so the room already has him when alice enters.
        post(session("bob", "pass-b"), "http://im.example/im/joinRoom?id=" + roomId, "");
        // A fresh launcher with alice logged in.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "alice", "pass-a");
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("message").getId()); // the messages tab logs in to the IM service
        // Waits for alice's IM login.
        for (int i = 0; i < 1000 && !ChatRoutes.of(server).loggedIn(alice); i++) {
            idle();
        }
        // Back to the home tab, whose page sends the course-chat request.
        tabs.check(tabs.findViewWithTag("home").getId());
        // Kept for tests that later post from this launcher's home page.
        launcher = main;
        // The course chat info names the room and the course.
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main),
                "CLIENT_OPEN_COURSE_CHAT", "{\"courseChatInfo\":{\"chatid\":\"" + roomId + "\",\"coursename\":\"Algebra\"}}");
        // CourseChatActivity is built from the recorded start.
        FragmentActivity room = (FragmentActivity) Robolectric.buildActivity(com.elnoren.mobile.chat.ui.CourseChatActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        idle();
        // The room's chat fragment sits in fragment_container.
        com.elnoren.mobile.chat.ui.FolderFragment chat = (com.elnoren.mobile.chat.ui.FolderFragment)
                room.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Waits until the server has alice in the room.
        for (int i = 0; i < 1000 && !ChatRoutes.of(server).inRoom(roomId, alice); i++) {
            idle();
        }
        return chat;
    }

    @Test
    public void theMissionsEntryOfTheMessagesTabListsTheCourseMissionsUnderWay() throws Exception {
        // Two missions for alice; only the first is expected in the list.
        ChatRoutes.of(server).addCourseMission(alice, 5, "Read chapter 2", "Biology", false);
        ChatRoutes.of(server).addCourseMission(alice, 17, "Lab live", "Biology", true);
        // The message species the app keeps (14: course missions); nothing in the tree fetches them, a past sync left them.
        RuntimeEnvironment.getApplication().getSharedPreferences("message_species", 0).edit()
                .putString("species", "[{\"id\":14001,\"type\":14,\"name\":\"Missions\",\"allCount\":1}]").commit();
        // The manager syncs from the species just stored.
        new com.elnoren.mobile.chat.manager.MessageSpeciesManager(RuntimeEnvironment.getApplication()).syncSpecies();
        ListView list = openMessagesTabWithMessageFromBob();
        // Waits for the missions row with id 14001.
        for (int i = 0; i < 500 && positionOf(list, "14001") < 0; i++) {
            idle();
        }
        com.elnoren.mobile.AppStartTest.shareSession("http://mobile.example/"); // the missions' host
        // Tapping the row starts the mission list.
        list.performItemClick(null, positionOf(list, "14001"), 0);
        FragmentActivity missions = Robolectric.buildActivity(com.elnoren.mobile.chat.ui.CourseMissionListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The missions are listed in listView.
        ListView shown = (ListView) missions.findViewById(R.id.listView);
        List<String> titles = new java.util.ArrayList<>();
        // Polls until the list holds at least one mission item.
        for (int i = 0; i < 1000 && titles.isEmpty(); i++) {
            idle();
            for (int row = 0; row < shown.getCount(); row++) {
                Object item = shown.getItemAtPosition(row);
                if (item instanceof com.elnoren.mobile.chat.bean.MissionStatusBean.MissionItem) {
                    titles.add(((com.elnoren.mobile.chat.bean.MissionStatusBean.MissionItem) item).getNameOne());
                }
            }
        }
        assertEquals(java.util.Collections.singletonList("Read chapter 2"), titles); // the finished one is not under way
    }

    /** The shown view whose text is the given one, or null. */
    private static android.view.View viewWithText(android.view.View view, String text) {
        // A hidden view hides its whole subtree from the search.
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return null;
        }
        // An exact text match.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        // Depth first, in child order.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = viewWithText(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private ListView openMessagesTabWithMessageFromBob() throws Exception {
        // Without the contacts session.
        return openMessagesTabWithMessageFromBob(false);
    }

    /** Also shares the login's session with the contacts host first, where the app looks up the people it lacks by uid. */
    private ListView openMessagesTabWithMessageFromBob(boolean contactsSession) throws Exception {
        // msgId m1 is the same in every test, which works because each server starts empty.
        sendAs("bob", "pass-b", "{\"to\":\"" + alice + "\",\"chatType\":\"Chat\",\"type\":\"TXT\",\"msgId\":\"m1\",\"text\":\"hello alice\"}");
        // A fresh launcher with alice logged in.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "alice", "pass-a");
        if (contactsSession) {
            com.elnoren.mobile.AppStartTest.shareSession("http://contacts.elnoren.example/");
        }
        // Stored in messagesShown so tearDown switches the tab away.
        RadioGroup tabs = messagesShown = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("message").getId());
        idle();
        // The list is found in the messages fragment's view.
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("message").getView()
                .findViewById(R.id.lvMessage);
        // Up to 1500 passes for Bob's row.
        for (int i = 0; i < 1500 && positionOf(list, bob) < 0; i++) {
            idle();
        }
        // When the row never came, positionOf gives -1 and getItemAtPosition(-1) gives null, so
        // the test fails here.
        assertNotNull(list.getItemAtPosition(positionOf(list, bob)));
        return list;
    }

    @SuppressWarnings("unchecked")
    private static void startNext() throws Exception {
        // Builds whichever activity was started next, by the class named in its intent, and does
        // not keep it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity((Class<android.app.Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
    }

    private static int positionOf(ListView list, String id) {
        // The first ConversationInfo whose id matches, or -1; a direct chat's id is the peer's uid
        // and a group chat's is the group's id.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ConversationInfo && id.equals(((ConversationInfo) item).getId())) {
                return i;
            }
        }
        return -1;
    }

    /** Lets background work go on for 10 ms while the main looper's clock moves as far, running what came due. */
    /** The group settings' member picker, turned (recreated): one picker page is left, not the restored one and a new one. */
    @Test
    public void theGroupSettingsPickerKeepsOnePageWhenTurned() throws Exception {
        // alice owns the group.
        String id = bookClub(session("alice", "pass-a"), alice, bob);
        sendAs("bob", "pass-b", "{\"to\":\"" + id + "\",\"chatType\":\"GroupChat\",\"type\":\"TXT\",\"msgId\":\"g13\",\"text\":\"hi all\"}");
        ChattingActivity chat = openGroupChat(id);
        chat.findViewById(R.id.tvTitle).performClick(); // the group's settings -> add members
        android.app.Activity settings = Robolectric.buildActivity(com.elnoren.mobile.chat.ui.ConversationGroupDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The add-member row opens the picker for a result.
        settings.findViewById(R.id.rlAddMember).performClick();
        org.robolectric.android.controller.ActivityController<com.elnoren.study.contacts.ui.SelPersonActivity> picker = Robolectric
                .buildActivity(com.elnoren.study.contacts.ui.SelPersonActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent).setup();
        // recreate destroys and rebuilds the picker as a configuration change would.
        picker.recreate();
        idle();
        int pages = 0;
        // Counts ContactSelectFragment pages among the rebuilt picker's fragments; exactly 1 is
        // expected.
        for (android.support.v4.app.Fragment page : picker.get().getSupportFragmentManager().getFragments()) {
            pages += page instanceof com.elnoren.study.contacts.ui.ContactSelectFragment ? 1 : 0;
        }
        assertEquals(1, pages);
    }

    /**
     * Every wait in this class goes through here: 10 ms of real sleep lets background threads and
     * the server answer, then the main looper's clock moves 10 ms and runs what came due; a bound
     * of 1000 passes waits about 10 s.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
    }

    /** Another client: logs the user in and posts one message to the IM service. */
    private void sendAs(String user, String password, String message) throws Exception {
        // Logs in again for each message, so each one goes with a new session.
        post(session(user, password), "http://im.example/im/send", message);
    }

    /** Another client's login session, as its cookie header. */
    private static String session(String user, String password) throws Exception {
        // The name and password go into the query unencoded, so they must need no escaping, as the
        // tests' values do.
        HttpURLConnection login = (HttpURLConnection) new URL("http://mc.example/apis/user/userLogin.jspx?username="
                + user + "&password=" + password).openConnection();
        String session = "";
        // Header index 0 is the status line, whose key is null, so the loop starts at 1 and stops
        // at the first missing key.
        for (int i = 1; login.getHeaderFieldKey(i) != null; i++) {
            if ("Set-Cookie".equalsIgnoreCase(login.getHeaderFieldKey(i))) {
                // Keeps each cookie's name=value part and drops its attributes: "a=1; Path=/" adds
                // "a=1; ".
                session += login.getHeaderField(i).split(";")[0] + "; ";
            }
        }
        // Empty when the server set no cookie.
        return session;
    }

    /** The id of the group chat "Book club" that the session's user (uid) makes with the members. */
    private static String bookClub(String session, String uid, String... members) throws Exception {
        // The members field is a URL-encoded JSON array: members x and y give
        // %5B%22x%22,%22y%22%5D, that is ["x","y"]; the answer's msg.groupid is returned.
        return com.google.gson.JsonParser.parseString(post(session, "http://im.example/apis/chat/createChatGroups?uid=" + uid
                + "&type=1", "groupname=Book+club&members=%5B%22" + String.join("%22,%22", members) + "%22%5D")).getAsJsonObject()
                .getAsJsonObject("msg").get("groupid").getAsString();
    }

    private static String post(String session, String url, String body) throws Exception {
        HttpURLConnection send = (HttpURLConnection) new URL(url).openConnection();
        // Setting doOutput makes the request a POST.
        send.setDoOutput(true);
        send.setRequestProperty("Cookie", session);
        try (OutputStream out = send.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // Any status but 200 fails the test here.
        assertEquals(200, send.getResponseCode());
        // The \A delimiter reads the whole body as one token.
        return new java.util.Scanner(send.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void aVoiceCallLeftWhileTalkingGoesOnInAFloatWindow() throws Exception {
        // Bob's call, answered by alice.
        org.robolectric.android.controller.ActivityController<com.elnoren.mobile.chat.ui.VoiceCallActivity> screen = answeredCallFromBob();
        screen.pause().stop().destroy(); // the user leaves the call screen: the call goes on in a float window
        android.view.WindowManager windows = (android.view.WindowManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WINDOW_SERVICE);
        boolean floating = false;
        // The shadow window manager lists the views added to it; the float view is searched for
        // there.
        for (android.view.View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews()) {
            floating |= view instanceof com.elnoren.mobile.chat.widget.FloatVoiceCallView;
        }
        assertEquals(true, floating);
        // The server still has the call as talking.
        assertEquals("talking", ChatRoutes.of(server).calls().get(0).get("state").getAsString());
        hangUp(); // no call into the next test
    }

    /** Ends the call going on and waits until it has ended: a call going on refuses the next tests' voice recordings. */
    private static void hangUp() throws InterruptedException {
        // Ends the call through the manager's instance.
        com.elnoren.mobile.chat.manager.VoiceCallManager.getInstance(RuntimeEnvironment.getApplication()).hangUp();
        // isInstanceActive turns false once the call has ended.
        for (int i = 0; i < 1000 && com.elnoren.mobile.chat.manager.VoiceCallManager.isInstanceActive(); i++) {
            idle();
        }
    }

    /** Bob rings Alice, who is on the messages tab; she answers on the call screen, and they talk. */
    private org.robolectric.android.controller.ActivityController<com.elnoren.mobile.chat.ui.VoiceCallActivity> answeredCallFromBob() throws Exception {
        // A fresh launcher with alice logged in.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "alice", "pass-a");
        // Stored in messagesShown so tearDown switches the tab away.
        RadioGroup tabs = messagesShown = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("message").getId()); // the messages tab logs in to the IM service
        for (int i = 0; i < 1000 && !ChatRoutes.of(server).loggedIn(alice); i++) {
            idle();
        }
        String bobs = session("bob", "pass-b");
        // Bob's client logs in to the IM routes, then rings alice.
        post(bobs, "http://im.example/im/login?user=" + bob, "{}");
        post(bobs, "http://im.example/im/call", "{\"call\":\"ring\",\"to\":\"" + alice + "\"}");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The ringtone resource is registered with the shadow player, which needs media info for
        // each source it plays.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(app, // the ringtone
                android.net.Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.call_incoming)),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent ringing = null; // the call receiver opens the call screen
        // Starts other than the call screen are skipped; each poll removes the start it returns.
        for (int i = 0; i < 1000 && (ringing == null || !ringing.getComponent().getClassName().endsWith("VoiceCallActivity")); i++) {
            idle();
            ringing = shadowOf(app).getNextStartedActivity();
        }
        // The call screen names Bob as the caller.
        assertEquals(bob, ringing.getStringExtra("username"));
        org.robolectric.android.controller.ActivityController<com.elnoren.mobile.chat.ui.VoiceCallActivity> screen =
                Robolectric.buildActivity(com.elnoren.mobile.chat.ui.VoiceCallActivity.class, ringing).setup();
        android.app.Activity call = screen.get();
        // The answer key is found by its text.
        viewWithText(call.getWindow().getDecorView(), "answer").performClick();
        com.elnoren.mobile.chat.manager.VoiceCallManager calls = com.elnoren.mobile.chat.manager.VoiceCallManager.getInstance(app);
        // Waits until the server has the call as talking.
        for (int i = 0; i < 1000 && !"talking".equals(ChatRoutes.of(server).calls().get(0).get("state").getAsString()); i++) {
            idle();
        }
        idle();
        // The manager agrees: in call.
        assertEquals(com.elnoren.mobile.chat.manager.CallManager.CallingState.IN_CALL, calls.getState());
        return screen;
    }

    @Test
    public void bobsVoiceCallRingsAliceWhoAnswersAndHangsUpThenTheCallRecordCallsHimBack() throws Exception {
        // The application, for starting the chat and reading recorded starts.
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.app.Activity call = answeredCallFromBob().get();
        com.elnoren.mobile.chat.manager.VoiceCallManager calls = com.elnoren.mobile.chat.manager.VoiceCallManager.getInstance(app);
        // The hang-up key is found by its text.
        viewWithText(call.getWindow().getDecorView(), "hang up").performClick();
        // Waits until the call has ended.
        for (int i = 0; i < 1000 && com.elnoren.mobile.chat.manager.VoiceCallManager.isInstanceActive(); i++) {
            idle();
        }
        assertEquals("ended", ChatRoutes.of(server).calls().get(0).get("state").getAsString());
        // The call screen finishes after the hang-up.
        assertEquals(true, call.isFinishing());
        // A chat with Bob built directly from an intent with imUsername.
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, new Intent(app, ChattingActivity.class)
                .putExtra("imUsername", bob)).setup().get();
        idle(); // the chat with Bob shows the call's record, whose tap calls him back
        int last = chat.chatAdapter.getCount() - 1; // the newest message: earlier tests' messages from Bob stay
        com.hyphenate.chat.EMMessage record = ((ChatMessageItem) chat.chatAdapter.getItem(last)).message;
        // The newest message is the call record.
        assertEquals(true, record.getBooleanAttribute("attChatCall", false));
        // The row shows the body's text followed by a fixed suffix; the test builds the same
        // string.
        String text = ((com.hyphenate.chat.EMTextMessageBody) record.getBody()).getMessage() + "  [语音聊天]";
        // The message list is the first child of the footer's parent.
        ListView list = (ListView) ((android.view.ViewGroup) chat.findViewById(R.id.fl_footer).getParent()).getChildAt(0);
        // Tapping the record's text calls Bob back.
        viewWithText(chat.chatAdapter.getView(last, null, list), text).performClick();
        Intent callBack = shadowOf(app).getNextStartedActivity();
        // The call back's screen is built from the recorded start.
        Robolectric.buildActivity(com.elnoren.mobile.chat.ui.VoiceCallActivity.class, callBack).setup();
        // Waits for a second call at the server.
        for (int i = 0; i < 1000 && ChatRoutes.of(server).calls().size() < 2; i++) {
            idle();
        }
        assertEquals(alice, ChatRoutes.of(server).calls().get(1).get("from").getAsString());
        // The call back goes from alice to Bob.
        assertEquals(bob, ChatRoutes.of(server).calls().get(1).get("to").getAsString());
        hangUp(); // the call back still rings
    }

    /** Job 8, speech-to-text: a voice message sent in the room, its long-press menu's "convert to text" sends the recording
     * to the speech service (VoicePlayer.convertToText); the service is not served, so the bubble's VoiceToTextView
     * leaves its loading state hidden, the message keeps no text and the menu offers the conversion again. */
    @Test
    public void aVoiceMessagesConversionToTextWithNoSpeechServiceLeavesItAsVoice() throws Exception {
        // A fresh room with Bob in it.
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room15");
        chat.getView().findViewById(R.id.btn_voice).performClick();
        chat.getView().findViewById(R.id.btn_voice_record).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        com.elnoren.record.VoiceRecorder recorder = org.robolectric.util.ReflectionHelpers.getField(chat, "voiceRecorder");
        // 600 bytes stand for the recording.
        java.nio.file.Files.write(new java.io.File(recorder.getVoiceFilePath()).toPath(), new byte[600]);
        Thread.sleep(1100);
        chat.getView().dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        List<JsonObject> waiting = ChatRoutes.of(server).waitingFor(bob);
        for (int i = 0; i < 1000 && waiting.isEmpty(); i++) {
            idle();
            waiting = ChatRoutes.of(server).waitingFor(bob);
        }
        // The length text as the bubble shows it: 1 gives 1".
        String msgId = waiting.get(0).get("msgId").getAsString(), length = waiting.get(0).get("length").getAsInt() + "\"";
        android.view.View voice = null;
        // the menu offers the conversion once the send has succeeded: wait for that, not only for the bubble
        for (int i = 0; i < 1000 && ((voice = viewWithText(chat.getView(), length)) == null || com.hyphenate.chat.EMClient
                .getInstance().chatManager().getMessage(msgId).status() != com.hyphenate.chat.EMMessage.Status.SUCCESS); i++) {
            // One pass per check.
            idle();
        }
        // Walks up to the voice message view.
        while (!(voice instanceof com.elnoren.mobile.chat.widget.VoiceMessageView)) {
            voice = (android.view.View) voice.getParent();
        }
        voice.performLongClick();
        // The convert item's text.
        String toText = RuntimeEnvironment.getApplication().getString(R.string.convert_to_text);
        viewWithText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), toText).performClick();
        // The cache holds the conversion's state per message id.
        com.elnoren.mobile.chat.util.VoiceToTextCacheManager texts = com.elnoren.mobile.chat.util.VoiceToTextCacheManager.getInstance();
        assertEquals(2, texts.get(msgId).getShowStatus()); // converting
        // Waits for the entry to go after the failed conversion.
        for (int i = 0; i < 1000 && texts.get(msgId) != null; i++) {
            idle();
        }
        idle();
        assertEquals(null, texts.get(msgId));
        // The bubble is found again after the redraw.
        voice = viewWithText(chat.getView(), length);
        while (!(voice instanceof com.elnoren.mobile.chat.widget.VoiceMessageView)) {
            voice = (android.view.View) voice.getParent();
        }
        // The bubble's text view stays hidden.
        assertEquals(android.view.View.GONE, ((com.elnoren.mobile.chat.widget.VoiceMessageView) voice).voiceToTextView.getVisibility());
        // No voiceToTextShow attribute was saved on the message.
        assertEquals(null, com.hyphenate.chat.EMClient.getInstance().chatManager().getConversation("room15")
                .getMessage(msgId, false).getStringAttribute("voiceToTextShow", null));
        voice.performLongClick();
        // The menu offers the conversion again.
        assertNotNull(viewWithText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), toText));
    }

    /** A group chat's card in the room, joined from its join screen, makes the user a member of that group chat. */
    @Test
    public void aGroupChatCardJoinedFromTheRoomMakesAliceAMember() throws Exception {
        // Bob makes the group alone on the chat host; the request names only the group.
        String id = com.google.gson.JsonParser.parseString(post(session("bob", "pass-b"),
                "http://chat.example/apis/chat/createChatGroups?groupname=Book+club", "")).getAsJsonObject()
                .getAsJsonObject("msg").get("groupid").getAsString();
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom("room31");
        // A card naming the group's id.
        sendAs("bob", "pass-b", "{\"to\":\"room31\",\"chatType\":\"ChatRoom\",\"type\":\"TXT\",\"msgId\":\"c9\",\"text\":\"[card]\","
                + "\"attributes\":{\"attachment\":{\"attachmentType\":23,\"att_chat_group\":{\"groupId\":\"" + id + "\",\"groupName\":\"Book club\"}}}}");
        android.view.View card = null;
        // Waits for the card's name in the room.
        for (int i = 0; i < 1000 && (card = viewWithText(chat.getView(), "Book club")) == null; i++) {
            idle();
        }
        while (!(card instanceof com.elnoren.mobile.chat.widget.AttachmentViewChatGroup)) {
            card = (android.view.View) card.getParent();
        }
        // Tapping the card starts the join screen.
        card.performClick();
        android.app.Activity join = Robolectric.buildActivity(com.elnoren.mobile.chat.ui.JoinChatMiddleActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Laid out so the join button has a width.
        com.elnoren.mobile.AppStartTest.layOut(join);
        android.view.View button = viewWithText(join.getWindow().getDecorView(), join.getString(R.string.join_chat_group));
        assertTrue(button.getWidth() > 0);
        // The join goes to the IM host.
        com.elnoren.mobile.AppStartTest.shareSession("http://im.elnoren.example/");
        button.performClick();
        // The join screen finishes once alice has joined.
        for (int i = 0; i < 1000 && !join.isFinishing(); i++) {
            idle();
        }
        // Members in the order they joined: bob, then alice.
        assertEquals("[\"" + bob + "\",\"" + alice + "\"]", ChatRoutes.of(server).group(id).get("members").toString());
        assertTrue(join.isFinishing());
        // The client keeps the joined group.
        assertNotNull(com.hyphenate.chat.EMClient.getInstance().groupManager().getGroup(id)); // the joined group, kept
    }

    /** The owner of a group chat, in a unit that may clear outsiders, removes from it the members of other units. */
    @Test
    public void aGroupChatsOwnerClearsTheMembersOutsideTheUnit() throws Exception {
        // carol shares alice's unit fid 1385; bob's fid is not set here, so he is the one outside
        // the unit.
        String carol = server.addAccount("carol", "pass-c", "Carol");
        server.account("alice").fid = "1385";
        server.account("carol").fid = "1385";
        // alice owns a group with bob and carol.
        String id = bookClub(session("alice", "pass-a"), alice, bob, carol);
        sendAs("bob", "pass-b", "{\"to\":\"" + id + "\",\"chatType\":\"GroupChat\",\"type\":\"TXT\",\"msgId\":\"g9\",\"text\":\"hi all\"}");
        ListView list = openMessagesTabWithMessageFromBob();
        for (int i = 0; i < 1500 && positionOf(list, id) < 0; i++) {
            idle();
        }
        // The clicked position decides the chat.
        list.performItemClick(list.getChildAt(0), positionOf(list, id), 0);
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        chat.findViewById(R.id.tvTitle).performClick(); // the group's settings -> its management
        android.app.Activity settings = Robolectric.buildActivity(com.elnoren.mobile.chat.ui.ConversationGroupDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.tvGroupManage).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The management screen's class comes from the recorded intent.
        android.app.Activity manage = Robolectric.buildActivity((Class<android.app.Activity>) Class.forName(opened.getComponent().getClassName()), opened).setup().get();
        // Laid out so the clear option has a size.
        com.elnoren.mobile.AppStartTest.layOut(manage);
        android.view.View clear = manage.findViewById(R.id.tvClearNotInMyUnit);
        assertTrue(clear.getWidth() > 0 && clear.getHeight() > 0);
        // The clear request goes to the IM host.
        com.elnoren.mobile.AppStartTest.shareSession("http://im.elnoren.example/");
        clear.performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        JsonObject group = ChatRoutes.of(server).group(id);
        // Waits while three members remain.
        for (int i = 0; i < 1000 && group.getAsJsonArray("members").size() == 3; i++) {
            idle();
        }
        // bob is gone; alice and carol stay, in order.
        assertEquals("[\"" + alice + "\",\"" + carol + "\"]", group.get("members").toString());
    }

    /** A page's add-me call for a group chat joins the user to it on the server and opens the group's chat. */
    @Test
    public void aPageAddsAliceToAGroupChatAndOpensIt() throws Exception {
        // Bob makes the group alone.
        String id = com.google.gson.JsonParser.parseString(post(session("bob", "pass-b"),
                "http://chat.example/apis/chat/createChatGroups?groupname=Book+club", "")).getAsJsonObject()
                .getAsJsonObject("msg").get("groupid").getAsString();
        // A fresh launcher with alice logged in.
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "alice", "pass-a");
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("message").getId()); // the messages tab logs in to the IM service
        // Waits for alice's IM login.
        for (int i = 0; i < 1000 && !ChatRoutes.of(server).loggedIn(alice); i++) {
            idle();
        }
        tabs.check(tabs.findViewWithTag("home").getId());
        // The add request goes to the IM host.
        com.elnoren.mobile.AppStartTest.shareSession("http://im.elnoren.example/");
        // The page's request names the group.
        com.elnoren.mobile.webapp.WebAppJobsTest.postFromPage(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main),
                "CLIENT_IM_ADD_PERSON_TO_GROUP", "{\"groupId\":\"" + id + "\"}");
        Intent opened = null;
        // Polls for the chat screen's start.
        for (int i = 0; i < 1000 && (opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null; i++) {
            idle();
        }
        assertEquals(ChattingActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra("imGroupName"));
        // The server's members are bob, then alice.
        assertEquals("[\"" + bob + "\",\"" + alice + "\"]", ChatRoutes.of(server).group(id).get("members").toString());
    }

    /** A picture the user sent in the room, long-pressed and forwarded, opens the forward screen in picture mode with its file. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPictureForwardedFromTheRoomOpensTheForwardScreenInPictureMode() throws Exception {
        // The file the picture is written to, whose path the forward must carry.
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "board.png");
        // The picture is sent in room33, then long-pressed and forwarded.
        Intent opened = forwardRoomPicture("room33", photo);
        assertEquals(com.elnoren.mobile.forward.ForwardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2, opened.getIntExtra("forwardMode", 0));
        com.elnoren.mobile.forward.SourceData source = opened.getParcelableExtra("sourceData");
        // The forward's source holds the picture's local path.
        assertEquals(photo.getPath(), source.getPictureInfoList().get(0).getLocalPath());
        android.app.Activity forward = Robolectric.buildActivity(com.elnoren.mobile.forward.ForwardActivity.class, opened).setup().get();
        // Saved to show the forward screen in picture mode.
        com.elnoren.mobile.AppStartTest.saveScreen(forward, new java.io.File("target/i55-forward.png"));
        moreOption(forward, com.elnoren.mobile.forward.ForwardActivity.OPTION_WECHAT); // the picture to the share SDK: no WeChat app here
        idle();
        // The same error toast as in the web card tests.
        assertEquals(" 分享出错了", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** A picture (written to the file) the user sends in the room, long-pressed and forwarded: the screen it opens. */
    private Intent forwardRoomPicture(String room, java.io.File photo) throws Exception {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            // A 2 by 2 PNG made from four pixel values.
            android.graphics.Bitmap.createBitmap(new int[]{0xff3366cc, 0xffcc6633, 0xff33cc66, 0xffcccc33}, 2, 2, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The room opens before the picture is sent.
        com.elnoren.mobile.chat.ui.FolderFragment chat = openCourseRoom(room);
        chat.getView().findViewById(R.id.btn_operation).performClick(); // "+" -> picture: the album answers with it
        idle();
        // The picture option opens the album for a result.
        tapAttachOption(chat.getView(), R.string.attach_picture);
        org.robolectric.shadows.ShadowActivity.IntentForResult album = shadowOf(chat.getActivity()).getNextStartedActivityForResult();
        // An ImageItem with the path, returned as the album's selectedBmp result.
        com.gartetor.common.ImageItem picked = new com.gartetor.common.ImageItem();
        picked.setImagePath(photo.getPath());
        // The album is answered directly.
        shadowOf(chat.getActivity()).receiveResult(album.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("selectedBmp", new java.util.ArrayList<>(java.util.Collections.singletonList(picked))));
        android.view.View picture = null;
        // Waits for the sent picture's row.
        for (int i = 0; i < 1000 && (picture = viewWithClass(chat.getView(), com.elnoren.mobile.chat.widget.ImageMessageView.class)) == null; i++) {
            idle();
        }
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the album
        // The long press opens the picture's menu.
        picture.performLongClick();
        viewWithText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                RuntimeEnvironment.getApplication().getString(R.string.grouplist_forward)).performClick();
        Intent opened = null;
        // Polls for the forward screen's start.
        for (int i = 0; i < 1000 && (opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null; i++) {
            idle();
        }
        return opened;
    }

    /** In the chat with Bob, the user's own line is drawn from the right and carries no name; Bob's line carries his. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theUsersOwnLineInTheChatWithBobCarriesNoName() throws Exception {
        // Bob writes first; alice's chat with him is opened.
        ChattingActivity chat = openChatWithBob();
        ((ChatFooterFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fl_footer)).inputEditText.setText("my line");
        // Laid out so the send key is placed.
        com.elnoren.mobile.AppStartTest.layOut(chat);
        chat.findViewById(R.id.chatting_send_btn).performClick();
        // Waits until Bob has the line.
        waitFor(bob, 1);
        android.view.View mine = null;
        // layOut runs again on each pass so the new row gets its child views.
        for (int i = 0; i < 1000 && (mine = viewWithText(com.elnoren.mobile.AppStartTest.layOut(chat), "my line")) == null; i++) {
            idle();
        }
        com.elnoren.mobile.AppStartTest.saveScreen(chat, new java.io.File("target/i55-chat.png"));
        // Bob's line from the helper's message.
        android.view.View theirs = viewWithText(chat.getWindow().getDecorView(), "hello alice");
        // Walks up to the outgoing row.
        while (mine.getId() != R.id.view_item_to) {
            mine = (android.view.View) mine.getParent();
        }
        // Walks up to the incoming row.
        while (theirs.getId() != R.id.view_item_from) {
            theirs = (android.view.View) theirs.getParent();
        }
        // The name shown on Bob's row.
        String name = ((android.widget.TextView) theirs.findViewById(R.id.tv_user_name)).getText().toString();
        // Bob's row carries the name and alice's does not.
        assertNotNull(viewWithText(theirs, name));
        assertNull(viewWithText(mine, name));
        assertTrue(mine.findViewById(R.id.iv_icon_avatar).getLeft() > mine.getWidth() / 2); // the user's side, from the right
    }

    /** Bob's line, sent while Alice's chat with him is open, is drawn in it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aLineBobSendsWhileTheChatWithHimIsOpenIsDrawnInIt() throws Exception {
        // Bob's line is sent while the chat is open.
        ChattingActivity chat = openChatWithBob();
        sendAs("bob", "pass-b", "{\"to\":\"" + alice + "\",\"chatType\":\"Chat\",\"type\":\"TXT\",\"msgId\":\"m59\",\"text\":\"Great, bring the map\"}");
        android.view.View line = null;
        // Waits until the line is drawn.
        for (int i = 0; i < 1000 && (line = viewWithText(com.elnoren.mobile.AppStartTest.layOut(chat), "Great, bring the map")) == null; i++) {
            idle();
        }
        com.elnoren.mobile.AppStartTest.saveScreen(chat, new java.io.File("target/i59-chat.png"));
        // The line is in the chat.
        assertNotNull(line);
    }

    /** In a group chat Bob's line is headed by his name (he is no contact of Alice's: the app loads him by his uid). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aLineInAGroupChatIsHeadedByItsSendersName() throws Exception {
        // alice owns a group with bob.
        String id = bookClub(session("alice", "pass-a"), alice, bob);
        sendAs("bob", "pass-b", "{\"to\":\"" + id + "\",\"chatType\":\"GroupChat\",\"type\":\"TXT\",\"msgId\":\"g59\",\"text\":\"rope at nine\"}");
        // The group chat opens with the contacts session shared.
        ChattingActivity chat = openGroupChat(id);
        String name = null;
        // Polls until the row's heading reads Bob.
        for (int i = 0; i < 1000 && !"Bob".equals(name); i++) {
            idle();
            name = nameHeading(chat, "rope at nine");
        }
        com.elnoren.mobile.AppStartTest.saveScreen(chat, new java.io.File("target/i59-group.png"));
        // The heading is Bob's name.
        assertEquals("Bob", name);
    }

    /**
     * Bob is no contact of Alice's and wrote first: her chat with him, opened while the app knows him by his uid alone,
     * heads his line by his name once it has loaded him.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aNewPersonsLineInTheChatWithHimIsHeadedByHisName() throws Exception {
        ListView list = openMessagesTabWithMessageFromBob(); // the contacts host not reached: the list could not load him
        // The contacts session is copied only now, after the list has tried.
        com.elnoren.mobile.AppStartTest.shareSession("http://contacts.elnoren.example/");
        // The clicked position decides the chat.
        list.performItemClick(list.getChildAt(0), positionOf(list, bob), 0);
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        String name = null;
        // Polls until the heading reads Bob.
        for (int i = 0; i < 1000 && !"Bob".equals(name); i++) {
            idle();
            name = nameHeading(chat, "hello alice");
        }
        com.elnoren.mobile.AppStartTest.saveScreen(chat, new java.io.File("target/i66-chat.png"));
        assertEquals("Bob", name);
    }

    /** The name heading the row of the line received in the chat, once the row is drawn. */
    private static String nameHeading(ChattingActivity chat, String line) {
        // null until the line's row is drawn; the walk goes up to the incoming row.
        android.view.View row = viewWithText(com.elnoren.mobile.AppStartTest.layOut(chat), line);
        while (row != null && row.getId() != R.id.view_item_from) {
            row = (android.view.View) row.getParent();
        }
        return row == null ? null : ((android.widget.TextView) row.findViewById(R.id.tv_user_name)).getText().toString();
    }

    /** A card of Bob's live under way, sent to Alice: tapped in her chat with him, it opens the live. */
    @Test
    public void aLiveCardTappedInTheChatWithBobOpensTheLive() throws Exception {
        // Status 1 for the stream at the server.
        LiveRoutes.setLiveStatus(server, "stream-59", 1);
        // A live card sent to alice.
        sendAs("bob", "pass-b", "{\"to\":\"" + alice + "\",\"chatType\":\"Chat\",\"type\":\"TXT\",\"msgId\":\"l59\",\"text\":\"[live]\","
                + "\"attributes\":{\"attachment\":{\"attachmentType\":15,\"att_chat_course\":{\"type\":4,\"title\":\"Fjord at Dawn\","
                + "\"description\":{\"streamName\":\"stream-59\"}}}}}");
        // The chat opens with the card.
        ChattingActivity chat = openChatWithBob();
        Intent opened = null;
        for (int i = 0; i < 1000 && opened == null; i++) { // tapped again until the card knows the live's state
            idle();
            // The card view is tapped on each pass until a start is recorded.
            viewWithClass(com.elnoren.mobile.AppStartTest.layOut(chat), com.elnoren.mobile.chat.widget.AttachmentViewLive.class).performClick();
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(com.elnoren.mobile.live.LaunchLiveActivity.class.getName(), opened.getComponent().getClassName());
        // The live opens with the card's stream name.
        assertEquals("stream-59", ((com.elnoren.mobile.live.LiveParams) opened.getParcelableExtra("liveParams")).getStreamName());
    }

    /** A picture the user sent in the room, forwarded and sent to a group chat of hers (the send confirm reads how many
     * pictures go), arrives there as a picture, which her picture row in the group chat draws. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aRoomPictureSentOnToAGroupChatArrivesThere() throws Exception {
        // Bob's group with alice.
        String group = bookClub(session("bob", "pass-b"), bob, alice);
        Intent opened = forwardRoomPicture("room59", new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "map.png"));
        // sendToChat picks "Book club" and confirms the send.
        android.app.Activity share = sendToChat(Robolectric.buildActivity(com.elnoren.mobile.forward.ForwardActivity.class, opened).setup().get(), "Book club");
        com.elnoren.mobile.AppStartTest.saveScreen(share, new java.io.File("target/i66-share.png"));
        // The confirm's line for one picture.
        assertNotNull(viewWithText(share.getWindow().getDecorView(), "Share picture count: 1"));
        JsonObject sent = null;
        for (int i = 0; i < 1000 && sent == null; i++) {
            idle();
            for (JsonObject waiting : ChatRoutes.of(server).waitingFor(bob)) {
                // The message sent to the group is found among Bob's waiting messages.
                sent = group.equals(waiting.get("to").getAsString()) ? waiting : sent;
            }
        }
        assertEquals("IMAGE", sent.get("type").getAsString());
        // The file name of the picture written.
        assertEquals("map.png", sent.get("fileName").getAsString());
        // alice opens the group chat.
        ChattingActivity chat = openGroupChat(group);
        com.elnoren.mobile.chat.widget.ImageMessageView row = null;
        // Waits until the row's ImageView has a drawable.
        for (int i = 0; i < 1000 && (row == null || row.imageView.getDrawable() == null); i++) {
            idle();
            row = (com.elnoren.mobile.chat.widget.ImageMessageView) viewWithClass(com.elnoren.mobile.AppStartTest.layOut(chat),
                    com.elnoren.mobile.chat.widget.ImageMessageView.class);
        }
        com.elnoren.mobile.AppStartTest.saveScreen(chat, new java.io.File("target/i66-picture.png"));
        // The picture is drawn with a size.
        assertTrue(row.imageView.getDrawable() != null && row.imageView.getDrawable().getIntrinsicWidth() > 0 && row.imageView.getHeight() > 0);
    }

    /**
     * A group chat's settings add members: in the picker, the user's unit -> its department -> two people ticked and
     * done; back on the picker, its confirm key adds them to the group chat.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp-mdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void twoPeopleTickedInTheGroupSettingsPickerJoinTheGroupChat() throws Exception {
        String carol = server.addAccount("carol", "pass-c", "Carol");
        String dave = server.addAccount("dave", "pass-d", "Dave");
        // alice, carol and dave in unit 1385 with one school name, the text the picker shows for
        // the unit.
        for (String name : new String[]{"alice", "carol", "dave"}) {
            server.account(name).fid = "1385";
            server.account(name).schoolname = "Harbour School";
        }
        // A department Rowers in the unit, with carol and dave in it.
        ContactsRoutes.of(server).addUnitDept("1385", "Rowers", carol, dave);
        // alice owns a group with bob.
        String id = bookClub(session("alice", "pass-a"), alice, bob);
        sendAs("bob", "pass-b", "{\"to\":\"" + id + "\",\"chatType\":\"GroupChat\",\"type\":\"TXT\",\"msgId\":\"g12\",\"text\":\"hi all\"}");
        ChattingActivity chat = openGroupChat(id);
        chat.findViewById(R.id.tvTitle).performClick(); // the group's settings -> add members
        android.app.Activity settings = Robolectric.buildActivity(com.elnoren.mobile.chat.ui.ConversationGroupDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Sessions for the IM host, which takes the additions.
        com.elnoren.mobile.AppStartTest.shareSession("http://im.elnoren.example/");
        settings.findViewById(R.id.rlAddMember).performClick(); // the picker syncs the address book: its units show once synced
        org.robolectric.android.controller.ActivityController<com.elnoren.study.contacts.ui.SelPersonActivity> picker = Robolectric
                .buildActivity(com.elnoren.study.contacts.ui.SelPersonActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent).setup();
        // Waits until the picker shows the unit.
        for (int i = 0; i < 1000 && viewWithText(com.elnoren.mobile.AppStartTest.layOut(picker.get()), "Harbour School") == null; i++) {
            idle();
        }
        // Lets the address book's loads finish.
        com.elnoren.mobile.AppStartTest.awaitLoads();
        com.elnoren.mobile.AppStartTest.saveScreen(picker.get(), new java.io.File("target/i55-picker.png"));
        org.robolectric.util.ReflectionHelpers.setStaticField(com.elnoren.util.ClickUtils.class, "lastClickTime", 0L); // a user's taps are slower
        ((android.view.View) viewWithText(picker.get().getWindow().getDecorView(), "Harbour School").getParent().getParent()).performClick();
        // The unit opens for a result.
        org.robolectric.shadows.ShadowActivity.IntentForResult toUnit = shadowOf(picker.get()).getNextStartedActivityForResult();
        // The picker is paused while the unit and department screens are in front, and resumed
        // once their results come back.
        picker.pause();
        android.app.Activity unit = Robolectric.buildActivity(com.elnoren.library.app.FragmentContainerActivity.class, toUnit.intent).setup().get();
        // The unit's departments are in listView.
        ListView rows = (ListView) unit.findViewById(R.id.listView);
        int at = -1;
        // Polls until the Rowers row is built.
        for (int i = 0; i < 1000 && at < 0; i++) {
            idle();
            for (int j = 0; j < rows.getAdapter().getCount(); j++) {
                at = viewWithText(rows.getAdapter().getView(j, null, rows), "Rowers") != null ? j : at;
            }
        }
        org.robolectric.util.ReflectionHelpers.setStaticField(com.elnoren.util.ClickUtils.class, "lastClickTime", 0L);
        // Opening the department.
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, 0);
        // The department opens for a result.
        org.robolectric.shadows.ShadowActivity.IntentForResult toDept = shadowOf(unit).getNextStartedActivityForResult();
        android.app.Activity dept = Robolectric.buildActivity(com.elnoren.library.app.FragmentContainerActivity.class, toDept.intent).setup().get();
        ListView people = (ListView) dept.findViewById(R.id.listView);
        // Waits until Dave shows.
        for (int i = 0; i < 1000 && viewWithText(com.elnoren.mobile.AppStartTest.layOut(dept), "Dave") == null; i++) {
            idle();
        }
        for (int j = 0; j < people.getAdapter().getCount(); j++) { // Carol's and Dave's rows, ticked
            android.view.View row = people.getAdapter().getView(j, null, people);
            // Only person rows are ticked.
            if (row instanceof com.elnoren.study.contacts.widget.PersonItemView) {
                people.performItemClick(row, j, 0);
            }
        }
        com.elnoren.mobile.AppStartTest.saveScreen(dept, new java.io.File("target/i55-ticked.png"));
        org.robolectric.util.ReflectionHelpers.setStaticField(com.elnoren.util.ClickUtils.class, "lastClickTime", 0L);
        dept.findViewById(R.id.btnRight).performClick(); // done: the pages hand the people back to the picker
        // Results go back by hand, department to unit, then unit to picker.
        shadowOf(unit).receiveResult(toDept.intent, shadowOf(dept).getResultCode(), shadowOf(dept).getResultIntent());
        shadowOf(picker.get()).receiveResult(toUnit.intent, shadowOf(unit).getResultCode(), shadowOf(unit).getResultIntent());
        // Resumed after the results.
        picker.resume();
        android.view.View confirm = picker.get().findViewById(R.id.btnRight);
        com.elnoren.mobile.AppStartTest.layOut(picker.get());
        com.elnoren.mobile.AppStartTest.saveScreen(picker.get(), new java.io.File("target/i55-picker2.png"));
        assertTrue(com.elnoren.mobile.AppStartTest.onScreen(confirm) && confirm.isClickable()); // the confirm key, live once people are ticked
        // The confirm adds the people.
        confirm.performClick();
        com.google.gson.JsonArray members = ChatRoutes.of(server).group(id).getAsJsonArray("members");
        // Waits for four members (alice, bob, carol and dave) and the picker closing.
        for (int i = 0; i < 1000 && (members.size() < 4 || !picker.get().isFinishing()); i++) {
            idle();
        }
        // carol and dave are members.
        assertTrue(members.contains(new com.google.gson.JsonPrimitive(carol)) && members.contains(new com.google.gson.JsonPrimitive(dave)));
        assertTrue(picker.get().isFinishing());
        // The address book's tables outlive a test (their helpers are singletons): the unit leaves, as on a fresh install.
        com.elnoren.study.contacts.dao.MultipleUnitsDao.getInstance(dept).deleteAll();
        // The unit's people go with its fid.
        com.elnoren.study.contacts.dao.ContactPersonInfoDao.getInstance(dept).deleteByFid("1385");
        // The departments as well.
        com.elnoren.study.contacts.dao.DepartmentDao.getInstance(dept).deleteAll();
    }
}
