/*
 * Builds the main screen's bottom bar of radio buttons, one per tab tag, and swaps that tab's
 * fragment into the content area when a button is checked. The fragment classes are kept per tag
 * in tabFragments. Checking a button, by the user or by setCurTab, reaches showTab through the
 * group's listener. The home tab is checked on create and again when an intent asks for it, and an
 * update check starts once the screen is built.
 */
package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.core.BaseFragmentActivity;
import com.elnoren.mobile.chat.ui.ConversationTabFragment;
import com.elnoren.mobile.group.GroupTabFragment;
import com.elnoren.mobile.main.branch.PersonCenterFragment;
import com.elnoren.mobile.note.ui.NoteTabFragment;
import com.elnoren.mobile.resource.home.HomeFragment;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The main screen: one tab per area (home, messages, notes, groups, me). A tab whose screen is not
 * joined yet shows an empty page.
 */
public class MainTabActivity extends BaseFragmentActivity {

    public static final String TAB_HOME = "home";
    public static final String TAB_MESSAGE = "message";
    public static final String TAB_NOTE = "note";
    public static final String TAB_GROUP = "group";
    public static final String TAB_ME = "me";

    /**
     * Tab tag to the fragment class it shows, in the order of the tab bar.
     */
    private final Map<String, Class<? extends Fragment>> tabFragments = new LinkedHashMap<String, Class<? extends Fragment>>();
    private RadioGroup tabBar;
    private UpdateChecker updateChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        tabBar = (RadioGroup) findViewById(R.id.main_tab_bar);
        addTab(TAB_HOME, R.string.main_tab_home, HomeFragment.class);
        addTab(TAB_MESSAGE, R.string.main_tab_message, ConversationTabFragment.class);
        addTab(TAB_NOTE, R.string.main_tab_note, NoteTabFragment.class);
        addTab(TAB_GROUP, R.string.main_tab_group, GroupTabFragment.class);
        addTab(TAB_ME, R.string.main_tab_me, PersonCenterFragment.class);
        tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab((String) group.findViewById(checkedId).getTag());
            }
        });
        // Checking the home button fires the change listener, which shows the home fragment, so
        // this must come after the listener is set up.
        setCurTab(TAB_HOME);
        // The update check: a newer version is offered in a dialog, which a forced update keeps open.
        updateChecker = new UpdateChecker(this);
        updateChecker.checkUpdate(AccountManager.getInstance().getCurrentAccount().getPuid());
    }

    private void addTab(String tag, int titleId, Class<? extends Fragment> fragmentClass) {
        tabFragments.put(tag, fragmentClass);
        RadioButton button = new RadioButton(this);
        // A generated id lets the radio group track the button and lets setCurTab check it by id.
        button.setId(View.generateViewId());
        button.setTag(tag);
        button.setText(titleId);
        // A width of 0 with weight 1 gives every tab an equal share of the bar.
        tabBar.addView(button, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private void showTab(String tag) {
        // replace removes the fragment of the tab being left, so returning to a tab builds a new
        // instance; a tab already shown under its tag is kept.
        if (getSupportFragmentManager().findFragmentByTag(tag) == null) {
            Fragment fragment = Fragment.instantiate(this, tabFragments.get(tag).getName());
            getSupportFragmentManager().beginTransaction().replace(R.id.main_tab_content, fragment, tag).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("switchToHomeTab", false)) {
            setCurTab(TAB_HOME);
        }
    }

    @Override
    public void setCurTab(String tag) {
        // The tag must be one added by addTab, or findViewWithTag returns null.
        tabBar.check(tabBar.findViewWithTag(tag).getId());
    }
}
