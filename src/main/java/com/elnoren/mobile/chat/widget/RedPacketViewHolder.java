/*
 * Looks up the views of the red packet form once and exposes them as public fields for the screen
 * code to fill and read. The top bar's back button and title are searched inside topBar, and each
 * input or hint is searched inside its own container, such as the count, money, type tip and
 * conditions groups; the remaining views are searched in the whole layout. A nested lookup
 * therefore depends on its container id existing in the layout, since a missing container leaves a
 * null field and the next findViewById on it throws a NullPointerException. No listeners or values
 * are set here.
 */
package com.elnoren.mobile.chat.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.widget.Switch;

public class RedPacketViewHolder {
    public RelativeLayout topBar;
    public Button btnLeft, okButton;
    public TextView titleView, redPacketCountHint, redPacketMoneyHint,
            groupPersonNumView, redPacketMoneyView, showMoneyView,
            typeTipCurrent, typeTipChange, errorTipView,pinTagView,prizeDescView;

    /**
     * Switch here is com.gartetor.widget.Switch, not the Android widget.
     */
    public Switch prizeSwitch,conditionsSwitch;
    public LinearLayout redPacketCountLayout, redPacketMoneyLayout,
            typeTipLayout,conditionsLayout,conditionsPanel;

    public ViewGroup prizeLayout;

    /**
     * The five condition inputs are found inside conditionsPanel; the count, money and description
     * inputs come from their own groups or the layout.
     */
    public EditText redPacketCountInput, redPacketMoneyInput, redPacketDescInput,
            usageCountInput,noteCountInput,attentionCountInput,collectInput,readCountInput;

    public View btnMask, loadingView;

    /**
     * Runs only findViewById and casts; each cast needs the view in the layout to have the
     * declared type, or a ClassCastException is thrown.
     */
    public RedPacketViewHolder(View layout) {
        topBar = (RelativeLayout) layout.findViewById(R.id.top);
        // Searched inside topBar, so another view with the same id elsewhere in the layout is not
        // picked up.
        btnLeft = (Button) topBar.findViewById(R.id.btnLeft);
        titleView = (TextView) topBar.findViewById(R.id.tvTitle);
        redPacketCountLayout = (LinearLayout) layout.findViewById(R.id.vRedPachetCount);
        redPacketCountInput = (EditText) redPacketCountLayout.findViewById(R.id.etRedPacketCount);
        redPacketCountHint = (TextView) redPacketCountLayout.findViewById(R.id.tvRedPacketCountHint);
        groupPersonNumView = (TextView) layout.findViewById(R.id.tvGroupPersonNum);
        redPacketMoneyLayout = (LinearLayout) layout.findViewById(R.id.vRedPachetMoney);
        redPacketMoneyView = (TextView) redPacketMoneyLayout.findViewById(R.id.tvRedPachetMoney);
        pinTagView = (TextView) redPacketMoneyLayout.findViewById(R.id.tvPinTag);
        redPacketMoneyInput = (EditText) redPacketMoneyLayout.findViewById(R.id.etRedPacketMoney);
        redPacketMoneyHint = (TextView) redPacketMoneyLayout.findViewById(R.id.tvRedPacketMoneyHint);
        typeTipLayout = (LinearLayout) layout.findViewById(R.id.vTypeTip);
        typeTipCurrent = (TextView) typeTipLayout.findViewById(R.id.tvTypeTipCur);
        typeTipChange = (TextView) typeTipLayout.findViewById(R.id.tvTypeTipChange);
        redPacketDescInput = (EditText) layout.findViewById(R.id.etRedPacketDesc);
        showMoneyView = (TextView) layout.findViewById(R.id.tvShowMoney);
        okButton = (Button) layout.findViewById(R.id.btnOk);
        btnMask = layout.findViewById(R.id.vBtnMask);
        loadingView = layout.findViewById(R.id.viewLoading);
        errorTipView = (TextView) layout.findViewById(R.id.tvErrorTip);

        prizeLayout = (ViewGroup) layout.findViewById(R.id.vgPrize);
        prizeSwitch = (Switch) layout.findViewById(R.id.cbPrize);
        prizeDescView = (TextView) layout.findViewById(R.id.tvPrizeDesc);
        conditionsLayout = (LinearLayout) layout.findViewById(R.id.vgConditions);
        // conditionsSwitch is looked up inside conditionsLayout, while conditionsPanel and its
        // inputs are looked up separately.
        conditionsSwitch = (Switch) conditionsLayout.findViewById(R.id.cbConditions);
        conditionsPanel = (LinearLayout) layout.findViewById(R.id.vgConditionsPanel);
        usageCountInput = (EditText) conditionsPanel.findViewById(R.id.etUsageCount);
        noteCountInput = (EditText) conditionsPanel.findViewById(R.id.etNoteCount);
        attentionCountInput = (EditText) conditionsPanel.findViewById(R.id.etAttentionCount);
        collectInput = (EditText) conditionsPanel.findViewById(R.id.etCollect);
        readCountInput = (EditText) conditionsPanel.findViewById(R.id.etReadCount);
    }
}
