/*
 * Hosts a two-tab screen of shielded people and shielded groups. Each tab is backed by a child
 * fragment that is created on first selection and added into rl_fragment under the tag "person" or
 * "group". Later switches show one child and hide the other rather than replacing them, so each
 * keeps its loaded list. The back button finishes the hosting activity.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ShieldFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	
	private RadioButton groupTabButton;
	private Button backButton;
	private RadioButton personTabButton;
	private RadioGroup tabGroup;
	/**
	 * Null until first shown or recovered by tag; the checked-change handler uses null to decide
	 * between adding and showing.
	 */
	private GroupShieldFragment groupFragment;
	private PersonShieldFragment personFragment;
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		View container_View = inflater.inflate(R.layout.dynamic_shield_fragment, null);
		initViews(container_View);
		return container_View;
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Children left in the child fragment manager after recreation are looked up by tag before
		// the first tab is checked. This way they are shown again instead of being added twice.
		personFragment = (PersonShieldFragment) getChildFragmentManager().findFragmentByTag("person");
		groupFragment = (GroupShieldFragment) getChildFragmentManager().findFragmentByTag("group");
		// Checking the person tab fires onCheckedChanged when it changes the selection, which
		// creates or shows the person list.
		tabGroup.check(R.id.rb_tab01);
	}
	
	private void initViews(View container_View) {
		
		backButton = (Button) container_View.findViewById(R.id.btnBack);
		
		tabGroup = (RadioGroup) container_View.findViewById(R.id.rgTabs);
		tabGroup.setVisibility(View.VISIBLE);
		
		personTabButton = (RadioButton) container_View.findViewById(R.id.rb_tab01);
		personTabButton.setText("人员");
		groupTabButton = (RadioButton) container_View.findViewById(R.id.rb_tab02);
		groupTabButton.setText("小组");
		
		backButton.setOnClickListener(this);
		tabGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v, this);
		if (v.getId() == R.id.btnBack) {
			getActivity().finish();
		}
		NBSActionInstrumentation.onClickEventExit();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
		// Swaps the blue and white colors between the two tab buttons so the selected tab stands
		// out.
		if (checkedId == R.id.rb_tab01) {
			personTabButton.setBackgroundColor(getResources().getColor(R.color.blue_0099ff));
			personTabButton.setTextColor(getResources().getColor(R.color.white));
			groupTabButton.setBackgroundColor(getResources().getColor(R.color.white));
			groupTabButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
			if (personFragment == null) {
				personFragment = new PersonShieldFragment();
				// commitAllowingStateLoss lets the transaction commit even after state has been
				// saved, at the cost of that change being lost if the fragment is restored.
				getChildFragmentManager().beginTransaction().add(R.id.rl_fragment, personFragment, "person").commitAllowingStateLoss();
			} else {
				getChildFragmentManager().beginTransaction().show(personFragment).commitAllowingStateLoss();
			}
			// The other tab is hidden only if it was ever created.
			if (groupFragment != null) {
				getChildFragmentManager().beginTransaction().hide(groupFragment).commitAllowingStateLoss();
			}
		} else if (checkedId == R.id.rb_tab02) {
			groupTabButton.setBackgroundColor(getResources().getColor(R.color.blue_0099ff));
			groupTabButton.setTextColor(getResources().getColor(R.color.white));
			personTabButton.setBackgroundColor(getResources().getColor(R.color.white));
			personTabButton.setTextColor(getResources().getColor(R.color.blue_0099ff));
			
			if (groupFragment == null) {
				groupFragment = new GroupShieldFragment();
				getChildFragmentManager().beginTransaction().add(R.id.rl_fragment, groupFragment, "group").commitAllowingStateLoss();
			} else {
				getChildFragmentManager().beginTransaction().show(groupFragment).commitAllowingStateLoss();
			}
			if (personFragment != null) {
				getChildFragmentManager().beginTransaction().hide(personFragment).commitAllowingStateLoss();
			}
		}
	}
}
