/*
 * Background loader that fetches a shared-note list over HTTP and parses it into a
 * TShareNoteDataList. onStartLoading forces a load every time, and loadInBackground calls
 * loadData. loadData chooses a request form based on which inputs are set, parses the JSON with
 * Gson, and fills in empty data and list objects. An empty URL, a blank response or any exception
 * produces an error result with result code 0 and a message instead of throwing.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.mobile.note.bean.TShareNoteList;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;

@NBSInstrumented
public class TShareNoteLoader extends AsyncTaskLoader {

    protected Context context;
    protected String url;
    protected List<NameValuePair> params;
    /**
     * The constructor does not assign entity, isEncrypted or isPost, so they stay null and false
     * unless a subclass sets them.
     */
    protected MultipartEntity entity;
    protected boolean isEncrypted;
    protected boolean isPost;

    private NoteImageDao accountManager;


    public TShareNoteLoader(Context context, Bundle args) {
        super(context);
        this.context = context;
        this.url = args.getString("url");
        // Unchecked cast of the Bundle's serializable extra. A missing key gives null params,
        // which sends loadData to the entity or plain fetch path.
        this.params = (List<NameValuePair>) args.getSerializable("nameValuePairs");

        accountManager = NoteImageDao.getInstance(context);
    }


    public TShareNoteDataList loadData() {
        TShareNoteDataList result;

        try {
            // 判断url是否为空
            if (StringUtils.isEmpty(url)) {
                result = buildErrorResult(context, null, context.getString(R.string.exception_url_is_empty));
                return result;
            }

            String persondata = null;


            // Priority order is params, then a multipart entity, then a plain fetch of the URL.
            if (params != null) {
                persondata = NetworkUtils.requestString(url, params, isEncrypted, isPost);
            } else if (entity != null) {
                persondata = NetworkUtils.postEntity(url, entity, isEncrypted);
            } else {
                persondata = NetworkUtils.fetchString(url, isEncrypted);
            }

            // A blank response is reported with the data-get-error message and is never passed to
            // the parser.
            if (StringUtils.isBlank(persondata)) {
                result = buildErrorResult(context, null, context.getString(R.string.exception_data_get_error));
                return result;
            }

            Gson gson = GsonProvider.getGson();
            // For any non-null Gson the instanceof test is true, so parsing goes through the NBS
            // wrapper.
            result = (!(gson instanceof Gson) ? gson.fromJson(persondata, TShareNoteDataList.class)
                    : NBSGsonInstrumentation.fromJson(gson, persondata, TShareNoteDataList.class));
            // A missing data object or list is replaced with an empty one, so a successful parse
            // can be read as result.getData().getList() without null checks.
            if (result.getData() == null) {
                result.setData(new TShareNoteList());
            }
            if (result.getData().getList() == null) {
                result.getData().setList(new ArrayList<>());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the request or parsing is caught here and turned into an error
            // result. This includes the NullPointerException raised when the parse returns null.
            result = buildErrorResult(context, e, null);
        }

        return result;
    }


    @Override
    protected void onStartLoading() {
        // Loads on every start and keeps no cached result, so each start sends a new request.
        forceLoad();
    }

    @Override
    public Object loadInBackground() {

        return   loadData();
    }


    protected TShareNoteDataList buildErrorResult(Context ctx, Exception e, String defaultMessage) {
        TShareNoteDataList dataList = new TShareNoteDataList();
        dataList.setResult(0);
        // An exception's message takes precedence; otherwise the given default message is used.
        if (e != null) {
            dataList.setErrorMsg(ActivityUtils.getExceptionMessage(ctx, e));
        } else {
            dataList.setErrorMsg(defaultMessage);
        }
        return dataList;
    }

}
