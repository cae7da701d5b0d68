/*
 * Drives the contacts features end to end against an AppServer started before each test, with the
 * account mate1 always added. A test seeds accounts, people, follows, teams, groups and petal
 * stages through the server's route helpers, starts the launcher, logs in, and copies the session
 * cookie to the contacts hosts with shareSession. It then reaches the screen a user would: through
 * the messages tab's contacts entry (openContacts), the contacts home's rows (openHomeRow), a
 * popup menu, or by calling a fragment's click handler directly. Results are read from the
 * server's records, the app's local tables and the views shown. Waiting is done with settle rounds
 * inside polling loops capped at a few hundred rounds; tests that fill the app's tables or chat
 * store clear them at the end.
 */
package com.elnoren.study.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.elnoren.library.app.FragmentContainerActivity;
import com.elnoren.mobile.R;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.study.contacts.dao.DepartmentDao;
import com.elnoren.study.contacts.ui.AllPersonSearchActivity;
import com.elnoren.study.contacts.ui.BuildNewDeptActivity;
import com.elnoren.study.contacts.ui.ContactsListFragment;
import com.elnoren.study.contacts.ui.ContactsPersonActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.contacts.ui.ModifyPersonGroupActivity;
import com.elnoren.study.contacts.ui.MyFriendsFragment;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.ui.PersonGroupListFragment;
import com.elnoren.study.contacts.ui.ContactSelectFragment;
import com.elnoren.study.contacts.ui.MyFriendsFragment2;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.study.contacts.ui.GroupSortFragment;
import com.elnoren.study.contacts.ui.MovePersonToPersonGroupActivity;
import com.elnoren.study.contacts.ui.SystemContactsActivity;
import com.elnoren.study.contacts.ui.SystemContactsFragment;
import com.elnoren.study.contacts.ui.ContactsFragment;
import com.elnoren.study.contacts.ui.ContactsFragment2;
import com.elnoren.study.contacts.ui.TeamDeptFragment;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.TeamQrCodeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.AppServer;
import server.ContactsRoutes;
import server.GroupRoutes;
import server.NoteRoutes;
import server.ResourceRoutes;

@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    /**
     * Replaced before each test and stopped after it.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        // Most tests log in as mate1, so it exists before every test.
        server.addAccount("mate1", "pass-1", "Mate One");
    }

    /** The launcher's tab bar of a test that showed the messages tab (whose list goes on listening while shown). */
    static RadioGroup messagesShown;

    @After
    public void tearDown() throws Exception {
        if (messagesShown != null) { // leaving the tab detaches its list, which then stops listening
            // Switching to the home tab detaches the messages list, which stops it listening.
            messagesShown.check(messagesShown.findViewWithTag("home").getId());
            // One round lets the tab switch be processed before the server is stopped.
            settle(1);
            // Cleared so the next test does not act on this test's launcher.
            messagesShown = null;
        }
        // Stopped after the tab is switched, so the messages list is no longer working against it.
        server.stop();
    }

    /**
     * The login's session cookie for the contacts hosts too: the server sets it for its whole domain, which
     * Robolectric's CookieManager does not honour (it keeps each cookie for the host that set it).
     */
    static void shareSession() {
        // Each host the contacts screens call gets a copy of the session cookie.
        for (String host : new String[]{"http://contacts.elnoren.example/", "http://learn.example/",
                "http://im.elnoren.example/"}) {
            com.elnoren.mobile.AppStartTest.shareSession(host);
        }
    }

    /**
     * Each round sleeps 10 ms so background threads can progress, then runs everything queued on
     * the main looper; 50 rounds take about half a second plus the time of the queued work.
     */
    static void settle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the messages tab's contacts entry: FragmentContainerActivity with ContactsFragment2 (TeamDeptFragment). */
    static FragmentActivity openContacts(FragmentActivity main) throws Exception {
        // Kept in messagesShown so tearDown switches the tab back to home.
        RadioGroup tabs = messagesShown = (RadioGroup) main.findViewById(R.id.main_tab_bar);
        tabs.check(tabs.findViewWithTag("message").getId());
        // Five rounds let the messages fragment attach and build its list.
        settle(5);
        // The messages fragment is found by its tag and its list by id.
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("message").getView()
                .findViewById(R.id.lvMessage);
        // Of the list's headers, the one with a tv_content view is the contacts entry and is
        // clicked.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            android.view.View header = list.getAdapter().getView(i, null, list);
            if (header.findViewById(R.id.tv_content) != null) {
                header.performClick();
            }
        }
        // The contacts entry must start the fragment container showing ContactsFragment2.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ContactsFragment2.class.getName(), opened.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));
        FragmentActivity contacts = Robolectric.buildActivity(FragmentContainerActivity.class, opened).setup().get();
        // Fifty rounds give the contacts screen time for its first loads from the server.
        settle(50);
        return contacts;
    }

    @Test
    public void departmentCreatedAndRenamedFromTheContactsOfTheMessagesTab() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "mate1", "pass-1");
        shareSession();
        FragmentActivity contacts = openContacts(main);

        // The container's only fragment hosts the departments list in its child fragment manager,
        // in fl_main.
        TeamDeptFragment depts = (TeamDeptFragment) contacts.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(com.elnoren.study.contacts.R.id.fl_main);
        ListView deptList = (ListView) depts.getView().findViewById(com.elnoren.study.contacts.R.id.listView);
        // The create footer is the adapter's last row.
        deptList.getAdapter().getView(deptList.getAdapter().getCount() - 1, null, deptList).performClick(); // the create footer
        // saveName first checks that the started Intent targets BuildNewDeptActivity.
        saveName(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), BuildNewDeptActivity.class,
                "Lab Team");
        // The server's record of the new department; level 1 is what a department made from this
        // screen gets.
        ContactsRoutes.Dept made = ContactsRoutes.of(server).depts.get(0);
        assertEquals("Lab Team", made.name);
        assertEquals(1, made.level);

        // Back on the contacts screen, the list reloads from the server into the department table.
        contacts = openContacts(main);
        ContactsDepartmentInfo listed = null;
        // Polls the department table until the synced record for the id appears, up to 300 rounds.
        for (int i = 0; i < 300 && listed == null; i++) {
            settle(1);
            listed = DepartmentDao.getInstance(contacts).findById(made.id);
        }
        assertEquals("Lab Team", listed.getName());

        // Renamed: the department's click opens the edit screen on it.
        depts = (TeamDeptFragment) contacts.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentById(com.elnoren.study.contacts.R.id.fl_main);
        // The department row's click handler is called directly with the loaded record.
        depts.onDeptClick(listed);
        saveName(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), BuildNewDeptActivity.class,
                "Lab Crew");
        // made is the server's own record, so the rename shows up on the same object.
        assertEquals("Lab Crew", made.name);

        // Invited by QR: the team's page, its menu's invite code item; the dialog shows the code the server made.
        deptList = (ListView) depts.getView().findViewById(com.elnoren.study.contacts.R.id.listView);
        // -1 if the row is not in the list, and getView would then fail.
        int at = deptRow(deptList, made.id);
        // The click opens the team's page as a new fragment container.
        deptList.performItemClick(deptList.getAdapter().getView(at, null, deptList), at, 0);
        FragmentActivity team = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Twenty rounds let the team page load before its menu is opened.
        settle(20);
        // The right button of the title bar opens a popup menu.
        team.findViewById(com.elnoren.study.contacts.R.id.btnRight).performClick();
        // The menu is read from the latest popup window Robolectric recorded.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.elnoren.study.contacts.R.id.lv_menu);
        for (int j = 0; j < menu.getAdapter().getCount(); j++) {
            // The item is matched by its title string, so its position in the menu does not
            // matter.
            if (team.getString(com.elnoren.study.contacts.R.string.inviteCode_title).equals(menu.getAdapter().getItem(j))) {
                menu.performItemClick(null, j, 0);
            }
        }
        // The invite code comes from the server first; the loop waits until the latest dialog is
        // the QR dialog.
        for (int i = 0; i < 300 && !(ShadowDialog.getLatestDialog() instanceof TeamQrCodeDialog); i++) {
            settle(1);
        }
        android.widget.TextView code = ShadowDialog.getLatestDialog().findViewById(com.elnoren.study.contacts.R.id.tvInvitCode);
        // The server's code is six characters long, and the dialog must show that same code.
        assertEquals(6, made.incode.length());
        assertEquals(made.incode, code.getText().toString());

        // Deleted: the row's delete action, confirmed; the server and the department table drop it.
        DeptItemView row = findFirst(deptList.getAdapter().getView(deptRow(deptList, made.id), null, deptList), DeptItemView.class);
        // The delete action asks for confirmation first; the confirm dialog's positive button is
        // pressed next.
        row.deleteButton.performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // Waits until the department table no longer holds the deleted id.
        for (int i = 0; i < 300 && DepartmentDao.getInstance(contacts).findById(made.id) != null; i++) {
            settle(1);
        }
        // The server's list held only this department, so it must be empty now.
        assertTrue(ContactsRoutes.of(server).depts.isEmpty());
        assertEquals(null, DepartmentDao.getInstance(contacts).findById(made.id));
    }

    /** The list position of the department's row. */
    static int deptRow(ListView list, String deptId) {
        for (int j = 0; j < list.getAdapter().getCount(); j++) {
            DeptItemView view = findFirst(list.getAdapter().getView(j, null, list), DeptItemView.class);
            if (view != null && view.getDepartmentInfo() != null && deptId.equals(view.getDepartmentInfo().getId())) {
                return j;
            }
        }
        return -1;
    }

    /** Searched: the contacts page's search bar finds the server's people whose name holds the keyword. */
    @Test
    public void contactsSearchFindsPeopleByName() throws Exception {
        // addAccount returns the new account's uid, which the search hits are compared with.
        String wanted = server.addAccount("mate12", "pass-12", "Mate Twelve");
        // The person record makes the account findable in the contacts search.
        ContactsRoutes.of(server).addPerson(wanted, "Mate Twelve");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "mate1", "pass-1");
        shareSession();
        FragmentActivity contacts = openContacts(main);
        // The first listView in the contacts screen is the departments list, whose row 0 is the
        // search bar.
        ListView deptList = (ListView) contacts.findViewById(com.elnoren.study.contacts.R.id.listView);
        deptList.getAdapter().getView(0, null, deptList).performClick(); // the search bar
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AllPersonSearchActivity.class.getName(), opened.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(AllPersonSearchActivity.class, opened).setup().get();
        settle(20); // its first (blank) search answered
        // Setting the text starts the search with no submit step; a blank search was already
        // answered.
        findFirst(search.getWindow().getDecorView(), EditText.class).setText("twelve");
        ListView results = (ListView) search.findViewById(com.elnoren.study.contacts.R.id.listView);
        java.util.List<String> hits = new java.util.ArrayList<>();
        // Each round collects the uids of every ContactPersonInfo item; the loop ends once any hit
        // is there.
        for (int i = 0; i < 300 && hits.isEmpty(); i++) {
            settle(1);
            for (int j = 0; j < results.getAdapter().getCount(); j++) {
                if (results.getAdapter().getItem(j) instanceof ContactPersonInfo) {
                    hits.add(((ContactPersonInfo) results.getAdapter().getItem(j)).getUid());
                }
            }
        }
        // Comparing the list's string form checks there is exactly one hit and that it is the new
        // account, not mate1.
        assertEquals("[" + wanted + "]", hits.toString());
    }

    /** Opens the contacts home (ContactsPersonActivity, as the home page's "tongxunlu" app does through ResourceOpener) and clicks its row. */
    static Intent openHomeRow(FragmentActivity main, int rowText) throws Exception {
        // Built directly with a plain Intent, as the home page's app entry opens it.
        FragmentActivity home = Robolectric.buildActivity(ContactsPersonActivity.class,
                new Intent(main, ContactsPersonActivity.class)).setup().get();
        // Twenty rounds let the contacts home build its header rows.
        settle(20);
        ListView rows = (ListView) home.findViewById(com.elnoren.study.contacts.R.id.listView);
        // Only the headers' direct children are searched, and each DeptItemView whose name equals
        // the string resource is clicked.
        for (int i = 0; i < rows.getHeaderViewsCount(); i++) {
            View header = rows.getAdapter().getView(i, null, rows);
            for (int j = 0; header instanceof ViewGroup && j < ((ViewGroup) header).getChildCount(); j++) {
                View row = ((ViewGroup) header).getChildAt(j);
                if (row instanceof DeptItemView && home.getString(rowText).equals(((DeptItemView) row).nameText.getText().toString())) {
                    row.performClick();
                }
            }
        }
        // The Intent the clicked row started; null if no row matched and nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The follow list ("my attention" row): the people the user follows, as the server has them, with flower scores. */
    @Test
    public void followListShowsWhomTheUserFollows() throws Exception {
        // addAccount returns each account's uid, used for the server calls below.
        String me = server.addAccount("mate2", "pass-2", "Mate Two");
        String other = server.addAccount("mate3", "pass-3", "Mate Three");
        ContactsRoutes.of(server).addPerson(me, "Mate Two");
        ContactsRoutes.of(server).addPerson(other, "Mate Three");
        // me follows other, so other is the one person in me's follow list.
        ContactsRoutes.of(server).follow(me, other);
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "mate2", "pass-2");
        shareSession();

        Intent opened = openHomeRow(main, com.elnoren.study.contacts.R.string.pcenter_message_my_attention);
        // The attention row opens the fragment container with MyFriendsFragment.
        assertEquals(MyFriendsFragment.class.getName(), opened.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));
        FragmentActivity list = Robolectric.buildActivity(FragmentContainerActivity.class, opened).setup().get();
        ContactsPersonList people = (ContactsPersonList) list.findViewById(com.elnoren.study.contacts.R.id.lv_myfriends);
        // Waits up to 300 rounds for the list's people to load.
        for (int i = 0; i < 300 && people.getList_person().isEmpty(); i++) {
            settle(1);
        }
        assertEquals(1, people.getList_person().size());
        assertEquals(other, people.getList_person().get(0).getUid());
        assertEquals("Mate Three", people.getList_person().get(0).getName());
        // The flower score loads after the list itself, so it is polled for separately.
        for (int i = 0; i < 300 && people.getList_person().get(0).getUserFlowerData() == null; i++) {
            settle(1);
        }
        assertEquals(1, people.getList_person().get(0).getUserFlowerData().getFolowCount()); // his flower score: one follower
    }

    /**
     * A follower is followed back: the "attention me" row (ContactsListFragment) lists who follows the user, and the
     * row's follow action validates the friend through ValidateFriendActivity's confirm dialog.
     */
    @Test
    public void followerIsFollowedBackThroughValidateFriend() throws Exception {
        String me = server.addAccount("mate4", "pass-4", "Mate Four");
        String fan = server.addAccount("mate5", "pass-5", "Mate Five");
        ContactsRoutes.of(server).addPerson(me, "Mate Four");
        ContactsRoutes.of(server).addPerson(fan, "Mate Five");
        // fan follows me, so fan is listed among me's followers.
        ContactsRoutes.of(server).follow(fan, me);
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "mate4", "pass-4");
        shareSession();

        Intent opened = openHomeRow(main, com.elnoren.study.contacts.R.string.pcenter_message_attention_my);
        // The followers row opens the fragment container with ContactsListFragment.
        assertEquals(ContactsListFragment.class.getName(), opened.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));
        FragmentActivity list = Robolectric.buildActivity(FragmentContainerActivity.class, opened).setup().get();
        ContactsPersonList people = (ContactsPersonList) list.findViewById(com.elnoren.study.contacts.R.id.lv_myfriends);
        for (int i = 0; i < 300 && people.getList_person().isEmpty(); i++) {
            settle(1);
        }
        // fan is the only follower, so he is the first person listed.
        ContactPersonInfo follower = people.getList_person().get(0);
        assertEquals(fan, follower.getUid());

        ((ContactsListFragment) list.getSupportFragmentManager().getFragments().get(0))
                .onPersonFriendAction(follower, false); // the row's follow button
        // The follow action starts ValidateFriendActivity instead of following at once.
        Intent validate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() shows the confirm dialog that the next line accepts.
        Activity confirm = Robolectric.buildActivity(ValidateFriendActivity.class, validate).setup().get();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // The screen finishes once the server accepted the follow.
        for (int i = 0; i < 300 && !confirm.isFinishing(); i++) {
            settle(1);
        }
        // RESULT_OK tells the list screen the follow went through.
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // me now follows fan, on the server.
        assertTrue(ContactsRoutes.of(server).follows(me, fan));
    }

    /** Turned (recreated) while the follow waits for its confirmation: the turned screen asks again, and its OK follows. */
    @Test
    public void aFollowBackConfirmedAfterTheScreenTurned() throws Exception {
        String me = server.addAccount("mate13", "pass-13", "Mate Thirteen");
        String fan = server.addAccount("mate14", "pass-14", "Mate Fourteen");
        ContactsRoutes.of(server).addPerson(me, "Mate Thirteen");
        ContactsRoutes.of(server).addPerson(fan, "Mate Fourteen");
        ContactsRoutes.of(server).follow(fan, me);
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "mate13", "pass-13");
        shareSession();
        FragmentActivity list = Robolectric.buildActivity(FragmentContainerActivity.class,
                openHomeRow(main, com.elnoren.study.contacts.R.string.pcenter_message_attention_my)).setup().get();
        ContactsPersonList people = (ContactsPersonList) list.findViewById(com.elnoren.study.contacts.R.id.lv_myfriends);
        for (int i = 0; i < 300 && people.getList_person().isEmpty(); i++) {
            settle(1);
        }
        ((ContactsListFragment) list.getSupportFragmentManager().getFragments().get(0))
                .onPersonFriendAction(people.getList_person().get(0), false); // the row's follow button
        // The controller is kept so the screen can be recreated.
        org.robolectric.android.controller.ActivityController<ValidateFriendActivity> confirm = Robolectric.buildActivity(
                ValidateFriendActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        confirm.recreate(); // turned with the confirm dialog up
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // After recreate, get() returns the new activity, which is the one that must finish.
        for (int i = 0; i < 300 && !confirm.get().isFinishing(); i++) {
            settle(1);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(confirm.get()).getResultCode());
        // The follow reaches the server even though the dialog that was confirmed belongs to the
        // recreated screen.
        assertTrue(ContactsRoutes.of(server).follows(me, fan));
    }

    /** Refused: a group name the user already has; the edit screen stays open and the server keeps one group. */
    @Test
    public void takenGroupNameIsRefused() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "mate1", "pass-1");
        shareSession();
        // The first save of the name succeeds and closes its screen.
        saveName(new Intent(main, ModifyPersonGroupActivity.class), ModifyPersonGroupActivity.class, "Chess");
        Activity again = Robolectric.buildActivity(ModifyPersonGroupActivity.class,
                new Intent(main, ModifyPersonGroupActivity.class)).setup().get();
        // The same name typed into a second screen.
        findFirst(again.getWindow().getDecorView(), EditText.class).setText("Chess");
        findFirst(again.getWindow().getDecorView(), Button.class).performClick();
        // There is no finish to wait for, so a fixed 100 rounds give the server's answer time to
        // arrive.
        settle(100); // the answer arrives; a refusal keeps the screen open
        assertTrue(!again.isFinishing());
        // Only the first group exists on the server.
        assertEquals(1, ContactsRoutes.of(server).groups.size());
    }

    /** Types a name into a one-field edit screen, saves, and waits for it to close. */
    static void saveName(Intent intent, Class<? extends Activity> screen, String name) throws Exception {
        // Checked first, so a wrong screen fails here and not on a missing field.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity edit = Robolectric.buildActivity(screen, intent).setup().get();
        // The first EditText and the first Button in the view tree are taken as the name field and
        // the save button.
        findFirst(edit.getWindow().getDecorView(), EditText.class).setText(name);
        findFirst(edit.getWindow().getDecorView(), Button.class).performClick();
        // Waits up to 300 rounds for the screen to finish once the server accepted the name.
        for (int i = 0; i < 300 && !edit.isFinishing(); i++) {
            settle(1);
        }
        // A screen still open after the wait means the save was refused or never answered.
        assertTrue(edit.isFinishing());
    }

    /**
     * Person groups: created, listed, renamed and deleted. From the contacts home (ContactsPersonActivity, as the
     * home page's "tongxunlu" app opens it through ResourceOpener) the "my person groups" row.
     */
    @Test
    public void personGroupsAreCreatedRenamedAndDeleted() throws Exception {
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "mate1", "pass-1");
        shareSession();
        Intent listIntent = openHomeRow(main, com.elnoren.study.contacts.R.string.pcenter_message_my_Persongroup);
        // The person groups row opens the fragment container with PersonGroupListFragment.
        assertEquals(PersonGroupListFragment.class.getName(), listIntent.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));
        FragmentActivity list = Robolectric.buildActivity(FragmentContainerActivity.class, listIntent).setup().get();
        // Thirty rounds let the list's first load finish before its create button is used.
        settle(30);

        // The title bar's right button opens the group edit screen.
        list.findViewById(com.elnoren.study.contacts.R.id.btnRight).performClick();
        saveName(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), ModifyPersonGroupActivity.class,
                "Reading Club");
        // The server's own record, which the rename below changes in place.
        ContactsRoutes.Group made = ContactsRoutes.of(server).groups.get(0);
        assertEquals("Reading Club", made.name);

        // Opened again, the list loads the group from the server.
        list = Robolectric.buildActivity(FragmentContainerActivity.class, listIntent).setup().get();
        // The new container's only fragment is the group list.
        PersonGroupListFragment groups = (PersonGroupListFragment) list.getSupportFragmentManager().getFragments().get(0);
        ListView groupRows = (ListView) groups.getView().findViewById(com.elnoren.study.contacts.R.id.listView);
        PersonGroup shown = null;
        // Each round takes the last PersonGroup item in the list; the loop ends once there is one.
        for (int i = 0; i < 300 && shown == null; i++) {
            settle(1);
            for (int j = 0; j < groupRows.getAdapter().getCount(); j++) {
                if (groupRows.getAdapter().getItem(j) instanceof PersonGroup) {
                    shown = (PersonGroup) groupRows.getAdapter().getItem(j);
                }
            }
        }
        // The listed group is the one the server made.
        assertEquals(made.id, shown.getId());

        groups.onGroupEditClick(shown); // the row's swipe "edit" action
        saveName(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), ModifyPersonGroupActivity.class,
                "Book Club");
        // The rename reaches the server record kept above.
        assertEquals("Book Club", made.name);

        groups.onGroupSelected(shown); // the row's swipe "delete" action, confirmed
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // Waits until the server's group list is empty.
        for (int i = 0; i < 300 && !ContactsRoutes.of(server).groups.isEmpty(); i++) {
            settle(1);
        }
        assertTrue(ContactsRoutes.of(server).groups.isEmpty());
    }

    /** Person groups sorted (the list's batch-edit page, dragged) and a followed person moved into a group (the follow list). */
    @Test
    public void personGroupsAreSortedAndPeopleMovedIntoThem() throws Exception {
        String me = server.addAccount("mate8", "pass-8", "Mate Eight");
        String other = server.addAccount("mate9", "pass-9", "Mate Nine");
        ContactsRoutes.of(server).addPerson(me, "Mate Eight");
        ContactsRoutes.of(server).addPerson(other, "Mate Nine");
        ContactsRoutes.of(server).follow(me, other);
        // Family is added before Work, so the server first lists them in that order.
        ContactsRoutes.Group family = ContactsRoutes.of(server).addGroup(me, "Family");
        ContactsRoutes.Group work = ContactsRoutes.of(server).addGroup(me, "Work");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "mate8", "pass-8");
        shareSession();

        FragmentActivity list = Robolectric.buildActivity(FragmentContainerActivity.class,
                openHomeRow(main, com.elnoren.study.contacts.R.string.pcenter_message_my_Persongroup)).setup().get();
        // Waits until the static group list holds both groups with Family first, the order before
        // sorting.
        for (int i = 0; i < 300 && (ContactManager.getGroupList().size() != 2
                || ContactManager.getGroupList().get(0).getId() != family.id); i++) { // this user's groups, loaded
            settle(1);
        }
        ((PersonGroupListFragment) list.getSupportFragmentManager().getFragments().get(0))
                .onGroupMoreClick(ContactManager.getGroupList().get(0)); // the row's swipe "more": the sort page
        // The more action opens GroupSortFragment.
        Intent sortIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GroupSortFragment.class.getName(), sortIntent.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));
        FragmentActivity sortPage = Robolectric.buildActivity(FragmentContainerActivity.class, sortIntent).setup().get();
        ((GroupSortFragment) sortPage.getSupportFragmentManager().getFragments().get(0)).drop(0, 1); // "Family" dragged down
        // Saving the new order sends it to the server; the page finishes when it is accepted.
        sortPage.findViewById(com.elnoren.study.contacts.R.id.btnRight).performClick();
        for (int i = 0; i < 300 && !sortPage.isFinishing(); i++) {
            settle(1);
        }
        // After moving position 0 below position 1, Work has order 0 and Family order 1.
        assertEquals(0, work.norder);
        assertEquals(1, family.norder);

        // The follow list is opened from its row on the contacts home.
        FragmentActivity friends = Robolectric.buildActivity(FragmentContainerActivity.class,
                openHomeRow(main, com.elnoren.study.contacts.R.string.pcenter_message_my_attention)).setup().get();
        ContactsPersonList people = (ContactsPersonList) friends.findViewById(com.elnoren.study.contacts.R.id.lv_myfriends);
        // Waits up to 300 rounds for the followed person to be listed.
        for (int i = 0; i < 300 && people.getList_person().isEmpty(); i++) {
            settle(1);
        }
        ((MyFriendsFragment) friends.getSupportFragmentManager().getFragments().get(0))
                .onPersonSettingClick(people.getList_person().get(0)); // the row's "move to group"
        // The move screen is built from the Intent the row's action started.
        Activity move = Robolectric.buildActivity(MovePersonToPersonGroupActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The first ListView in the move screen lists the target groups.
        ListView targets = findFirst(move.getWindow().getDecorView(), ListView.class);
        targets.performItemClick(targets.getAdapter().getView(0, null, targets), 0, 0); // "Work", first now
        // The screen finishes once the server accepted the move.
        for (int i = 0; i < 300 && !move.isFinishing(); i++) {
            settle(1);
        }
        // Only other is in Work on the server.
        assertEquals("[" + other + "]", work.members.toString());
    }

    /**
     * The member picker (ContactSelectFragment with the arguments a person group's "add member" gives it, the
     * nearest entry: that action sits in a popup menu): the people its attention page returns are added to the group.
     */
    @Test
    public void pickedMembersAreAddedToThePersonGroup() throws Exception {
        String me = server.addAccount("mate10", "pass-10", "Mate Ten");
        String other = server.addAccount("mate11", "pass-11", "Mate Eleven");
        ContactsRoutes.of(server).addPerson(me, "Mate Ten");
        ContactsRoutes.of(server).addPerson(other, "Mate Eleven");
        // The group exists on the server before the picker opens, so only its id and name go in
        // the Intent.
        ContactsRoutes.Group club = ContactsRoutes.of(server).addGroup(me, "Club");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "mate10", "pass-10");
        shareSession();
        PersonGroup group = new PersonGroup();
        group.setId(club.id);
        group.setName("Club");
        // The picker reads these extras to add members to this group; the empty selectedItems list
        // means nobody is picked beforehand.
        Intent open = new Intent(main, FragmentContainerActivity.class)
                .putExtra(FragmentContainerActivity.EXTRA_FRAGMENT, ContactSelectFragment.class.getName())
                .putExtra("showDeptList", true).putExtra("showSearchHeader", true).putExtra("pid", "")
                .putExtra("from", MyFriendsFragment2.FROM_ADD_GROUP_MEMBER).putExtra("onlyChoicePerson", true)
                .putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_ADD_MEMBER).putExtra("personGroup", group)
                .putParcelableArrayListExtra("selectedItems", new java.util.ArrayList<ContactPersonInfo>());
        FragmentActivity picker = Robolectric.buildActivity(FragmentContainerActivity.class, open).setup().get();
        // Twenty rounds let the picker finish its first loads.
        settle(20);
        // Only uid and name are set on the picked person.
        ContactPersonInfo picked = new ContactPersonInfo();
        picked.setUid(other);
        picked.setName("Mate Eleven");
        java.util.ArrayList<ContactPersonInfo> back = new java.util.ArrayList<>(java.util.Collections.singletonList(picked));
        // The pick is handed straight to the fragment's onActivityResult with request code 1, as
        // the attention page returns it.
        picker.getSupportFragmentManager().getFragments().get(0).onActivityResult(1, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectedItems", back)); // the attention page's pick
        // The done button is searched by type and id because a plain view in an outer layout
        // shares the id.
        doneButton(picker.getWindow().getDecorView()).performClick(); // done
        // The picker finishes once the server added the members.
        for (int i = 0; i < 300 && !picker.isFinishing(); i++) {
            settle(1);
        }
        // other is the group's only member on the server.
        assertEquals("[" + other + "]", club.members.toString());
    }

    /** The phone's contacts as the contacts provider gives them (contact_id, mimetype, data1 rows). */
    public static class PhoneBook extends android.content.ContentProvider {
        /**
         * Static and shared by every instance; a test sets the rows before registering the
         * provider.
         */
        static Object[][] rows = {};
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets all rows in the three columns, whatever uri, selection or sort order is
         * asked for.
         */
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[]{"contact_id", "mimetype", "data1"});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }
        /**
         * The provider is read-only: writes change nothing and report nothing.
         */
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The phone's address book (the contacts home's "phone contacts" row): the registered user is found by phone
     * and shows his flower score (one follower); the unregistered contact is invited.
     */
    @Test
    public void phoneContactsFindRegisteredUsersAndInviteTheRest() throws Exception {
        String six = server.addAccount("mate6", "pass-6", "Mate Six");
        String fan = server.addAccount("mate7", "pass-7", "Mate Seven");
        // The registered user has a phone number on the server; the one with a follower does not.
        ContactsRoutes.of(server).addPerson(six, "Mate Six", "13800000006");
        ContactsRoutes.of(server).addPerson(fan, "Mate Seven");
        // fan follows six, so six's flower score counts one follower.
        ContactsRoutes.of(server).follow(fan, six);
        String name = android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
        String phone = android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        // Contact 1's phone is written with dashes, so it matches the server's 13800000006 only
        // once the separators are dropped; contact 2's number is on no account.
        PhoneBook.rows = new Object[][]{{"1", name, "Six"}, {"1", phone, "138-0000-0006"},
                {"2", name, "Neighbour"}, {"2", phone, "13900000009"}};
        // Registered under the contacts authority, so the app's queries for the phone's contacts
        // reach PhoneBook.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(
                android.provider.ContactsContract.AUTHORITY, new PhoneBook());
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "mate1", "pass-1");
        shareSession();

        Intent opened = openHomeRow(main, com.elnoren.study.contacts.R.string.pcenter_message_SendWeChat_PhoneContacts);
        // The phone contacts row starts SystemContactsActivity.
        FragmentActivity book = Robolectric.buildActivity(SystemContactsActivity.class, opened).setup().get();
        ContactsPersonList people = (ContactsPersonList) book.findViewById(com.elnoren.study.contacts.R.id.listView);
        ContactPersonInfo found = null;
        ContactPersonInfo neighbour = null;
        // Waits until six is listed and his flower score has loaded; the neighbour is picked up in
        // the same rounds.
        for (int i = 0; i < 300 && (found == null || found.getUserFlowerData() == null); i++) {
            settle(1);
            for (ContactPersonInfo person : people.getList_person()) {
                // Each round keeps the last person matching the uid and the last matching the
                // unregistered number.
                found = six.equals(person.getUid()) ? person : found;
                neighbour = "13900000009".equals(person.getPhone()) ? person : neighbour;
            }
        }
        // The registered user is shown with the name from the phone's address book.
        assertEquals("Six", found.getShowDesc());
        assertEquals(1, found.getUserFlowerData().getFolowCount());
        // The person not on the server gets a different status from a registered user.
        assertEquals(2, neighbour.getStatus());

        ((SystemContactsFragment) book.getSupportFragmentManager().getFragments().get(0)).onPersonInvite(neighbour);
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // Waits until the server records an invite.
        for (int i = 0; i < 300 && ContactsRoutes.of(server).invited.isEmpty(); i++) {
            settle(1);
        }
        // Exactly one invite, sent to the neighbour's number.
        assertEquals("[13900000009]", ContactsRoutes.of(server).invited.toString());
    }

    /** The title bar's right button (a layout above it has a plain view of the same id). */
    static Button doneButton(View view) {
        // Both the type and the id must match, since a plain view elsewhere carries the same id.
        if (view instanceof Button && view.getId() == com.elnoren.study.contacts.R.id.btnRight) {
            return (Button) view;
        }
        // Children are searched depth first, in order, and the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = doneButton(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // null when no Button in the tree has that id.
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T findFirst(View view, Class<T> type) {
        // The view itself is checked before its children, so the first match in pre-order is
        // returned.
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // null when nothing in the tree has the type.
        return null;
    }

    /**
     * A team's page (its row on the contacts page): the team's people load from the server, the creator heading
     * them; its menu's "add member" adds the person picked, who is listed when the page shows again; the row's
     * delete action removes him.
     */
    @Test
    public void teamMembersAreAddedListedAndRemovedOnTheTeamsPage() throws Exception {
        String other = server.addAccount("mate13", "pass-13", "Mate Thirteen");
        ContactsRoutes.of(server).addPerson(other, "Mate Thirteen");
        // A team owned by mate1, who heads its member list.
        ContactsRoutes.Dept team = ContactsRoutes.of(server).addDept(server.account("mate1"), "Chess Team");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "mate1", "pass-1");
        shareSession();
        FragmentActivity contacts = openContacts(main);
        // Waits until the department table holds the team under its name.
        for (int i = 0; i < 300 && (DepartmentDao.getInstance(contacts).findById(team.id) == null
                || !"Chess Team".equals(DepartmentDao.getInstance(contacts).findById(team.id).getName())); i++) {
            settle(1);
        }
        contacts = openContacts(main); // the list drawn from the department table
        ListView deptList = (ListView) contacts.findViewById(com.elnoren.study.contacts.R.id.listView);
        // Waits until the team's row is in the list.
        for (int i = 0; i < 300 && deptRow(deptList, team.id) < 0; i++) {
            settle(1);
        }
        int at = deptRow(deptList, team.id);
        deptList.performItemClick(deptList.getAdapter().getView(at, null, deptList), at, 0);
        // The controller is kept so the page can be paused and resumed later.
        org.robolectric.android.controller.ActivityController<FragmentContainerActivity> teamPage = Robolectric
                .buildActivity(FragmentContainerActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        android.widget.TextView title = (android.widget.TextView) teamPage.get().findViewById(com.elnoren.study.contacts.R.id.tvTitle);
        // The title reads the team's name followed by the member count in brackets.
        for (int i = 0; i < 300 && !"Chess Team(1)".equals(title.getText().toString()); i++) {
            settle(1);
        }
        assertEquals("Chess Team(1)", title.getText().toString()); // the creator alone

        // The title bar's right button opens the team menu.
        teamPage.get().findViewById(com.elnoren.study.contacts.R.id.btnRight).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.elnoren.study.contacts.R.id.lv_menu);
        for (int j = 0; j < menu.getAdapter().getCount(); j++) {
            // The add member item is found by its title string.
            if (main.getString(com.elnoren.study.contacts.R.string.myfriend_addmember).equals(menu.getAdapter().getItem(j))) {
                menu.performItemClick(null, j, 0);
            }
        }
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The add member item opens the member picker.
        assertEquals(ContactSelectFragment.class.getName(), pick.getStringExtra(FragmentContainerActivity.EXTRA_FRAGMENT));
        // Built from the picker Intent the menu item started.
        FragmentActivity picker = Robolectric.buildActivity(FragmentContainerActivity.class, pick).setup().get();
        settle(20);
        ContactPersonInfo picked = new ContactPersonInfo();
        picked.setUid(other);
        picked.setName("Mate Thirteen");
        // The pick is handed to the picker's fragment as the result of the attention page.
        picker.getSupportFragmentManager().getFragments().get(0).onActivityResult(1, Activity.RESULT_OK, new Intent()
                .putParcelableArrayListExtra("selectedItems", new java.util.ArrayList<>(java.util.Collections.singletonList(picked))));
        // The done button is found by type and id, as in pickedMembersAreAddedToThePersonGroup.
        doneButton(picker.getWindow().getDecorView()).performClick();
        for (int i = 0; i < 300 && !picker.isFinishing(); i++) {
            settle(1);
        }
        // The picked person is now the team's only member on the server besides its creator.
        assertEquals("[" + other + "]", team.members.toString());

        teamPage.pause().resume(); // back on the team's page: it reloads
        ContactsPersonList people = (ContactsPersonList) teamPage.get().findViewById(com.elnoren.study.contacts.R.id.listView);
        // Waits until the reloaded page lists the member.
        for (int i = 0; i < 300 && people.getList_person().isEmpty(); i++) {
            settle(1);
        }
        assertEquals(other, people.getList_person().get(0).getUid());
        // Creator plus the added member: 2.
        assertEquals("Chess Team(2)", title.getText().toString());

        ((ContactsFragment) teamPage.get().getSupportFragmentManager().getFragments().get(0))
                .onPersonMoreClick(people.getList_person().get(0)); // the row's delete action, confirmed
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // Waits until the page's list is empty after the delete.
        for (int i = 0; i < 300 && !people.getList_person().isEmpty(); i++) {
            settle(1);
        }
        // The server's member list is empty again.
        assertTrue(team.members.isEmpty());
        assertEquals("Chess Team(1)", title.getText().toString());
        // The title has a size, so it is laid out on screen and not only set.
        assertTrue(title.getWidth() > 0 && title.getHeight() > 0);
    }

    /**
     * A unit's address book: the contacts page syncs the unit and its people; the unit's row opens its
     * departments, and a department lists its members from the server.
     */
    @Test
    public void aUnitsDepartmentListsItsMembers() throws Exception {
        String colleague = server.addAccount("mate16", "pass-16", "Mate Sixteen");
        for (String name : new String[]{"mate1", "mate16"}) {
            // Both accounts share unit "7"; the unit's row on the contacts page is found by its
            // school name.
            server.account(name).fid = "7";
            server.account(name).schoolname = "North School";
        }
        // A department of unit "7" whose one member is the colleague.
        ContactsRoutes.Dept physics = ContactsRoutes.of(server).addUnitDept("7", "Physics", colleague);
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "mate1", "pass-1");
        shareSession();
        FragmentActivity contacts = openContacts(main);
        com.elnoren.study.contacts.dao.ContactPersonInfoDao personDb = com.elnoren.study.contacts.dao.ContactPersonInfoDao.getInstance(contacts);
        // Waits until the synced person table has the unit's people.
        for (int i = 0; i < 300 && personDb.countPersons(true) == 0; i++) {
            settle(1);
        }
        assertEquals(1, personDb.countPersons(true)); // the unit's people, synced

        contacts = openContacts(main); // its unit row, from the synced units
        DeptItemView unitRow = null;
        ListView list = (ListView) contacts.findViewById(com.elnoren.study.contacts.R.id.listView);
        // Scans the headers' direct children and keeps the last row named for the school.
        for (int i = 0; i < list.getHeaderViewsCount(); i++) {
            View header = list.getAdapter().getView(i, null, list);
            for (int j = 0; header instanceof ViewGroup && j < ((ViewGroup) header).getChildCount(); j++) {
                View row = ((ViewGroup) header).getChildAt(j);
                unitRow = row instanceof DeptItemView && "North School".equals(((DeptItemView) row).nameText.getText().toString())
                        ? (DeptItemView) row : unitRow;
            }
        }
        // Fails with a null pointer if the unit row was never built.
        unitRow.performClick();
        FragmentActivity unit = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView depts = (ListView) unit.findViewById(com.elnoren.study.contacts.R.id.listView);
        // Waits until the department's row is in the unit's list.
        for (int i = 0; i < 300 && deptRow(depts, physics.id) < 0; i++) {
            settle(1);
        }
        int at = deptRow(depts, physics.id);
        // A user's next tap comes later than half a second (the list ignores faster ones: ClickUtils.isFastClick).
        org.robolectric.util.ReflectionHelpers.setStaticField(com.elnoren.util.ClickUtils.class, "lastClickTime", 0L);
        // The department row opens its member list in a new fragment container.
        depts.performItemClick(depts.getAdapter().getView(at, null, depts), at, 0);
        FragmentActivity dept = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ContactsPersonList people = (ContactsPersonList) dept.findViewById(com.elnoren.study.contacts.R.id.listView);
        // Waits up to 300 rounds for the members to load from the server.
        for (int i = 0; i < 300 && people.getList_person().isEmpty(); i++) {
            settle(1);
        }
        assertEquals(1, people.getList_person().size());
        assertEquals(colleague, people.getList_person().get(0).getUid());
        assertEquals("Mate Sixteen", people.getList_person().get(0).getName());
        // The member is listed under the department's name.
        assertEquals("Physics", people.getList_person().get(0).getDept());
        // The address book's tables outlive a test (their helpers are singletons): the unit leaves, as on a fresh install.
        com.elnoren.study.contacts.dao.MultipleUnitsDao.getInstance(dept).deleteAll();
        // The people and departments this test synced are deleted, so the next test starts with
        // empty tables.
        personDb.deleteByFid("7");
        personDb.deleteByCata(16);
        DepartmentDao.getInstance(dept).deleteAll();
    }

    /** A unit's department member who has no account yet: his row's long press offers an invite, sent to his phone. */
    @Test
    public void aDepartmentMemberWithoutAnAccountIsInvitedByPhone() throws Exception {
        server.addAccount("mate35", "pass-35", "Mate ThirtyFive");
        // The logged-in user belongs to unit "35", the chemistry department's unit.
        server.account("mate35").fid = "35";
        server.account("mate35").schoolname = "South School";
        // A person with a phone number but no account, the department's only member.
        ContactsRoutes.of(server).addPerson("90035", "Wait Ninety", "13900000035");
        ContactsRoutes.Dept chemistry = ContactsRoutes.of(server).addUnitDept("35", "Chemistry", "90035");
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "mate35", "pass-35");
        shareSession();
        FragmentActivity contacts = openContacts(main);
        com.elnoren.study.contacts.dao.MultipleUnitsDao units = com.elnoren.study.contacts.dao.MultipleUnitsDao.getInstance(contacts);
        DeptItemView unitRow = null;
        // Each round rebuilds the header scan; every 30th round reopens the contacts screen, whose
        // list is drawn from the tables once synced.
        for (int k = 0; k < 300 && unitRow == null; k++) { // its unit row, once the units are synced
            settle(1);
            contacts = k % 30 == 29 ? openContacts(main) : contacts;
            ListView list = (ListView) contacts.findViewById(com.elnoren.study.contacts.R.id.listView);
            for (int i = 0; i < list.getHeaderViewsCount(); i++) {
                View header = list.getAdapter().getView(i, null, list);
                for (int j = 0; header instanceof ViewGroup && j < ((ViewGroup) header).getChildCount(); j++) {
                    View row = ((ViewGroup) header).getChildAt(j);
                    unitRow = row instanceof DeptItemView && "South School".equals(((DeptItemView) row).nameText.getText().toString())
                            ? (DeptItemView) row : unitRow;
                }
            }
        }
        // Fails with a null pointer if the unit row never appeared.
        unitRow.performClick();
        FragmentActivity unit = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ListView depts = (ListView) unit.findViewById(com.elnoren.study.contacts.R.id.listView);
        // Waits until the chemistry row is in the unit's list.
        for (int i = 0; i < 300 && deptRow(depts, chemistry.id) < 0; i++) {
            settle(1);
        }
        int at = deptRow(depts, chemistry.id);
        // Reset so the click below counts as a slow second tap, as in
        // aUnitsDepartmentListsItsMembers.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.elnoren.util.ClickUtils.class, "lastClickTime", 0L);
        depts.performItemClick(depts.getAdapter().getView(at, null, depts), at, 0);
        FragmentActivity dept = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ContactsPersonList people = (ContactsPersonList) dept.findViewById(com.elnoren.study.contacts.R.id.listView);
        // Waits up to 300 rounds for the department's member to load.
        for (int i = 0; i < 300 && people.getList_person().isEmpty(); i++) {
            settle(1);
        }
        // The long-click listener is called for each person row; there is one member, so one
        // invite dialog opens.
        for (int j = 0; j < people.getCount(); j++) { // the user's long press on his row
            if (people.getItemAtPosition(j) instanceof ContactPersonInfo) {
                people.getOnItemLongClickListener().onItemLongClick(people, null, j, j);
            }
        }
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        // The toast is shown once the server has answered the invite.
        for (int i = 0; i < 300 && org.robolectric.shadows.ShadowToast.getLatestToast() == null; i++) {
            settle(1);
        }
        // Exactly one invite, sent to the member's phone.
        assertEquals("[13900000035]", ContactsRoutes.of(server).invited.toString());
        assertEquals("invite sent to Wait Ninety", // the server's answer, in the app's toast
                ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString());
        // Fetched from the last screen's context to clear the synced rows below.
        com.elnoren.study.contacts.dao.ContactPersonInfoDao personDb = com.elnoren.study.contacts.dao.ContactPersonInfoDao.getInstance(dept);
        units.deleteAll(); // the tables outlive a test, as in aUnitsDepartmentListsItsMembers
        // The synced rows are deleted, so the next test starts with empty tables.
        personDb.deleteByFid("35");
        personDb.deleteByCata(16);
        DepartmentDao.getInstance(dept).deleteAll();
    }

    /** A message from someone the address book does not hold: the messages tab names him as the server knows him. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aStrangersMessageIsNamedInTheMessagesTab() throws Exception {
        String stranger = server.addAccount("mate17", "pass-17", "Mate Seventeen");
        // me is mate1's uid, the message's recipient.
        String me = server.account("mate1").uid;
        // The stranger logs in over plain HTTP, outside the app, to send the message as himself.
        java.net.HttpURLConnection login = (java.net.HttpURLConnection) new java.net.URL(
                "http://mc.example/apis/user/userLogin.jspx?username=mate17&password=pass-17").openConnection();
        String session = "";
        // Field 0 of an HttpURLConnection's headers is the status line, so keys start at 1; the
        // name=value part of each Set-Cookie, before its first ';', is joined into one Cookie
        // header.
        for (int i = 1; login.getHeaderFieldKey(i) != null; i++) {
            session += "Set-Cookie".equalsIgnoreCase(login.getHeaderFieldKey(i)) ? login.getHeaderField(i).split(";")[0] + "; " : "";
        }
        // The message is posted with the stranger's session cookie.
        java.net.HttpURLConnection send = (java.net.HttpURLConnection) new java.net.URL("http://im.example/im/send").openConnection();
        send.setDoOutput(true);
        send.setRequestProperty("Cookie", session);
        // A text chat message to mate1 with its own message id.
        send.getOutputStream().write(("{\"to\":\"" + me + "\",\"chatType\":\"Chat\",\"type\":\"TXT\",\"msgId\":\"s17\","
                + "\"text\":\"hello\"}").getBytes("UTF-8"));
        // 200 means the server took the message.
        assertEquals(200, send.getResponseCode());
        // The app's people caches and its people table (kept open by a singleton) outlive a test (whose users get the
        // same ids): a fresh install's.
        for (Class<?> cache : new Class<?>[]{com.elnoren.mobile.chat.manager.ConversationManager.class,
                com.elnoren.study.contacts.loader.ContactInfoLoader2.class, ContactPersonCache.class}) {
            // Nulling each singleton's static instance makes the next getInstance build an empty
            // one.
            org.robolectric.util.ReflectionHelpers.setStaticField(cache, "instance", null);
        }
        // Clears the people table, so the app cannot name the stranger from a row left over by
        // earlier tests.
        com.elnoren.study.contacts.dao.ContactPersonInfoDao.getInstance(RuntimeEnvironment.getApplication()).clearAll();
        try {
            FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
            com.elnoren.mobile.AppStartTest.login(main, "mate1", "pass-1");
            shareSession();
            // Kept in messagesShown so tearDown leaves the messages tab.
            RadioGroup tabs = messagesShown = (RadioGroup) main.findViewById(R.id.main_tab_bar);
            tabs.check(tabs.findViewWithTag("message").getId());
            settle(5);
            ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("message").getView()
                    .findViewById(R.id.lvMessage);
            // idleFor moves the looper's clock 10 ms each round, so delayed loads come due; the
            // loop waits until the stranger is in the people cache.
            for (int i = 0; i < 1500 && ContactPersonCache.getInstance().getPerson(stranger) == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)); // the list's loads come due
            }
            // The list redraws when told the people are in, but a redraw asked within 300 ms of the last one is
            // dropped (ConversationListFragment.loadConversations); it shows them when it is shown again, as when
            // the user comes back to the tab.
            com.elnoren.mobile.chat.ui.ConversationListFragment shown = conversationList(main.getSupportFragmentManager());
            // Waits until the list is not loading and at least 300 ms of wall time have passed
            // since its last refresh.
            for (int i = 0; i < 1500 && (org.robolectric.util.ReflectionHelpers.<Boolean>getField(shown, "loadingFlag")
                    || System.currentTimeMillis() - org.robolectric.util.ReflectionHelpers.<Long>getField(shown, "lastRefreshTime") < 300); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            }
            // Switching tabs away and back shows the list again, as a user coming back to the tab.
            tabs.check(tabs.findViewWithTag("home").getId());
            settle(1);
            tabs.check(tabs.findViewWithTag("message").getId());
            settle(5);
            list = (ListView) main.getSupportFragmentManager().findFragmentByTag("message").getView().findViewById(R.id.lvMessage);
            com.elnoren.mobile.chat.ConversationInfo chat = null;
            // Polls the list's items until the stranger's conversation carries his name, up to
            // 1500 rounds.
            for (int i = 0; i < 1500 && (chat == null || !"Mate Seventeen".equals(chat.getTitle())); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
                for (int j = 0; j < list.getCount(); j++) {
                    Object item = list.getItemAtPosition(j);
                    // The conversation is matched by its id, the stranger's uid.
                    chat = item instanceof com.elnoren.mobile.chat.ConversationInfo
                            && stranger.equals(((com.elnoren.mobile.chat.ConversationInfo) item).getId())
                            ? (com.elnoren.mobile.chat.ConversationInfo) item : chat;
                }
            }
            assertEquals("Mate Seventeen", chat.getTitle());
            // A picture of the screen is written to the target folder.
            com.elnoren.mobile.AppStartTest.saveScreen(main, new java.io.File("target/contacts_stranger_named.png"));
            java.util.ArrayList<View> named = new java.util.ArrayList<>();
            list.findViewsWithText(named, "Mate Seventeen", View.FIND_VIEWS_WITH_TEXT);
            // The name must be in a row view that has a size, not only in the data.
            assertTrue(!named.isEmpty() && named.get(0).getWidth() > 0 && named.get(0).getHeight() > 0); // drawn in the row
        } finally {
            // In finally, so the stranger's conversation is removed from the chat client's store
            // even when an assertion fails.
            com.hyphenate.chat.EMClient.getInstance().chatManager().deleteConversation(stranger, true);
        }
    }

    /** The messages tab's conversation list among the fragments shown. */
    static com.elnoren.mobile.chat.ui.ConversationListFragment conversationList(android.support.v4.app.FragmentManager fragments) {
        // Searches each fragment, then its child fragments, depth first; null when none is a
        // ConversationListFragment.
        for (android.support.v4.app.Fragment each : fragments.getFragments()) {
            com.elnoren.mobile.chat.ui.ConversationListFragment found = each instanceof com.elnoren.mobile.chat.ui.ConversationListFragment
                    ? (com.elnoren.mobile.chat.ui.ConversationListFragment) each : conversationList(each.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A team's row, its group button: the server makes the team a group, its members in it, and the app opens the group's
     * board; when the contacts page shows again, the row counts the topics of that group the user has not opened.
     */
    @Test
    public void aTeamsGroupIsMadeFromItsRowAndCountsUnreadTopics() throws Exception {
        String member = server.addAccount("team61", "pass-61", "Team Sixtyone");
        ContactsRoutes.of(server).addPerson(member, "Team Sixtyone");
        ContactsRoutes.Dept team = ContactsRoutes.of(server).addDept(server.account("mate1"), "Go Team");
        // Added on the server directly, so the team has a member before the app loads it.
        team.members.add(member); // as the team page's "add member" adds him
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "mate1", "pass-1");
        shareSession();
        // The group host needs the session cookie too.
        com.elnoren.mobile.AppStartTest.shareSession("http://group.example/");
        FragmentActivity contacts = openContacts(main);
        ListView deptList = null;
        // Every 30th round reopens the contacts screen, whose list is drawn from the department
        // table once synced.
        for (int i = 0; i < 300 && (deptList == null || deptRow(deptList, team.id) < 0); i++) {
            settle(1);
            contacts = i % 30 == 29 ? openContacts(main) : contacts; // drawn from the department table once synced
            deptList = (ListView) contacts.findViewById(com.elnoren.study.contacts.R.id.listView);
        }
        // Fails if the row never appeared, since deptRow then gives -1.
        DeptItemView row = findFirst(deptList.getAdapter().getView(deptRow(deptList, team.id), null, deptList), DeptItemView.class);
        assertEquals("Go Team", row.getDepartmentInfo().getName());
        // The group button asks the server to make the team a group.
        row.groupButton.performClick();
        Intent board = null;
        // Polls the started-activity queue until the board's Intent appears.
        for (int i = 0; i < 300 && board == null; i++) {
            settle(1);
            board = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The server records the new group's id in the team's config under circleid.
        String circleId = team.deptConfig.get("circleid");
        // The board opens on the group the server made.
        assertEquals(circleId, board.getStringExtra("groupId"));
        // Both the member and the creator are in the new group.
        assertTrue(GroupRoutes.of(server).groupNames(member).contains("Go Team"));
        assertTrue(GroupRoutes.of(server).groupNames(server.account("mate1").uid).contains("Go Team"));

        // The board id is "bbs" followed by the group id.
        GroupRoutes.of(server).addTopic("bbs" + circleId, "Joseki", member); // the member posts on its board
        GroupRoutes.of(server).addTopic("bbs" + circleId, "Tsumego", server.account("mate1").uid);
        ContactsDepartmentInfo shown = null;
        // Reopens the contacts screen on round 0 and every 30th round after, until the row shows
        // an unread count.
        for (int i = 0; i < 300 && (shown == null || shown.getGroupUnreadCount() == 0); i++) {
            settle(1);
            contacts = i % 30 == 0 ? openContacts(main) : contacts;
            deptList = (ListView) contacts.findViewById(com.elnoren.study.contacts.R.id.listView);
            int at = deptRow(deptList, team.id);
            // null while the row is missing from the list.
            shown = at < 0 ? null : findFirst(deptList.getAdapter().getView(at, null, deptList), DeptItemView.class).getDepartmentInfo();
        }
        assertEquals(1, shown.getGroupUnreadCount()); // the member's topic; the user's own is not unread
        com.elnoren.mobile.AppStartTest.awaitLoads();
        // Clears the department table so later tests start without this team.
        DepartmentDao.getInstance(contacts).deleteAll(); // the table outlives a test
    }

    /**
     * A page's CLIENT_SHOW_PETAL (type 1) shows a person's flower: the contacts page loaded the server's petal stage
     * table, and the dialog grades by it the counts the server holds (his one follower); his subscription petal opens
     * his library, which the server says holds something (sharedSubscribeExists).
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @SuppressWarnings("unchecked")
    public void aPagesPetalDialogGradesAPersonsFlowerAndOpensHisLibrary() throws Exception {
        String me = server.account("mate1").uid;
        String other = server.addAccount("mate21", "pass-21", "Mate Twenty-One");
        ContactsRoutes.of(server).addPerson(me, "Mate One");
        ContactsRoutes.of(server).addPerson(other, "Mate Twenty-One");
        ContactsRoutes.of(server).follow(me, other);
        // They follow each other, which the dialog reads from the server below.
        ContactsRoutes.of(server).follow(other, me);
        ContactsRoutes.of(server).addPetalStandard(1, 3, 0, 0, 10, 1); // followers: none, stage 1; one to five, stage 8
        ContactsRoutes.of(server).addPetalStandard(1, 3, 1, 5, 80, 8);
        ContactsRoutes.of(server).addPetalStandard(2, 1, 1, 5, 50, 1);
        // Puts an item in other's library, so his subscription petal has something to open.
        ResourceRoutes.of(server).addToLibrary(other, "100000001", "petal-21", new java.util.HashMap<>());
        FragmentActivity main = (FragmentActivity) com.elnoren.mobile.AppStartTest.startLauncher();
        com.elnoren.mobile.AppStartTest.login(main, "mate1", "pass-1");
        shareSession();
        // The resource host needs the session cookie to read the library.
        com.elnoren.mobile.AppStartTest.shareSession("http://resource.elnoren.example/");
        // The contacts screen loads the server's petal stage table into the app.
        openContacts(main);
        com.elnoren.mobile.resource.flower.petalstandard.PetalStandardDao standards =
                com.elnoren.mobile.resource.flower.petalstandard.PetalStandardDao.getInstance(main);
        // Waits until the two type-1 stages are stored locally.
        for (int i = 0; i < 300 && standards.queryByFlowerType(1).size() != 2; i++) {
            settle(1);
        }
        messagesShown.check(messagesShown.findViewWithTag("home").getId()); // back on the home tab, whose page shows the petal
        settle(5);
        // Cleared because the tab is already switched back, so tearDown has nothing to undo.
        messagesShown = null;
        // handleProtocol returns true when the page's call was handled; the empty count makes the
        // dialog use the server's counts.
        assertTrue(com.elnoren.mobile.webapp.WebAppJobsTest.homePage(main).handleProtocol("CLIENT_SHOW_PETAL", "{\"type\":1,\"petalInfo\":{"
                + "\"puid\":" + other + ",\"userInfo\":{\"uid\":" + other + ",\"name\":\"Mate Twenty-One\",\"sex\":1},\"count\":{}}}"));
        com.elnoren.mobile.resource.flower.FlowerDetailDialog dialog =
                (com.elnoren.mobile.resource.flower.FlowerDetailDialog) ShadowDialog.getLatestDialog();
        // The dialog's petal rows, read by reflection; each row maps "drawable" to a drawable
        // resource.
        java.util.List<java.util.Map<String, Object>> petals = org.robolectric.util.ReflectionHelpers.getField(dialog, "items");
        // Waits until petal 2 shows its graded drawable.
        for (int i = 0; i < 300 && !Integer.valueOf(com.elnoren.mobile.R.drawable.dialog_user_flower_third).equals(petals.get(2).get("drawable")); i++) {
            settle(1);
        }
        assertEquals(com.elnoren.mobile.R.drawable.dialog_user_flower_third, petals.get(2).get("drawable")); // one follower: stage 8
        assertEquals(com.elnoren.mobile.R.drawable.dialog_user_flower_first, petals.get(0).get("drawable")); // no visits: no stage
        View screen = dialog.getWindow().getDecorView();
        // Measured at exactly 480 wide and at most 800 high, then laid out at the measured height,
        // so views get a size without a window.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        screen.layout(0, 0, 480, screen.getMeasuredHeight());
        // The dialog is drawn into a bitmap and written to the target folder as a PNG.
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(shot));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream("target/contacts_petal_dialog.png")) {
            shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        ListView list = (ListView) screen.findViewById(com.elnoren.mobile.R.id.lvDetail);
        // The detail list has a size after the layout above.
        assertTrue(list.getWidth() > 0 && list.getHeight() > 0);

        // Waits until the dialog's followedState is 1, read from the server.
        for (int i = 0; i < 300 && (int) org.robolectric.util.ReflectionHelpers.getField(dialog, "followedState") != 1; i++) {
            settle(1); // whether they follow each other, from the server
        }
        // Position 3 of the detail list is his subscription petal.
        list.performItemClick(null, 3, 3); // his subscription petal
        Intent library = null;
        // Polls the started-activity queue until the library screen's Intent appears.
        for (int i = 0; i < 300 && (library = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null; i++) {
            settle(1);
        }
        // The library opens as ResourceListFragment, named in the "class" extra.
        assertEquals(com.elnoren.mobile.resource.ui.ResourceListFragment.class.getName(), library.getStringExtra("class"));
        // The library shown is other's, passed as uid in the "data" bundle.
        assertEquals(other, library.getBundleExtra("data").getString("uid"));
        com.elnoren.mobile.AppStartTest.awaitLoads();
    }
}
