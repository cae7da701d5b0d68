/*
 * Adds people and groups to a class. The inherited add-member screen supplies the contact input
 * and the selection. This subclass reads the class, course, verification and member-type settings
 * from its arguments, opens a web page to look up a typed contact, and posts the chosen members.
 * With verification on, a join-request popup collects a message before the post; otherwise the
 * selection is posted at once. The post runs through one loader slot, which is destroyed before
 * each new request and after each result, so a success closes the host activity with RESULT_OK and
 * an empty reply offers a retry.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.contacts.ChooseMember;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.AddMemberFragment;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加成员
 */
@NBSInstrumented
public class MemberAddFragment extends AddMemberFragment {

    /**
     * Id of the one loader used for submission; postMembers, the popup's reset and
     * handleLoadResult all destroy the loader by this id.
     */
    private static final int LOADER_SUBMIT = 65519;
    /**
     * Request code for the contact lookup page; onActivityResult acts only on results that carry
     * this code.
     */
    private static final int REQUEST_SELECT_MEMBER = 0xFFF2;
    /**
     * Passed to JoinRequestPopup each time the popup is opened.
     */
    private static final int MODE_MEMBER = 3;

    private LoaderManager loaderManager;

    private String classId;
    private String courseId;
    private boolean needVerification;
    private int memberType;
    private List<ChooseMember> selectedMembers;

    /**
     * Created by showJoinRequestPopup and stays null while verification is off, so every use
     * checks it for null first.
     */
    private JoinRequestPopup helper;
    private SubmitCallback callback;

    public static MemberAddFragment newInstance2(Bundle bundle) {
        MemberAddFragment fragment = new MemberAddFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read here, so these fields are set only once the view is being created; a
        // missing key gives null for the ids, false for needVerification and 0 for memberType.
        Bundle args = getArguments();
        classId = args.getString("classId");
        courseId = args.getString("courseId");
        needVerification = args.getBoolean("needVerification");
        memberType = args.getInt("memberType");

        // Kept for postMembers, the popup's reset and the loader callbacks, which all work on the
        // same submit loader.
        loaderManager = getLoaderManager();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onContactEditReady(EditText editText) {
        editText.setHint("输入邮箱/手机号/学号");
    }

    @Override
    protected void onContactAdded(String contact, String inputType) {
        // The typed contact itself is not sent; the lookup URL is built from the class, the course
        // and inputType, and the page returns the chosen person through onActivityResult.
        hideKeyboard(contactEdit);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.fetchStuDetailUrl(classId, courseId, inputType));
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        // Started from the host activity, so the result first goes to the activity and reaches
        // onActivityResult here only if the activity passes it on.
        getActivity().startActivityForResult(intent, REQUEST_SELECT_MEMBER);
    }

    /**
     * The selection is kept in selectedMembers so that a retry, or the verification popup's
     * submit, can resend the same members.
     */
    @Override
    protected void onSelectionChanged(List<ChooseMember> selectedMembers) {
        this.selectedMembers = selectedMembers;
        if (needVerification) {
            showJoinRequestPopup();
        } else {
            submitMembers(selectedMembers);
        }
    }

    /**
     * Without verification there is no message to send, so an empty string is passed.
     */
    protected void submitMembers(List<ChooseMember> selectedMembers) {
        postMembers("", selectedMembers);
    }

    protected void postMembers(String msg, List<ChooseMember> selectedMembers) {
        // initLoader reuses a loader that already holds this id, so dropping the old one first
        // makes it build a new DataLoader with the new entity.
        loaderManager.destroyLoader(LOADER_SUBMIT);

        try {
            JSONArray array = new JSONArray();
            List<ChooseMember> groupInfoList = new ArrayList<>();
            // Personal members become JSON objects in the memberInfo array, group members are only
            // collected here, and any other member type is ignored.
            for (ChooseMember item : selectedMembers) {
                if (item.getMemberType() == ChooseMember.MEMBER_TYPE.PERSONAL.ordinal()) {
                    JSONObject jsonObject = buildPersonJson(item.getPersonal());
                    // A person without a puid gives null and is left out of the array.
                    if (jsonObject != null) {
                        array.put(jsonObject);
                    }
                } else if (item.getMemberType() == ChooseMember.MEMBER_TYPE.GROUP.ordinal()) {
                    groupInfoList.add(item);
                }
            }

            String groupIds = "";
            // Group ids are joined only in verification mode, and otherwise no groupIds part is
            // sent. For groups with ids 7 and 9 the loop builds "7,9", with no comma after the
            // last id.
            if (needVerification) {
                for (int i = 0; i < groupInfoList.size(); i++) {
                    ChooseMember item = groupInfoList.get(i);
                    groupIds += item.getGroup().getId();
                    if (i < groupInfoList.size() - 1) {
                        groupIds += ",";
                    }
                }
            }

            // The payload is one object whose memberInfo key holds the array, for example
            // {"memberInfo":[{"uid":...}]}; with no persons the array is empty.
            JSONObject memberInfo = new JSONObject();
            memberInfo.put("memberInfo", array);
            String content = NBSJSONObjectInstrumentation.toString(memberInfo);

            // Every field is sent as a UTF-8 string part; numbers and booleans are sent as text,
            // so a memberType of 2 becomes "2" and needVerification becomes "true" or "false".
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            entity.addPart("classId", new StringBody(classId, Charset.forName("UTF-8")));
            entity.addPart("courseId", new StringBody(courseId, Charset.forName("UTF-8")));
            entity.addPart("memberType", new StringBody(memberType + "", Charset.forName("UTF-8")));
            entity.addPart("needVerification", new StringBody(needVerification + "", Charset.forName("UTF-8")));
            if (needVerification) {
                // Only verification requests carry the message typed in the popup.
                entity.addPart("msgContent", new StringBody(msg, Charset.forName("UTF-8")));
            }
            entity.addPart("memberInfo", new StringBody(content, Charset.forName("UTF-8")));
            if (!StringUtils.isEmpty(groupIds)) {
                entity.addPart("groupIds", new StringBody(groupIds, Charset.forName("UTF-8")));
            }

            // Verification mode selects a different endpoint, which reaches the DataLoader through
            // the apiUrl argument.
            String url = needVerification ? ApiUrls.getAddMemberVerifyUrl() : ApiUrls.getAddMemberUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", url);
            loaderManager.initLoader(LOADER_SUBMIT, args, new ResultLoaderCallbacks(entity));
            // The loading view stays up until handleLoadResult hides it.
            showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a contact to the uid, uname, name, email and phone fields. Returns null when the
     * contact or its puid is missing or the JSON cannot be built, and postMembers then skips that
     * person.
     */
    private JSONObject buildPersonJson(ContactPersonInfo info) {
        if (info == null || StringUtils.isEmpty(info.getPuid())) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", info.getPuid());
            jsonObject.put("uname", info.getUname());
            jsonObject.put("name", info.getName());
            jsonObject.put("email", info.getEmail());
            jsonObject.put("phone", info.getPhone());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the reply body. A result of 1 means success; any other value, including a missing key
     * read as 0, shows errorMsg and leaves the screen open.
     */
    private void handleSubmitResult(Result result) {
        try {
            // The outside callback is told first, whatever the outcome.
            if (callback != null) {
                callback.onFinished();
            }
            JSONObject object = NBSJSONObjectInstrumentation.init(result.getRawData());
            if (object.optInt("result") == 1) {
                String msg = object.optString("msg");
                if (!StringUtils.isEmpty(msg)) {
                    ToastUtils2.showToast(activity, msg);
                }
                // The popup is dismissed only on success.
                if (helper != null) {
                    helper.dismiss();
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                String errorMsg = object.optString("errorMsg");
                if (!StringUtils.isEmpty(errorMsg)) {
                    ToastUtils2.showToast(activity, errorMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils2.showToast(activity, ActivityUtils.getErrorMessage(activity, e));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The lookup page returns the person inside a bundle under "data"; if either the bundle or
        // the person is missing, handling stops without a message.
        if (requestCode == REQUEST_SELECT_MEMBER && resultCode == Activity.RESULT_OK && data != null) {
            Bundle bundle = data.getBundleExtra("data");
            if (bundle == null) {
                return;
            }
            ContactPersonInfo info = bundle.getParcelable("personal");
            if (info == null) {
                return;
            }
            // Hands the person to the inherited addPerson, then clears the input for the next
            // contact.
            addPerson(info);
            clearContactInput();
        }
    }

    public void showRetryDialog(String msg) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setTitle(R.string.prompt);
        dialog.setMessage(msg)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With verification on, a retry goes back through the popup's submitInput;
                        // without it, the stored selection is posted again with no message.
                        if (needVerification) {
                            if (helper != null) {
                                helper.submitInput();
                            }
                        } else {
                            submitMembers(selectedMembers);
                        }
                    }
                })
                .setNegativeButton("取消", null);
        dialog.show();
        // The dialog is registered with the shared DialogManager as well as shown.
        DialogManager.getInstance().addDialog(dialog);
    }

    private void showJoinRequestPopup() {
        // A new popup replaces any earlier one each time the selection changes.
        helper = new JoinRequestPopup(this, getLoaderManager(), MODE_MEMBER);
        helper.show(rootView, new JoinRequestPopup.SubmitListener() {
            @Override
            public void onSubmit(String input) {
                postMembers(input, selectedMembers);
            }

            @Override
            public void reset() {
                // A reset of the popup drops the submit loader, so no pending result from it is
                // delivered.
                loaderManager.destroyLoader(LOADER_SUBMIT);
            }
        });
    }

    public void setCallback(SubmitCallback callback) {
        this.callback = callback;
    }

    public interface SubmitCallback {
        void onFinished();
    }

    /**
     * Raw LoaderCallbacks, so onLoadFinished gets an Object and casts it to Result. Each instance
     * holds the entity for one request, which onCreateLoader hands to the DataLoader.
     */
    private final class ResultLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        MultipartEntity entity;

        ResultLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_SUBMIT) {
                return new DataLoader(activity, args, entity);
            }
            // Any other id gets no loader.
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleLoadResult(loader, (Result) data);
        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            // The loader is destroyed as soon as its result arrives, so a later post or retry
            // always starts a new one.
            loaderManager.destroyLoader(LOADER_SUBMIT);
            hideLoading();
            if (helper != null) {
                helper.onFinished();
            }
            // Any non-empty body goes to handleSubmitResult, even one that reports failure; only
            // an empty body is treated as a failed request, with a toast and a retry dialog.
            if (!StringUtils.isEmpty(result.getRawData())) {
                handleSubmitResult(result);
            } else {
                String msg = result.getMessage();
                ToastUtils2.showToast(activity, msg);
                showRetryDialog(msg);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }
    }
}
