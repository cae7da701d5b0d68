/*
 * Turns a JSON menu from the web page into a tappable title with a dropdown. handleProtocol parses
 * the menu, initChildren numbers the entries and picks the active one, and a click on the title
 * opens a ClassSelectDialog that lists them. Picking an entry stores it as selectedChild, sets the
 * title on both the web client and the dialog fragment, and triggers this protocol back to the
 * page with that entry's option. The title arrow is set to 1 while the dropdown is open and back
 * to 0 when it is dismissed. setContentView must run before handleProtocol, because handleProtocol
 * uses titleTextView.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.widget.ClassSelectDialog;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import java.util.List;

/**
 * 显示下拉菜单
 */
@JsProtocol(protocolName = "CLIENT_CUSTOM_TOPBTN")
public class CustomTopButtonAction extends BaseJsProtocol {
    public CustomTopButtonAction(Activity context, WebClient webClient) {
        super(context, webClient);
    }
    private SpinnerMenu spinnerMenu;
    /**
     * The dialog is given this request code, and onActivityResult forwards only results carrying
     * it.
     */
    private static final int REQUEST_CODE_SELECT = 0xAC00;
    private SpinnerPopupMenu helper;
    private ClassSelectDialog dialog;
    private View titleView;
    private View titleTextView;
    /**
     * The entry shown as current. It is null when the active index is out of range, and then the
     * title gets no click handler.
     */
    SpinnerMenu.SpinnerChild selectedChild;

    private ClassSelectDialog.OnClassSelectedListener<SpinnerMenu.SpinnerChild> itemSelectListener = new ClassSelectDialog.OnClassSelectedListener<SpinnerMenu.SpinnerChild>() {

        @Override
        public void onSelected(SpinnerMenu.SpinnerChild item) {
            // The dialog is closed before the null check, so a null item just closes it without
            // changing the title.
            if (dialog != null) {
                dialog.dismiss();
            }
            if (item == null) {
                return;
            }
            selectedChild = item;
            notifyMenuChanged(item.getMenu());

            // The page receives the chosen entry's option under this protocol's name.
            trigger(protocolName, item.getOption());
        }
    };
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // This runs on every dismissal, including the one done by onSelected, so the arrow
            // always returns to 0.
            if (dialogFragment != null) {
                dialogFragment.setTitleArrow(0);
            }
        }
    };

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        titleView = view.findViewById(R.id.title);
        titleTextView = titleView.findViewById(R.id.tvTitle);
    }

    @Override
    public void handleProtocol(String args) {
        if (StringUtils.isEmpty(args)) {
            return;
        }
        try {
            SpinnerMenu menu = GsonProvider.getGson().fromJson(args, SpinnerMenu.class);
            // A menu with no children is ignored, so the previous menu and click handler stay as
            // they were.
            if (menu == null || menu.getChildren() == null || menu.getChildren().isEmpty()) {
                return;
            }
            // spinnerMenu is assigned before initChildren, which reads it.
            spinnerMenu = menu;
            initChildren();
            if (selectedChild == null) {
                titleTextView.setOnClickListener(null);
                return;
            }
            // The title comes from getActiveMenu, not from the selected child's name.
            notifyMenuChanged(spinnerMenu.getActiveMenu());

            if (dialogFragment != null) {
                dialogFragment.setTitleArrow(0);
            }

            titleTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialogFragment != null) {
                        dialogFragment.setTitleArrow(1);
                    }
                    showDropdown();
                }
            });
        } catch (Exception e) {
            // Parse or view errors are logged and otherwise ignored.
            e.printStackTrace();
        }

    }

    private void initChildren() {
        List<SpinnerMenu.SpinnerChild> children = spinnerMenu.getChildren();
        // Each entry gets its list index as id and its menu text as name, so the dialog can list
        // and match it. Null entries are skipped; for example, children [A, B] get ids 0 and 1.
        for (int i = 0; i < children.size(); i++) {
            SpinnerMenu.SpinnerChild child = children.get(i);
            if (child != null) {
                child.setbId(i);
                child.setbName(child.getMenu());
            }
        }
        int activeIndex = spinnerMenu.getActiveIndex();
        // With 3 children, an activeIndex of -1 or 3 clears the selection.
        if (activeIndex < 0 || activeIndex >= children.size()) {
            selectedChild = null;
            return;
        }
        selectedChild = children.get(spinnerMenu.getActiveIndex());
    }

    private void showDropdown() {
        // A new dialog is built for each opening, so dialog always refers to the latest one.
        dialog = new ClassSelectDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setOnClassSelectedListener(itemSelectListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(dismissListener);
        dialog.setClassItems(spinnerMenu.getChildren());
        dialog.setRequestCode(REQUEST_CODE_SELECT);
        dialog.selectItem(selectedChild);
        // The search bar is shown only when enableSearchbar is exactly 1.
        dialog.setShowSearchBar(spinnerMenu.getEnableSearchbar() == 1);
        dialog.setSearchText(spinnerMenu.getSearchbarTipMsg());
        dialog.show();
    }

    private void notifyMenuChanged(String title) {
        if (webClient != null) {
            webClient.setTitleText(title);
        }
        if (dialogFragment != null) {
            dialogFragment.setTitle(title);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT && resultCode == Activity.RESULT_OK) {
            if (dialog != null) {
                dialog.handleResult(data);
            }
        }
    }
}
