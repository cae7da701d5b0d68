/*
 * Shows a class invitation QR dialog when the web page asks with type 1, chaining three
 * asynchronous steps. First the class id from the request is fetched through CourseRepository, and
 * the loaded Clazz is kept in the clazz field. Next its invite code is requested from the server,
 * and the first entry of the response's data array becomes the CourseQrCode shown in the dialog.
 * From the dialog, tapping the class name launches CreateClassActivity for a rename, and the
 * result replaces clazz and updates the dialog. Forwarding reloads the course before sharing the
 * QR code.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.fanya.aphone.CourseRepository;
import com.elnoren.fanya.aphone.view.InviteQrDialog;
import com.elnoren.fanya.common.FanyaConfig;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.CreateClassActivity;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.study.api.CourseApi;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.library.network.NetworkManager;
import com.elnoren.library.network.retrofit.ResponseBodyParser;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@JsProtocol(protocolName = "CLIENT_SHOW_CUSTOMER_DIALOG")
public class ShowCustomerDialogProtocol extends BaseJsProtocol {
    /**
     * Holds the activity passed at construction. It is used as the context for repository calls,
     * the dialog and intents.
     */
    private Activity activity20;
    private static final int REQUEST_CODE_CREATE_CLASS = 0x9308;

    public ShowCustomerDialogProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity20 = activity;
    }

    @Override
    public void handleProtocol(String data) {
        dispatchRequest(data);
    }

    private void dispatchRequest(String data) {
        try {
            if (StringUtils.isEmpty(data))
                return;
            JSONObject jsonObject = new JSONObject(data);
            int type = jsonObject.optInt("type");
            // Only type 1 is handled, and other types are ignored. If the data object is absent,
            // dataJsonObject is null and the next call throws; the catch below absorbs it, so
            // nothing is shown.
            switch (type) {
                case 1:
                    JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                    String clazzId = dataJsonObject.optString("clazzId");
                    loadClazz(clazzId);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Clazz clazz;

    private void loadClazz(String clazzId) {
        CourseRepository.fetchClazz(activity20, clazzId, new Observer<Clazz>() {
            @Override
            public void onChanged(@Nullable Clazz clazz) {
                onClazzLoaded(clazz);
            }

            public void onClazzLoaded(@Nullable Clazz clazz) {
                // The loaded class is stored in the field so that later dialog callbacks and the
                // rename result all work on the same value. A null result ends the chain, and no
                // invite request is sent.
                ShowCustomerDialogProtocol.this.clazz = clazz;
                if (ShowCustomerDialogProtocol.this.clazz == null) {
                    return;
                }
                requestInviteCode(ShowCustomerDialogProtocol.this.clazz);
            }
        });
    }

    private void requestInviteCode(Clazz clazz) {
        // For example, a clazz.id of 42 gives SERVER_URL +
        // "gas/clsInviteCode?clazzid=42&fields=id,clazzId,inviteCode,cls2DBCUrl", which is passed
        // to the API as a full URL.
        String url = String.format(FanyaConfig.SERVER_URL + "gas/clsInviteCode?clazzid=%s&fields=id,clazzId,inviteCode,cls2DBCUrl", clazz.id);
        CourseApi inviteApi = NetworkManager.getInstance()
                .setParser(new ResponseBodyParser() {
                    @Override
                    public Object parse(ResponseBody resq) throws IOException {
                        return parseResponse(resq);
                    }

                    public CourseQrCode parseResponse(ResponseBody rsBody) throws IOException {
                        String json = rsBody.string();
                        return parseQrCode(json);
                    }
                })
                .setBaseUrl(AppUrls.BASE_URL)
                .create(CourseApi.class);
        Call<CourseQrCode> call = inviteApi.getQrCodeByUrl(url);
        call.enqueue(new Callback<CourseQrCode>() {
            @Override
            public void onResponse(Call<CourseQrCode> call, Response<CourseQrCode> response) {
                // A null body, which comes from a blank response or an empty data array, shows no
                // dialog.
                if (response.body() != null) {
                    // This uses the clazz passed into requestInviteCode, so the dialog gets that
                    // class's course.
                    showInviteDialog(clazz.course, response.body());
                }
            }

            @Override
            public void onFailure(Call<CourseQrCode> call, Throwable e_) {
            }
        });
    }

    @Nullable
    private InviteQrDialog inviteDialog;

    private void showInviteDialog(final Course course, final CourseQrCode qrCode) {
        // Each request gets a new dialog with its own QR code and course; one still open is closed.
        if (inviteDialog != null && inviteDialog.isShowing()) {
            inviteDialog.dismiss();
        }
        inviteDialog = new InviteQrDialog(activity20);
        inviteDialog.showRemoteQrCode(qrCode.getInvitecode(), qrCode.getCls2dbcurl());
        // This setClazz reads the field rather than a parameter; the field holds the class whose
        // code was just requested.
        inviteDialog.setClazz(clazz);
        inviteDialog.setCourseName(course.name);
        inviteDialog.setListener(new InviteQrDialog.InviteQrListener() {
            @Override
            public void onClassNameClick(String cpi) {
                // The listener reads the clazz field at click time, so after a rename it passes
                // the renamed class.
                openRenameClass(cpi, course, clazz);
            }

            @Override
            public void onForwardClick() {
                shareCourseQrCode(course, clazz, qrCode);
            }
        });
        inviteDialog.show();
    }

    private void shareCourseQrCode(Course course, Clazz clazz, CourseQrCode qrCode) {
        // The course is fetched again by id before forwarding, and nothing is forwarded if it
        // comes back null.
        CourseRepository.fetchCourse(activity20, course.id, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                onCourseLoaded(course);
            }

            public void onCourseLoaded(@Nullable Course course) {
                if (course != null) {
                    ForwardHelper2.forwardCourseQrCode(activity20, course, qrCode);
                }
            }
        });
    }

    private void openRenameClass(String cpi, Course course, Clazz clazz) {
        Intent intent = new Intent(activity20, CreateClassActivity.class);
        Bundle outState = new Bundle();
        outState.putParcelable("courseInfo", course);
        outState.putParcelable("classInfo", clazz);
        outState.putString("title", activity20.getString(R.string.common_rename));
        intent.putExtras(outState);
        // The activity is started for a result so that onActivityResult can pick up the renamed
        // class under REQUEST_CODE_CREATE_CLASS.
        startForResult(intent, REQUEST_CODE_CREATE_CLASS);
    }

    private CourseQrCode parseQrCode(String json) {
        if (StringUtils.isBlank(json))
            return null;
        CourseQrCode courseQrCode = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray dataArray = jsonObject.optJSONArray("data");
            // Only the first element of data is used. A missing or empty array, or unparsable
            // JSON, returns null.
            if (dataArray != null && dataArray.length() > 0) {
                Gson gson = GsonProvider.getGson();
                courseQrCode = gson.fromJson(dataArray.get(0).toString(), CourseQrCode.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return courseQrCode;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This result comes only from a rename launched from the dialog, so inviteDialog has been
        // created by then. The returned Clazz replaces the field and is pushed to the dialog.
        if (requestCode == REQUEST_CODE_CREATE_CLASS && resultCode == Activity.RESULT_OK && data != null) {
            Clazz _clazz = data.getParcelableExtra("clazz");
            if (_clazz != null) {
                clazz = _clazz;
                inviteDialog.setClazz(clazz);
            }
        }
    }
}
