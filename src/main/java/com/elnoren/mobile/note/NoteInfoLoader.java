/*
 * Loads one note from a URL on a loader thread and parses it into TData<NoteInfo>. When the result
 * belongs to the current account, it is reconciled with the local note and image stores. Failures
 * never throw out of loadNote. Instead they come back as TData with result 0 and an error message.
 * A successful note is compared with the local copy by version, update time and edit status. The
 * loader then either stores the server copy, leaves the local copy alone, or schedules a push of
 * the local note. Image records are saved with any local file details they already had.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.json.GsonProvider;
import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.player.NoteSearchManager;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 笔记内容
 *
 */
@NBSInstrumented
public class NoteInfoLoader extends AsyncTaskLoader<TData<NoteInfo>> {
    public static final int ERROR_CODE = -20;
    private String url;
    private List<NameValuePair> nameValuePairs;
    private Class clazz;
    private boolean useCache;
    private boolean useTimeout;
    private Context context;
    private NoteDao noteManager;
    private NoteImageDao imageManager;
    /**
     * Created during construction, so it posts to the looper of the thread that built the loader
     * rather than the loader's worker thread.
     */
    private Handler handler = new Handler();

    public NoteInfoLoader(Context context, Bundle args, Class clazz,
                          boolean useCache, boolean useTimeout) {
        super(context);
        this.context = context;
        url = args.getString("url");
        nameValuePairs = (List<NameValuePair>) args.getSerializable("nameValuePairs");
        this.clazz = clazz;
        this.useCache = useCache;
        this.useTimeout = useTimeout;
        noteManager = NoteDao.getInstance(context);
        imageManager = NoteImageDao.getInstance(context);
    }

    @Override
    public TData<NoteInfo> loadInBackground() {
        return loadNote();
    }

    /**
     * Early returns for an empty URL or empty response skip setJson and the sync block below. Only
     * fetched responses reach them.
     */
    public TData<NoteInfo> loadNote() {
        TData<NoteInfo> tData = null;
        String json = null;
        try {
            if (StringUtils.isEmpty(url)) {
                return buildErrorData(context, null, context.getString(R.string.exception_url_is_empty));
            }

            // With useTimeout, the fetch goes through fetchWithTimeout with the value 5000.
            // Otherwise it uses plain fetch. Both honour useCache.
            if (useTimeout) {
                json = NetworkUtils.fetchWithTimeout(url, 5000, useCache);
            } else {
                json = NetworkUtils.fetch(url, useCache);
            }
            if (CoreStringUtils.isEmpty(json)) {
                return buildErrorData(context, null, context.getString(R.string.exception_data_get_error));
            }

            // Builds TData<clazz> at runtime so Gson can fill the generic data field.
            ParameterizedType parameterizedType = parameterizedType(TData.class, clazz);

            Gson obj = GsonProvider.getGson();
            tData =  (TData<NoteInfo>) (!(obj instanceof Gson) ? obj.fromJson(json, parameterizedType) : NBSGsonInstrumentation.fromJson(obj, json, parameterizedType));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, whether from the network or from parsing, is turned into error data
            // instead of being propagated.
            tData = buildErrorData(context, e, null);
        }
        // Runs for both parsed and exception results, so a parse failure still carries the raw
        // text that was fetched.
        tData.setJson(json);

        if (tData != null && tData.getResult() == 1) {
            if (tData.getData() != null) {
                final NoteInfo info = tData.getData();
                String uid = AccountManager.getInstance().getCurrentAccount().getUid();
                String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
                // Syncing only happens when the current account's uid matches the creator id, or
                // its puid matches the creator puid.
                if (TextUtils.equals(uid, info.getCreaterId()) || StringUtils.isEqual(puid, info.getCreaterPuid())) {
                    Note note = noteManager.getNoteByCid(info.getCid());
                    // The server copy goes to noteManager.uploadNote when there is no local note.
                    // It also goes when the server version is higher and its update time is not
                    // older. For example, local version 3 at time 100 against server version 4 at
                    // 120 is stored, but server version 4 at 90 is not.
                    if (note != null && info.getVersion() > note.getVersion() || note == null) {
                        if (note == null || info.getUpdateTime() >= note.getUpdateTime()) {
                            noteManager.uploadNote(info);
                        }
                    } else if (note != null && note.getEditStatus() == 0 || note.getEditStatus() == 5) {
                        // 无需处理
                    } else {
                        // 上传本地笔记
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                NoteSearchManager.getInstance(getContext()).uploadNote(info.getCid(), (TaskCallback) null);
                            }
                        });
                    }
                    List<NoteImage> imgs = info.getImgs();
                    if (imgs != null && !imgs.isEmpty()) {
                        NoteImageDao manager = NoteImageDao.getInstance(getContext());
                        NoteImage temp = null;
                        // Each server image is saved after copying the local path and file time
                        // from the stored record with the same code. This way, re-saving server
                        // data keeps the downloaded-file details.
                        for (NoteImage img : imgs) {
                            temp = manager.getById(img.getCode());
                            if (temp != null) {
                                img.setLocalPath(temp.getLocalPath());
                                img.setLocalFileTime(temp.getLocalFileTime());
                            }
                            imageManager.save(img);
                        }
                    }
                }
            }
        }
        return tData;
    }

    // 生成一个错误数据对象
    protected TData<NoteInfo> buildErrorData(Context context, Exception e, String msg) {
        TData<NoteInfo> tData = new TData<NoteInfo>();
        tData.setResult(0);
        if (e != null) {
            tData.setErrorMsg(ActivityUtils.getErrorDetail(context, e));
        } else {
            tData.setErrorMsg(msg);
        }
        return tData;
    }

    @Override
    protected void onStartLoading() {
        // Every start triggers a fresh load. No earlier result is delivered in its place.
        forceLoad();
    }

    /**
     * Describes raw<args...> as a top-level type with a null owner. For example, (TData.class,
     * NoteInfo.class) stands for TData<NoteInfo>.
     */
    static ParameterizedType parameterizedType(final Class raw, final Type... args) {
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }

            public Type[] getActualTypeArguments() {
                return args;
            }

            public Type getOwnerType() {
                return null;
            }
        };
    }
}
