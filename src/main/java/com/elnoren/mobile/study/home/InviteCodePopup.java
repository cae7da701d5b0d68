/*
 * Shows the user's invite codes in a full-screen popup list. The user can switch the active code
 * by verifying another one with the server, or unbind codes while in delete mode. It also keeps
 * per-account preferences for a held code and toolbar background data. show() fills the list from
 * InviteCodeManager's stored data, registers dataCallback and starts a fetch, so the list appears
 * at once and is replaced when fresh data arrives. The inviteCodes list is shared by reference
 * with the adapter, and selectedCode and the adapter's delete mode decide how rows are drawn. The
 * popup's own lifecycle goes to CREATED in show() and to DESTROYED on dismiss.
 */
package com.elnoren.mobile.study.home;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.Observer;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.elnoren.library.json.GsonProvider;
import com.elnoren.library.network.ApiResponse;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.util.EmptyUtil;
import com.elnoren.library.util.ErrorMessageUtil;
import com.elnoren.library.util.PreferencesUtil;
import com.elnoren.library.widget.Toaster;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.launcher.WebPageLauncher;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountFilter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.widget.popup.PopupWindowHelper;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import com.yanzhenjie.recyclerview.OnItemLongClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class InviteCodePopup implements LifecycleOwner {

    /**
     * Lifecycle passed to InviteCodeManager as the owner of dataCallback; only show() and the
     * dismiss listener move it.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    /**
     * Handler on the constructing thread; refreshList posts deferred notifications to it.
     */
    private Handler handler = new Handler();

    private PopupWindow popupWindow;

    private Fragment fragment;

    private SwipeRecyclerView recyclerView;

    private View loadingView;

    private InviteCodeAdapter adapter;

    /**
     * Backing list for the adapter. The same instance is given to InviteCodeAdapter, so it is
     * cleared and refilled in place and never reassigned.
     */
    private List<InviteCode> inviteCodes = new ArrayList<>();

    /**
     * Code whose verification is in progress. While it is non-null it replaces the isActive flag
     * for row highlighting; a response, an error or a dismiss clears it.
     */
    private InviteCode selectedCode;

    private InviteCodeSelectListener selectListener;

    /**
     * Receives InviteCodeManager's results for the fetch started in show(): reloads stored data
     * into the list or reports the error.
     */
    private InviteCodeCallback dataCallback = new InviteCodeCallback() {
        @Override
        public void onDataLoaded() {
            InviteCodeManager manager = InviteCodeManager.getInstance();
            InviteCodeData data = manager.loadData(fragment.getContext());
            // The active code is captured before the list is replaced, so the new data can be
            // compared against it.
            InviteCode prevActiveCode = null;
            for (InviteCode code : inviteCodes) {
                if (code.getIsActive() == 1) {
                    prevActiveCode = code;
                    break;
                }
            }
            // Refilled in place because the adapter holds this list; a null list from the manager
            // leaves it empty.
            inviteCodes.clear();
            if (data.getList() != null) {
                inviteCodes.addAll(data.getList());
            }
            loadingView.setVisibility(View.GONE);
            refreshList();

            // 如果有选中代码且已经切换，通知切换
            if (!Objects.equals(getHoldCode(), DEFAULT_CODE)) {
                if (prevActiveCode != null) {
                    for (InviteCode code : inviteCodes) {
                        if (code.getIsActive() == 1) {
                            if (!Objects.equals(code.getDwcode(), prevActiveCode.getDwcode())) {
                                if (selectListener != null) {
                                    selectListener.onSelected(code);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public boolean onError(String errorMsg) {
            // Returns true when the error was shown here as a toast, false otherwise, so the
            // caller knows whether it was handled.
            if (popupWindow != null) {
                loadingView.setVisibility(View.GONE);
                Toaster.showText(fragment.getContext(), errorMsg);
                return true;
            } else {
                return false;
            }
        }
    };

    private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            // Drops any pending highlight, so the next show draws rows from isActive.
            selectedCode = null;
            if (selectListener != null) {
                selectListener.onDismiss();
            }
            // Delete mode is reset so the list reopens in normal mode.
            if (adapter.isDeleteMode()) {
                adapter.setDeleteMode(false);
                refreshList();
            }
            // Ends the popup's lifecycle, which is the owner passed with dataCallback in show().
            lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        }
    };

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Repeated taps inside CommonUtils' fast-click window are ignored, so a double tap
            // does not start two verifications.
            if (CommonUtils.isFastClick()) {
                return;
            }

            // While in delete mode, a tap on any row only leaves delete mode and never selects.
            if (adapter.isDeleteMode()) {
                // 退出删除模式
                adapter.setDeleteMode(false);
                refreshList();
            } else {
                InviteCode inviteCode = adapter.getItem(position);
                // Tapping the code that is already active only closes the popup. The listener is
                // told only when the hold code equals DEFAULT_CODE, the case in which onDataLoaded
                // sends no notification.
                if (inviteCode.getIsActive() == 1) {
                    popupWindow.dismiss();
                    if (Objects.equals(getHoldCode(), DEFAULT_CODE)) {
                        if (selectListener != null) {
                            selectListener.onSelected(inviteCode);
                        }
                    }
                } else {
                    // 选择其他代码验证
                    selectCode(inviteCode);
                }
            }
        }
    };

    private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position) {
            // 进入删除模式
            adapter.setDeleteMode(true);
            refreshList();
        }
    };

    class InviteCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<InviteCode> codes;

        /**
         * When true, rows that allow deletion show a delete button; taps, long presses and dismiss
         * toggle it, each followed by refreshList.
         */
        private boolean deleteMode;


        class InviteCodeViewHolder extends RecyclerView.ViewHolder {

            ImageView deleteButton;

            TextView titleView;

            TextView codeView;

            public InviteCodeViewHolder(View view) {
                super(view);
                deleteButton = view.findViewById(R.id.iv_delete);
                titleView = view.findViewById(R.id.tv_title);
                codeView = view.findViewById(R.id.tv_code);
            }
        }

        InviteCodeAdapter(List<InviteCode> codes) {
            this.codes = codes;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pw_intive_code_list, parent, false);
            return new InviteCodeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
            InviteCodeViewHolder viewHolder = (InviteCodeViewHolder) holder;
            InviteCode code = getItem(i);
            // Visibility and click listener are set in every branch because view holders are
            // recycled; otherwise a button or listener left over from another row would remain.
            if (deleteMode) {
                if (code.getCanDel() == 1) {
                    viewHolder.deleteButton.setVisibility(View.VISIBLE);
                    // The listener captures this row's code, so a tap asks the server to unbind
                    // that dwcode.
                    viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!CommonUtils.isFastClick()) {
                                // 申请解绑
                                deleteCode(code.getDwcode());
                            }
                        }
                    });
                } else {
                    viewHolder.deleteButton.setVisibility(View.GONE);
                    viewHolder.deleteButton.setOnClickListener(null);
                }
            } else {
                viewHolder.deleteButton.setVisibility(View.GONE);
                viewHolder.deleteButton.setOnClickListener(null);
            }
            String title = code.getDisplayname();
            viewHolder.titleView.setText(title);
            viewHolder.codeView.setText(code.getDwcode());

            // With no pending selection, the active code is drawn in the highlight color. While a
            // verification is pending, only the row whose dwcode matches selectedCode is, so the
            // user sees the code they just picked.
            if (selectedCode == null) {
                if (code.getIsActive() == 1) {
                    viewHolder.titleView.setTextColor(0xFF0099FF);
                    viewHolder.codeView.setTextColor(0xFF0099FF);
                } else {
                    viewHolder.titleView.setTextColor(0xFF333333);
                    viewHolder.codeView.setTextColor(0xFF333333);
                }
            } else {
                if (Objects.equals(code.getDwcode(), selectedCode.getDwcode())) {
                    viewHolder.titleView.setTextColor(0xFF0099FF);
                    viewHolder.codeView.setTextColor(0xFF0099FF);
                } else {
                    viewHolder.titleView.setTextColor(0xFF333333);
                    viewHolder.codeView.setTextColor(0xFF333333);
                }
            }

            // The code text is shown only when isshowcode is 1; the title is always shown.
            if (code.getIsshowcode() == 1) {
                viewHolder.codeView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.codeView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return codes.size();
        }

        public InviteCode getItem(int position) {
            return codes.get(position);
        }

        public void setDeleteMode(boolean deleteMode) {
            this.deleteMode = deleteMode;
        }

        public boolean isDeleteMode() {
            return deleteMode;
        }
    }

    /**
     * Builds the view tree, list, footer and PopupWindow once; show() can then be called
     * repeatedly on the same instance.
     */
    public InviteCodePopup(Fragment fragment) {
        this.fragment = fragment;
        // Inflated without a parent because the PopupWindow becomes its container.
        View view = LayoutInflater.from(this.fragment.getContext()).inflate(R.layout.pw_invite_code_list, null);
        recyclerView = view.findViewById(R.id.rv_invite_code);
        recyclerView.setLayoutManager(new LinearLayoutManager(fragment.getContext()));

        loadingView = view.findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        View footerView = LayoutInflater.from(this.fragment.getContext()).inflate(R.layout.footer_invite_code_select_unit, null);
        // The footer opens a web page for choosing a unit and then closes the popup.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://home.service.example/home/getHomePage?incode=testchrole&v=2";
                WebPageLauncher.openWebPage(fragment, fragment.getString(R.string.invite_choose_unit), url);
                popupWindow.dismiss();
            }
        });
        recyclerView.addFooterView(footerView);

        recyclerView.setOnItemClickListener(itemClickListener);
        recyclerView.setOnItemLongClickListener(itemLongClickListener);

        // The adapter gets inviteCodes itself, so every later clear and addAll on that list is
        // what it renders.
        adapter = new InviteCodeAdapter(inviteCodes);
        recyclerView.setAdapter(adapter);

        // Full-screen popup with a semi-transparent backdrop; focusable and outside-touchable so
        // back presses and outside touches can dismiss it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x7F000000));
        popupWindow.setOnDismissListener(dismissListener);

        // Clicks that reach the root view rather than a list row dismiss the popup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    @NonNull
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void show(View anchor) {
        InviteCodeManager manager = InviteCodeManager.getInstance();
        // Cached data is shown first so the list appears immediately; the fetch below later
        // replaces it through dataCallback.onDataLoaded.
        InviteCodeData data = manager.loadData(fragment.getContext());
        inviteCodes.clear();
        inviteCodes.addAll(data.getList());
        refreshList();
        // The loading view is hidden only when cached codes exist; with an empty cache its state
        // is left unchanged.
        if (!inviteCodes.isEmpty()) {
            loadingView.setVisibility(View.GONE);
        }
        PopupWindowHelper.showBelow(fragment.getActivity(), anchor, popupWindow);
        // The lifecycle is set before the callback is registered with this popup as its owner.
        lifecycleRegistry.markState(Lifecycle.State.CREATED);

        InviteCodeManager.getInstance().addCallback(this, dataCallback);
        InviteCodeManager.getInstance().fetchInviteCodes(fragment.getContext());
    }

    private void refreshList() {
        // RecyclerView rejects notifyDataSetChanged while it computes layout, so in that case the
        // call is posted to the handler and runs after the current pass.
        if (recyclerView.isComputingLayout()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Verification path for a tapped non-active code. It passes quitUnit as false, so a status 2
     * result does not call onSelected here.
     */
    private void selectCode(InviteCode code) {
        verifyCode(code, false);
    }

    /**
     * Marks the code as selected for highlighting, then observes the manager's request. The
     * observer handles loading, success and error states, and on success branches on the server's
     * result status.
     */
    private void verifyCode(InviteCode code, boolean quitUnit) {
        selectedCode = code;
        refreshList();
        InviteCodeManager.getInstance().requestInviteCode(fragment, code.getDwcode(), new Observer<ApiResponse<InviteCodeResult>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<InviteCodeResult> response) {
                // Loading shows the loading view; it stays visible until a success or error state
                // arrives.
                if (response.isLoading()) {
                    // 提交申请
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    // 申请成功
                    selectedCode = null;
                    refreshList();
                    loadingView.setVisibility(View.GONE);
                    InviteCodeResult codeResult = response.data;
                    // Result status chooses the outcome: 0 is a refusal refined by errorCode, 1 to
                    // 4 are the other outcomes handled below; other values only clear the
                    // highlight and the loading view.
                    int status = response.data.getResult();
                    if (status == 0) {
                        int valiCode = codeResult.getErrorCode();
                        // Validation under another account is needed. An Account is built from the
                        // returned new ids and school name and handed to openValidation with the
                        // login id and the tapped code.
                        if (valiCode == -2) {
                            Account newAccount = new Account();
                            newAccount.setUid("" + codeResult.getData().getNewfid());
                            newAccount.setDxfid(codeResult.getData().getNewdxfid());
                            newAccount.setSchoolname(codeResult.getData().getNewfname());
                            InviteCodeManager.getInstance().openValidation(fragment.getActivity(),
                                    newAccount, codeResult.getData().getLoginid(), code.getDwcode());
                            popupWindow.dismiss();
                        } else if (valiCode == -3) {
                            Toaster.showText(fragment.getContext(), codeResult.getErrorMsg());
                            popupWindow.dismiss();
                            // 退出登录
                            AccountManager.getInstance().logout();
                        } else if (valiCode == -4) {
                            Toaster.showText(fragment.getContext(), codeResult.getErrorMsg());
                            popupWindow.dismiss();
                        } else {
                            // Any other errorCode keeps the popup open and shows the server's
                            // message, or a fixed fallback when it is null.
                            String msg = codeResult.getErrorMsg();
                            if (msg == null) {
                                msg = "邀请码验证失败";
                            }
                            Toaster.showText(fragment.getContext(), msg);
                        }
                    } else if (status == 1) {
                        // Writes the returned home config's dwcode into the account through
                        // updateAccount. The filter returns true for every account it is given.
                        InviteCode activeCode = codeResult.getData().getHomeConfig();
                        AccountManager.getInstance().updateAccount(new AccountFilter() {
                            @Override
                            public boolean isAllowed(Account account) {
                                // 完成选择邀请码
                                account.setInvitecode(activeCode.getDwcode());
                                return true;
                            }
                        });
                        Toaster.showText(fragment.getContext(), response.data.getMsg());
                        popupWindow.dismiss();
                    } else if (status == 2) {
                        // Writes null as the hold code and closes the popup. When the returned
                        // config is active, it is stored through the manager and its toolbar
                        // background is fetched.
                        saveHoldCode(null);
                        popupWindow.dismiss();
                        InviteCode inviteCode = codeResult.getData().getHomeConfig();
                        if (inviteCode.getIsActive() == 1) {
                            // 成功更新邀请码
                            InviteCodeManager.getInstance().updateInviteCode(fragment.getContext(), inviteCode);
                            if (quitUnit) {
                                if (selectListener != null) {
                                    selectListener.onSelected(code);
                                }
                            }
                            // 更新背景图片
                            loadToolbarBackground(inviteCode.getDwcode());
                        }
                    } else if (status == 3) {
                        AccountManager.getInstance().onLoginCancelled();
                    } else if (status == 4) {
                        // 需要完善资料
                        InviteCodeManager.getInstance().openCompleteInfoPage(fragment.getActivity(), codeResult.getData());
                        popupWindow.dismiss();
                    }
                } else if (response.isError()) {
                    // 出错
                    selectedCode = null;
                    refreshList();
                    loadingView.setVisibility(View.GONE);
                    String errorMsg = ErrorMessageUtil.getErrorMessage(fragment.getContext(), response.error);
                    Toaster.showText(fragment.getContext(), errorMsg);
                }
            }
        });
    }

    /**
     * Asks the server to unbind a code. On result 1 the code is removed from the manager's stored
     * data; otherwise the server's error message is shown. The list here is not edited directly.
     */
    private void deleteCode(final String code) {
        InviteCodeManager.getInstance().requestData(fragment, code, new Observer<ApiResponse<Data>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<Data> response) {
                if (response.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    if (response.data.getResult() == 1) {
                        Toaster.showText(fragment.getContext(), response.data.getMsg());
                        InviteCodeManager.getInstance().removeInviteCode(fragment.getContext(), code);
                    } else {
                        Toaster.showText(fragment.getContext(), response.data.getErrorMsg());
                    }
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                    Toaster.showText(fragment.getContext(), ErrorMessageUtil.getErrorMessage(fragment.getContext(), response.error));
                }
            }
        });
    }

    public void setSelectListener(InviteCodeSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Reads the manager's stored data, not inviteCodes, and returns the first code with isActive
     * 1, or null when none matches.
     */
    public InviteCode getActiveCode() {
        InviteCodeManager manager = InviteCodeManager.getInstance();
        InviteCodeData data = manager.loadData(fragment.getContext());
        for (InviteCode ic : data.getList()) {
            if (ic.getIsActive() == 1) {
                return ic;
            }
        }
        return null;
    }

    /**
     * Returns the first stored code whose dwcode equals DEFAULT_CODE, or null.
     */
    public InviteCode getDefaultCode() {
        InviteCodeManager manager = InviteCodeManager.getInstance();
        InviteCodeData data = manager.loadData(fragment.getContext());
        for (InviteCode ic : data.getList()) {
            if (Objects.equals(ic.getDwcode(), DEFAULT_CODE)) {
                return ic;
            }
        }
        return null;
    }

    /**
     * Compared against the stored hold code and against each code's dwcode.
     */
    public static final String DEFAULT_CODE = "000000";

    private static final String PREF_NAME_BASE = "InviteCodeHelper";

    private static final String LAST_ACTIVE_CODE_KEY = "last_active_code";

    private static final String HOLD_CODE_KEY = "hold_code";

    private static final String TOOLBAR_BACKGROUND_KEY = "toolbar_background_image";

    /**
     * Preferences file per account: the base name while the account is incomplete, otherwise the
     * base plus "_" and the fid; a fid of 42 gives "InviteCodeHelper_42".
     */
    public String getPrefName() {
        return AccountManager.getInstance().isAccountIncomplete() ? PREF_NAME_BASE : PREF_NAME_BASE + "_" + AccountManager.getInstance().getCurrentAccount().getFid();
    }

    /**
     * Stores the hold code in the current account's preferences; verifyCode writes null here after
     * a status 2 result.
     */
    public void saveHoldCode(String code) {
        PreferencesUtil.putString(fragment.getContext(), getPrefName(),
                HOLD_CODE_KEY, code);
    }

    /**
     * Returns null when nothing is stored, which onDataLoaded treats as different from
     * DEFAULT_CODE.
     */
    public String getHoldCode() {
        return PreferencesUtil.getString(fragment.getContext(), getPrefName(),
                HOLD_CODE_KEY, (String) null);
    }

    /**
     * Fetches toolbar background data for a unit and caches the response's data string under a
     * per-unit key in the current account's preferences, warming Glide's cache when the string is
     * not blank.
     */
    public void loadToolbarBackground(final String unitCode) {
        NetworkManager.getInstance()
                .getClient("https://home.service.example/")
                .create(InviteCodeApi.class)
                .getBannerToolsImage(unitCode)
                .observe(fragment, new Observer<ApiResponse<String>>() {
            @Override
            public void onChanged(@Nullable ApiResponse<String> response) {
                if (response.isSuccess()) {
                    String responseBody = response.data;
                    if (EmptyUtil.isNotBlank(responseBody)) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            int result = jsonObject.optInt("result");
                            // Only result 1 writes to preferences; other results and parse
                            // failures leave the cached value untouched.
                            if (result == 1) {
                                String imageData = jsonObject.getString("data");
                                // The key adds the unit code, so unit "12345" is stored under
                                // "toolbar_background_image_12345".
                                PreferencesUtil.putString(fragment.getContext(), getPrefName(),
                                        TOOLBAR_BACKGROUND_KEY + "_" + unitCode, imageData);
                                if (EmptyUtil.isNotBlank(imageData)) {
                                    Glide.with(fragment).load(imageData).preload();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Reads the per-unit key written by loadToolbarBackground and parses it into a
     * ToolbarBackground; returns null when the value is missing, blank or fails to parse.
     */
    public ToolbarBackground getToolbarBackground(String unitCode) {
        String value = PreferencesUtil.getString(fragment.getContext(), getPrefName(),
                TOOLBAR_BACKGROUND_KEY + "_" + unitCode, (String) null);
        if (EmptyUtil.isNotBlank(value)) {
            try {
                return GsonProvider.fromJson(value, ToolbarBackground.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Receives the code chosen or newly made active, and a call each time the popup is dismissed.
     */
    public interface InviteCodeSelectListener {

        void onSelected(InviteCode inviteCode);

        void onDismiss();

    }

}
