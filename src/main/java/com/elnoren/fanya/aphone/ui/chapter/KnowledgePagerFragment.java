/*
 * Chapter data comes from the static CourseClazzHolder, not from the arguments, which carry only
 * "from" and "comes". The course's chapter tree is flattened into one list before the adapter is
 * set, since the adapter's count and pages read that list. Each page is a CardContentFragment
 * built from the chapter's first card. Selecting a page updates the title and the static
 * lastKnowledgeId, so the next pager opened starts at the chapter last shown.
 */
package com.elnoren.fanya.aphone.ui.chapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.common.widget.LoadingView;
import com.elnoren.fanya.common.model.Card;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.CourseClazzHolder;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ChildFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pages through the chapters of the course in CourseClazzHolder, one card page a chapter, starting
 * at the chapter lastKnowledgeId names. The arguments "from" (student, teacher, review, watch) and
 * "comes" tell the card pages who is looking.
 */
public class KnowledgePagerFragment extends ChildFragment {

    /**
     * The chapter to open at; set by whoever opens the pager.
     */
    public static String lastKnowledgeId;

    /**
     * Flat, de-duplicated chapter list; its indices are the pager positions.
     */
    private final List<Knowledge> chapters = new ArrayList<Knowledge>();
    private ViewPager viewPager;
    private TextView titleView;
    private LoadingView loadingView;
    private String from;
    private int comes;
    private Course course;
    private Clazz clazz;

    public static KnowledgePagerFragment newInstance(Bundle args) {
        KnowledgePagerFragment fragment = new KnowledgePagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_knowledge_pager, container, false);
        Bundle args = getArguments();
        if (args != null) {
            from = args.getString("from");
            comes = args.getInt("comes");
        }
        course = CourseClazzHolder.course;
        clazz = CourseClazzHolder.clazz;
        // Must run before the adapter is set, since getCount and getItem read chapters.
        collectChapters();
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        viewPager = (ViewPager) view.findViewById(R.id.vp_knowledge);
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        // Pages are built on demand through the child fragment manager; pages out of view may be
        // destroyed and rebuilt from saved state.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return createCardPage(chapters.get(position));
            }

            @Override
            public int getCount() {
                return chapters.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showChapter(position);
            }
        });
        // An unknown or null id starts at position 0.
        int start = indexOf(lastKnowledgeId);
        viewPager.setCurrentItem(start, false);
        // Called directly because onPageSelected does not fire when the start page is already
        // current, such as position 0.
        showChapter(start);
        return view;
    }

    /**
     * The chapters in course order, each once, children after their parent.
     */
    private void collectChapters() {
        chapters.clear();
        if (course == null || course.chapterList == null) {
            return;
        }
        // The LinkedHashMap keeps first-seen order and drops repeated ids; for chapterList [A with
        // children B and C, then B] the result is A, B, C.
        Map<String, Knowledge> seen = new LinkedHashMap<String, Knowledge>();
        for (Knowledge k : course.chapterList) {
            add(seen, k);
        }
        chapters.addAll(seen.values());
    }

    private void add(Map<String, Knowledge> seen, Knowledge k) {
        // Skipping null chapters and null ids means every listed chapter has an id; a repeated id
        // also stops the walk from entering that subtree again.
        if (k == null || k.id == null || seen.containsKey(k.id)) {
            return;
        }
        seen.put(k.id, k);
        if (k.childList != null) {
            for (Knowledge child : k.childList) {
                add(seen, child);
            }
        }
    }

    /**
     * Linear search by id; returns 0 when nothing matches, including a null knowledgeId.
     */
    private int indexOf(String knowledgeId) {
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).id.equals(knowledgeId)) {
                return i;
            }
        }
        return 0;
    }

    private void showChapter(int position) {
        // Guards an empty list, where the start position 0 has no chapter.
        if (position < 0 || position >= chapters.size()) {
            return;
        }
        Knowledge k = chapters.get(position);
        lastKnowledgeId = k.id;
        if (titleView != null) {
            // With label "1.2" and name "Intro" the title reads "1.2 Intro"; without a label only
            // the name shows.
            titleView.setText(k.label == null ? k.name : k.label + " " + k.name);
        }
    }

    private Fragment createCardPage(Knowledge k) {
        // Only the chapter's first card is shown; a chapter without cards gets a blank Card filled
        // with the chapter's id and name.
        Card card = k.cardList != null && !k.cardList.isEmpty() ? k.cardList.get(0) : new Card();
        if (card.knowledgeid == null) {
            card.knowledgeid = k.id;
        }
        if (card.knowledgeTitile == null) {
            card.knowledgeTitile = k.name;
        }
        // course is non-null here because chapters stays empty when course is null, so getItem is
        // never called then; a missing clazz is passed as an empty id.
        return new CardContentFragment(card, clazz == null ? "" : clazz.id, course.id, loadingView, "false",
                from, comes, course.isMirror);
    }

    public Knowledge getCurrentChapter() {
        // null when the view has not been created yet or there are no chapters.
        int position = viewPager == null ? -1 : viewPager.getCurrentItem();
        return position >= 0 && position < chapters.size() ? chapters.get(position) : null;
    }
}
