/*
 * Connects the note screens to two sources: a local SQLite database reached through the xutils
 * DbManager, and an HTTP service that answers with JSON objects holding a boolean "statu" and
 * either "data" or "msg". Note list and single-note requests go to the server when a network is up
 * and are merged into local NoteInfo rows; otherwise they are answered from the database. Results
 * go through a ResultCallback. For remote calls this happens on the HTTP callback; for local reads
 * it happens before the method returns. Upload, audio and segment tasks are rows keyed by note id
 * that callers add, mark and remove in steps. The sync-class methods forward requests with the
 * stored user id and relay the parsed reply. Database errors are printed and swallowed, so a
 * failing query yields null, an empty list or no callback instead of an exception.
 */
package com.selnevio.recordereditor.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnevio.database.VoiceNoteDatabase;
import com.selnevio.core.xutils.DbManager;
import com.selnevio.core.xutils.x;
import com.selnevio.core.xutils.common.Callback;
import com.selnevio.core.xutils.common.util.KeyValue;
import com.selnevio.core.xutils.db.sqlite.SqlInfo;
import com.selnevio.core.xutils.db.sqlite.WhereBuilder;
import com.selnevio.core.xutils.ex.DbException;
import com.selnevio.core.xutils.http.HttpMethod;
import com.selnevio.core.xutils.http.RequestParams;
import com.selnevio.recordereditor.entity.AudioTask;
import com.selnevio.recordereditor.entity.CombineTask;
import com.selnevio.recordereditor.entity.NoteInfo;
import com.selnevio.recordereditor.entity.UploadTask;
import com.selnevio.recordereditor.listener.ResultCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Each instance keeps the context it was built with and a DbManager opened from it. hasAudioTask,
 * the audio task methods, getRecordNotes and getLatestNote look up their own DbManager for the
 * same database through x.getDb.
 */
public class NoteDataManager {
    private static String TAG = "DATAMANAGER";
    private Context context;
    private DbManager dbManager;

    public NoteDataManager(Context context){
        this.context = context;
        // Opened once per instance. Every method that uses the field shares this handle with the
        // others on the same instance.
        dbManager = x.getDb(VoiceNoteDatabase.getInstance().getDatabase(context));
    }

    /**
     * Loads one page of the stored user's notes. params must hold Integer "currentPage"
     * (zero-based) and "pageSize"; "isRefresh", "keys" and "searchkeyword" are optional. Only a
     * refresh made while a network is available goes to the server. Otherwise the page is read
     * from the database and handed to the callback before this method returns. A missing
     * currentPage or pageSize makes the unboxing cast throw NullPointerException, which the
     * DbException catch below does not handle.
     */
    public void loadNoteList(final Map<String,Object> params,final ResultCallback callback){
        try{
            // When no user is stored, the user id is the empty string.
            SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
            final String userid = preferences.getString("login_user_id", "");
            preferences.getString("login_user_personal_name", "");
            final int currentPage = (int)params.get("currentPage");
            final int pageSize = (int)params.get("pageSize");
            // isRefresh defaults to false, so a caller that omits it always gets the local page,
            // even when online.
            final boolean refresh = params.containsKey("isRefresh")?(boolean)params.get("isRefresh"):false;
            final String classtag = (String)params.get("keys");
            final String keyword = (String)params.get("searchkeyword");
            // Both conditions are needed for the server path; an offline call or a non-refresh
            // call falls through to the local branch.
            if(isNetworkAvailable()&&refresh){
                String url = "http://notes.example/newnote/compoundsearch";
                RequestParams queryParams = new RequestParams(url);
                queryParams.addBodyParameter("type", "0");
                queryParams.addBodyParameter("userid", userid);
                // The server expects an item offset rather than a page number. For example,
                // currentPage 2 with pageSize 20 sends index 40 together with limit 20.
                queryParams.addBodyParameter("index", currentPage*pageSize+"");
                // The class tag and the search keyword are sent only when non-empty, so an empty
                // string and a missing key behave the same.
                if(!TextUtils.isEmpty(classtag)) {
                    queryParams.addBodyParameter("keys",classtag);
                }
                if(!TextUtils.isEmpty(keyword)){
                    queryParams.addBodyParameter("searchkeyword",keyword);
                }
                queryParams.addBodyParameter("limit", pageSize+"");
                // The reply arrives asynchronously, so on this path loadNoteList returns before
                // the callback runs.
                x.http().post(queryParams, new Callback.CommonCallback() {
                    public void handleResponse(String result){
                        final JSONObject resultObj = JSONObject.parseObject(result);
                        boolean statu = resultObj.getBoolean("statu");
                        // Only a true statu leads to parsing "data" as an array of NoteInfo; a
                        // false statu reports the server's msg instead.
                        if(statu){
                            JSONArray array = resultObj.getJSONArray("data");
                            List<NoteInfo> netNoteInfos = JSONArray.parseArray(array.toJSONString(),NoteInfo.class);
                            // Collects local notes keyed by noteId, so they can replace matching
                            // server entries or be added to the result. A later put with the same
                            // id overwrites an earlier one, so a record note overrides the plain
                            // local row that shares its id.
                            Map<String,NoteInfo> mapInfo = new HashMap<String,NoteInfo>();
                            // Local rows are merged only on the first page. Later pages carry
                            // server results alone, so local-only notes are not repeated on every
                            // page.
                            if(currentPage==0){ //第一页，需要合并本地数据
                                try {
                                    // This user's local notes whose statu is not 2, newest update
                                    // first, then newest creation first.
                                    List<NoteInfo> localNoteInfos = dbManager.selector(NoteInfo.class)
                                            .where("userId", "=", userid)
                                            .and("statu", "!=","2")
                                            .orderBy("updateTime", true)
                                            .orderBy("createTime", true)
                                            .findAll();
                                    if(localNoteInfos!=null&&localNoteInfos.size()>0){
                                        for(NoteInfo info:localNoteInfos){
                                            mapInfo.put(info.getNoteId(),info);
                                        }
                                    }
                                    // Notes joined with their audio tasks. Each one is tagged
                                    // noteType "2" before it enters the map.
                                    List<NoteInfo> recordNotes = getRecordNotes(userid);
                                    if(recordNotes!=null&&recordNotes.size()>0){
                                        for(NoteInfo record:recordNotes){
                                            // getRecordNotes already excludes statu 0, so every
                                            // record coming through here ends up with statu 5.
                                            if(record.getStatu()!=0){
                                                record.setStatu(5);
                                            }
                                            record.setNoteType("2");
                                            mapInfo.put(record.getNoteId(),record);
                                        }
                                    }
                                }catch (DbException e){
                                    e.printStackTrace();
                                }
                            }
                            // Every server note is first given statu 2. When the map holds a local
                            // entry with the same id, that local object takes the slot, and its
                            // map value is set to null so the loop below does not add it twice.
                            for(int i=0;i<netNoteInfos.size();i++){
                                NoteInfo netInfo = netNoteInfos.get(i);
                                netInfo.setStatu(2);
                                if(mapInfo.containsKey(netInfo.getNoteId())){ //取本地状态
                                    netNoteInfos.set(i,mapInfo.get(netInfo.getNoteId()));
                                    mapInfo.put(netInfo.getNoteId(),null);
                                }else{
                                    //检查是否有音频任务
                                    if (hasAudioTask(netInfo.getNoteId())   ) {
                                        // statu was set to 2 just above, so this test always
                                        // passes here: any server note that has an audio task ends
                                        // with statu 5.
                                        if (netInfo.getStatu() != 0) {
                                            netInfo.setStatu(5);
                                        }
                                    }
                                    netNoteInfos.set(i, netInfo);
                                }
                            }
                            // Map entries still non-null are local notes this server page did not
                            // return. Each is inserted at index 0, so they end up ahead of the
                            // server notes, in the reverse of the HashMap's iteration order.
                            Set<String> keys = mapInfo.keySet();
                            for(String key:keys){
                                if(mapInfo.get(key)!=null){
                                    netNoteInfos.add(0,mapInfo.get(key));
                                }
                            }
                            // The caller gets the merged list before mergeNotes writes it back,
                            // and both work on the same list object.
                            callback.onResult(netNoteInfos);
                            mergeNotes(netNoteInfos);
                        }else{
                            callback.onError(resultObj.getString("msg"));
                        }

                    }
                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((String)result);

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // Transport failures reach the caller as the throwable's toString text.
                        callback.onError(ex.toString());
                    }

                    @Override
                    public void onFinished() {
                    }
                });
            }else{
                // Local path, which pages by offset and limit; for example, currentPage 1 with
                // pageSize 10 skips 10 rows. Unlike the first server page, rows with statu 2 are
                // not excluded here.
                List<NoteInfo> localNoteInfos = dbManager.selector(NoteInfo.class)
                        .where("userId", "=", userid)
                        .orderBy("updateTime", true)
                        .offset(currentPage*pageSize)
                        .limit(pageSize)
                        .orderBy("createTime", true)
                        .findAll();
                // The null check sits in the loop condition, so a null result skips the loop and
                // the callback receives null.
                for(int i=0;localNoteInfos!=null&&i<localNoteInfos.size();i++){
                    NoteInfo info = localNoteInfos.get(i);
                    //检查是否有音频任务
                    if(hasAudioTask(info.getNoteId())){
                        if (info.getStatu() != 0) {
                            info.setStatu(5);
                        }
                        localNoteInfos.set(i,info);
                    }
                }
                // Only this branch checks the callback for null; the server branch calls it
                // unconditionally.
                if(callback!=null){
                    callback.onResult(localNoteInfos);
                }

            }

        }catch (DbException e){
            e.printStackTrace();
        }

    }
    /**
     * Reports whether at least one AudioTask row exists for the note id. A null id or a query
     * error yields false.
     */
    private boolean hasAudioTask(String noteid){
        if(noteid!=null){
            DbManager dbManager = x.getDb(VoiceNoteDatabase.getInstance().getDatabase(context));
            try{
                AudioTask audioTask = dbManager.selector(AudioTask.class).where("noteId","=",noteid).findFirst();
                if(audioTask != null)
                    return true;
                return false;
            }catch (DbException e){
                e.printStackTrace();
            }
        }
        return false;
    }
    /**
     * Persists a note fetched from the server as a synced row. noteType falls back to "2" when the
     * caller passed none. replace writes the whole row and overwrites any row that has the same
     * primary key.
     */
    private void markNoteType(NoteInfo noteInfo,String noteType){
        try{
            noteInfo.setNoteType(noteType==null?"2":noteType);
            noteInfo.setSynced(true);
            dbManager.replace(noteInfo);
        }catch (DbException e){
            e.printStackTrace();
        }
    }
    /**
     * Like markNoteType, but always uses noteType "2" and also forces statu to 2 before writing.
     */
    private void markNoteSynced(NoteInfo noteInfo){
        try{
            noteInfo.setStatu(2);
            noteInfo.setNoteType("2");
            noteInfo.setSynced(true);
            dbManager.replace(noteInfo);
        }catch (DbException e){
            e.printStackTrace();
        }
    }
    /**
     * Writes the merged list back into the database with one lookup per note. Ids not yet stored
     * are saved as synced, whatever their statu. For a stored id, the incoming entry replaces the
     * row only when its statu is 2 or 5 and either its updateTime is later or the stored row has
     * none. Local objects that loadNoteList put into the list carry the same updateTime as their
     * own row, so the later-than test leaves them unwritten.
     */
    private void mergeNotes(List<NoteInfo> netInfos){
        SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        preferences.getString("login_user_id", "");
        try{
            for(NoteInfo info:netInfos){
                NoteInfo dbinfo = dbManager.selector(NoteInfo.class).where("noteId","=",info.getNoteId()).findFirst();
                if(dbinfo!=null){
                    // When the incoming note has no updateTime, nothing is written for an existing
                    // row.
                    if(dbinfo.getUpdateTime()!=null&&info.getUpdateTime()!=null){
                        //更新时间不为空时，才比较更新
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // A timestamp that does not match yyyy-MM-dd HH:mm:ss skips only this
                        // note, because the ParseException is caught inside the loop.
                        try{
                            Date dbUpdateTime = format.parse(dbinfo.getUpdateTime());
                            Date netUpdateTime = format.parse(info.getUpdateTime());
                            // Equal times do not count as newer, so an unchanged server note never
                            // overwrites the local row.
                            if(netUpdateTime.getTime()>dbUpdateTime.getTime()){	//网络时间大于本地时间时更新笔记
                                info.setSynced(true);
                                if(info.getStatu()==2||info.getStatu()==5){
                                    dbManager.replace(info);
                                }
                            }
                        }catch (ParseException e){
                            e.printStackTrace();
                        }
                    }else if(info.getUpdateTime()!=null){
                        if(info.getStatu()==2||info.getStatu()==5){
                            dbManager.replace(info);
                        }
                    }

                }else{
                    info.setSynced(true);
                    dbManager.save(info);
                }
            }
        }catch (DbException e){
            e.printStackTrace();
        }
    }

    /**
     * Applies selected changes from params to the stored note found by "noteId": "recordFileUrl"
     * is written into the note's JSON content, and "statu" and "noteType" replace their fields
     * when present. When no note matches nothing happens, and the callback is never invoked on any
     * path.
     */
    public void updateNote(final Map<String,Object> params, final ResultCallback callback){
        try{
            String recordFile = (String)params.get("recordFileUrl");
            String noteid = (String)params.get("noteId");
            // -1 stands for "statu not given", so this method cannot set a note's statu to -1.
            int statu=-1;
            if(params.containsKey("statu")){
                statu = (int)params.get("statu");
            }
            String noteType = null;
            if(params.containsKey("noteType")){
                noteType = (String)params.get("noteType");
            }
            NoteInfo info = dbManager.selector(NoteInfo.class).where("noteId","=",noteid).findFirst();
            if(info!=null){
                String content = info.getContent();
                // The URL is merged only when the content already holds text, and that text must
                // parse as a JSON object. The object's other keys are kept.
                if(content!=null&&!TextUtils.isEmpty(content)&&!TextUtils.isEmpty(recordFile)){
                    JSONObject jsonObject = JSONObject.parseObject(content);
                    jsonObject.put("recordFileUrl",recordFile);
                    info.setContent(jsonObject.toJSONString());
                }
                if(statu!=-1){
                    info.setStatu(statu);
                }
                if(noteType!=null){
                    info.setNoteType(noteType);
                }
                dbManager.update(info);
            }

        }catch (DbException e ){
            e.printStackTrace();
        }

    }
    /**
     * Updates selected columns of a note that already exists. objectvalue and statu are always
     * written. content is written only when it parses to JSON with a non-empty recordFileUrl;
     * content without one is never saved through this method. A null note is ignored.
     */
    public void saveNote(NoteInfo info) {
        try {
            if (info != null) {
                String content = info.getContent();
                if(content!=null&&!TextUtils.isEmpty(content)){
                    JSONObject jsonObject = JSONObject.parseObject(content);
                    String recordFile = jsonObject.getString("recordFileUrl");
                    if (!TextUtils.isEmpty(recordFile)) {
                        dbManager.update(info,"content","objectvalue","statu");
                    }else{
                        dbManager.update(info,"objectvalue","statu");
                    }
                }else{
                    dbManager.update(info,"objectvalue","statu");
                }
            }
        }catch (DbException e){
            e.printStackTrace();
        }

    }
    /**
     * Sets statu on every row with this note id without loading them. When no row matches, the
     * table is unchanged.
     */
    public void updateNoteStatus(String noteid,int status){
        try{
            dbManager.update(NoteInfo.class, WhereBuilder.b("noteId", "=", noteid),new KeyValue("statu", status));
        }catch (DbException e){

            e.printStackTrace();
        }

    }
    /**
     * True only when an active network exists and reports itself available; it does not test
     * whether the server can be reached.
     */
    private boolean isNetworkAvailable() {

        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkinfo = cm.getActiveNetworkInfo();

        if (networkinfo == null || !networkinfo.isAvailable()) {
            return false;
        }

        return true;
    }
    /**
     * Returns the stored note, or null when it is absent or the query fails.
     */
    public NoteInfo findNote(String noteid){
        try{
            NoteInfo info = dbManager.selector(NoteInfo.class)
                    .where("noteId","=",noteid)
                    .findFirst();
            return info;
        }catch (DbException e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Delivers one note found by "noteId". Ids starting with "voice_", a true "local" flag, or no
     * network use the database; all other requests use the server.
     */
    public void getNote(final Map<String,Object> params, final ResultCallback callback){
        try{
            String noteid = (String)params.get("noteId");
            String noteType = (String)params.get("noteType");
            boolean local = false;
            if(params.containsKey("local")){
                local = (boolean)params.get("local");
            }
            // No network forces the local path even when the caller asked for the server.
            if(!isNetworkAvailable())
                local=true;
            if(!TextUtils.isEmpty(noteid)){
                if(noteid.startsWith("voice_")||local){
                    NoteInfo info = dbManager.selector(NoteInfo.class)
                            .where("noteId","=",noteid)
                            .findFirst();
                    if (callback != null) {
                        // info is null when the id is not stored, and the callback then receives
                        // null.
                        callback.onResult(info);
                    }
                    // A local note without content and with an id outside voice_ is re-fetched
                    // after onResult has already run, so the callback can fire twice. When
                    // offline, that fetch reports through onError.
                    if(info!=null&&info.getContent()==null&&!noteid.startsWith("voice_")){//内容为空时从服务器获取
                        fetchNoteFromServer(noteid,noteType,callback);
                    }
                }else{
                    fetchNoteFromServer(noteid,noteType,callback);
                }

            }else{
                // Null and empty ids both end here, and the callback must be non-null on this
                // path.
                callback.onError("id为空！");
            }

        }catch (DbException e){
            e.printStackTrace();
        }

    }
    /**
     * GETs one note by id. On success the note is given statu 2, synced and the requested id,
     * handed to the callback, and then stored through markNoteType with the requested noteType.
     */
    private void fetchNoteFromServer(final String noteid,final String noteType,final ResultCallback callback){
        String url = "http://notes.example/newnote/getnote?noteid="+noteid;
        RequestParams queryParams = new RequestParams(url);
        x.http().get(queryParams, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String)result);

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            public void handleResponse( String result){
                JSONObject resultObj = JSONObject.parseObject(result);
                boolean statu = resultObj.getBoolean("statu");
                if(statu){
                    NoteInfo info = JSONObject.parseObject(resultObj.getJSONObject("data").toJSONString(),NoteInfo.class);
                    info.setStatu(2);
                    info.setSynced(true);
                    // The id comes from the request, so the stored row uses the caller's id
                    // whatever the response data holds.
                    info.setNoteId(noteid);
                    callback.onResult(info);
                    // Stored after the callback, so the caller sees the note before it is
                    // persisted.
                    markNoteType(info,noteType);
                }else{
                    callback.onError(resultObj.getString("msg"));
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());

            }
            @Override
            public void onFinished() {
            }
        });
    }
    /**
     * Removes the note row only if it belongs to the stored user. No server call is made and there
     * is no callback.
     */
    public void deleteLocalNote(String noteid) {
        SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        final String userid = preferences.getString("login_user_id", "");
        try{
            dbManager.delete(NoteInfo.class,WhereBuilder.b("noteId","=",noteid).and("userId","=",userid));
        }catch (DbException e){
            e.printStackTrace();
        }
    }
    /**
     * Deletes a note owned by the stored user. voice_ ids are handled only in the database: the
     * deleted row count is reported, and zero rows is reported as an error. Other ids are deleted
     * locally first, without checking the count, then through an HTTP DELETE, and the callback
     * reports 1 or the server's msg.
     */
    public void deleteNote(String noteid,final ResultCallback callback) {
        if(!TextUtils.isEmpty(noteid)){
            try{
                SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
                final String userid = preferences.getString("login_user_id", "");
                if(noteid.startsWith("voice_")){
                    int removeRows = dbManager.delete(NoteInfo.class,WhereBuilder.b("noteId","=",noteid).and("userId","=",userid));
                    if(removeRows>0)
                        callback.onResult(removeRows);
                    else
                        callback.onError("删除失败！");
                }else{
                    // The local row is removed before the server answers, so a failed server
                    // delete still leaves it gone locally.
                    dbManager.delete(NoteInfo.class,WhereBuilder.b("noteId","=",noteid).and("userId","=",userid));
                    String url = "http://notes.example/newnote/delrecordnotelist?userid="+userid+"&noteids="+noteid;
                    RequestParams queryParams = new RequestParams(url);
                    x.http().request(HttpMethod.DELETE,queryParams, new Callback.CommonCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            handleResponse((String)result);

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException cex) {
                        }

                        public void handleResponse( String result){
                            JSONObject resultObj = JSONObject.parseObject(result);
                            boolean statu = resultObj.getBoolean("statu");
                            if(statu){
                                callback.onResult(1);
                            }else{
                                callback.onError(resultObj.getString("msg"));
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            callback.onError(ex.toString());

                        }

                        @Override
                        public void onFinished() {
                        }
                    });
                }

            }catch (DbException e){
                e.printStackTrace();
            }
        }else{
            // Null and empty ids are reported through onError without touching the database.
            callback.onError("id不可为空！");

        }
    }
    /**
     * Queues one file for upload under a note with statu 0. isAudio marks audio files so
     * removeAudioUploadTasks can drop just those. replace overwrites any row with the same primary
     * key instead of failing.
     */
    public void  addUploadTask(String noteId,String fileId,String filePath,boolean isAudio){
        UploadTask task = new UploadTask();
        task.setItemId(fileId);
        task.setNoteId(noteId);
        task.setLocalFilePath(filePath);
        task.setStatu(0);
        task.setNoteAudioFlag(isAudio);
        try{
            dbManager.replace(task);
        }catch (DbException e){
            e.printStackTrace();
        }
    }
    /**
     * Sets statu 1 on the task that matches both the note id and the item id.
     */
    public void markUploadTaskDone(String noteId, String itemId){
        try{
            dbManager.update(UploadTask.class,WhereBuilder.b("noteId","=",noteId)
                    .and("itemId","=",itemId)
                    ,new KeyValue("statu",1));
        }catch (DbException e){
            e.printStackTrace();
        }
    }
    /**
     * Copies only the given task's statu onto the stored row matching its note and item ids; a
     * null task is ignored.
     */
    public void updateUploadTask(UploadTask task) {
            if (task != null) {
                try{
                    dbManager.update(UploadTask.class,WhereBuilder.b("noteId","=",task.getNoteId())
                            .and("itemId","=",task.getItemId())
                            ,new KeyValue("statu",task.getStatu()));
                }catch (DbException e){
                    e.printStackTrace();
                }
            }

    }
    /**
     * Deletes only the tasks added with isAudio true and keeps the note's other uploads.
     */
    public void removeAudioUploadTasks(String noteId){
        try{
            dbManager.delete(UploadTask.class,WhereBuilder.b("noteId","=",noteId)
                    .and("noteAudioFlag","=",true));
        }catch (DbException e){
            e.printStackTrace();
        }

    }
    /**
     * Removes the single task matching both ids; no match leaves the table unchanged.
     */
    public void deleteUploadTask(String noteId,String itemId) {
        try{
            dbManager.delete(UploadTask.class,WhereBuilder.b("noteId","=",noteId)
                    .and("itemId","=",itemId));
        }catch (DbException e){
            e.printStackTrace();
        }

    }

    /**
     * Removes every upload task of the note, whatever its statu or audio flag.
     */
    public void deleteUploadTasks(String noteId) {
        try{
            dbManager.delete(UploadTask.class,WhereBuilder.b("noteId","=",noteId));
        }catch (DbException e){
            e.printStackTrace();
        }

    }
    /**
     * All upload tasks of a note in the order the query returns them; null on a query error.
     */
    public List<UploadTask> getUploadTasks(String noteId){
        try{
            List<UploadTask> tasks = dbManager.selector(UploadTask.class)
                    .where("noteId","=",noteId)
                    .findAll();
            return tasks;
        }catch (DbException e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Filters by statu: 0 matches tasks still at the value addUploadTask gives them, and 1 matches
     * those marked by markUploadTaskDone. Returns null on a query error.
     */
    public List<UploadTask> getUploadTasksByStatus(String noteId,int statu){
        try{
            return dbManager.selector(UploadTask.class).where("noteId","=",noteId).and("statu","=",statu).findAll();
        }catch (DbException e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * The task for one note and item, or null when absent or on a query error.
     */
    public UploadTask getUploadTask(String noteId,String itemId){
        try{
            UploadTask task = dbManager.selector(UploadTask.class)
                    .where("noteId","=",noteId).and("itemId","=",itemId)
                    .findFirst();
            return task;
        }catch (DbException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes every audio task of the note. Afterwards hasAudioTask returns false for it, so
     * loadNoteList stops forcing statu 5 and the join queries no longer return the note.
     */
    public void deleteAudioTasks(String noteId){
        if (noteId != null) {
            DbManager dbManager = x.getDb(VoiceNoteDatabase
                    .getInstance().getDatabase(context));
            try{
                dbManager.delete(AudioTask.class,WhereBuilder.b("noteId","=",noteId));
            }catch (DbException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Records an audio file for a note with statu 0 and a creation stamp in yyyy-MM-dd HH:mm:ss.
     * Having such a row is what hasAudioTask and the joins in getRecordNotes and getLatestNote
     * test for. A null note id adds nothing.
     */
    public void addAudioTask(String noteId,String audioId,String path,String fileName){
        if(noteId!=null){
            DbManager dbManager = x.getDb(VoiceNoteDatabase
                    .getInstance().getDatabase(context));
            try{
                AudioTask audioTask = new AudioTask();
                audioTask.setAudioId(audioId);
                audioTask.setNoteId(noteId);
                String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                audioTask.setCreateTime(createTime);
                audioTask.setLocalFilePath(path);
                // The fileName argument is stored as the PCM file path.
                audioTask.setLocalPcmFilePath(fileName);
                audioTask.setStatu(0);
                dbManager.replace(audioTask);
            }catch (DbException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Loads the task matching the note and audio id and sets statu 1; a missing task is ignored.
     * The row stays, so the note still counts as having an audio task.
     */
    public void markAudioTaskDone(String noteId,String audioId){
        if(noteId!=null){
            DbManager dbManager = x.getDb(VoiceNoteDatabase
                    .getInstance().getDatabase(context));
            try{
                AudioTask audioTask = dbManager.selector(AudioTask.class).where("noteId","=",noteId).and("audioId","=",audioId).findFirst();
                if(audioTask!=null){
                    audioTask.setStatu(1);
                    dbManager.replace(audioTask);
                }
            }catch (DbException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * orderBy with false sorts ascending, so the earliest createTime comes first. The fixed-width
     * text stamps sort in the same order as the times they hold.
     */
    public List<AudioTask> getAudioTasks(String noteid){
        if(noteid!=null){
            DbManager dbManager = x.getDb(VoiceNoteDatabase
                    .getInstance().getDatabase(context));
            try{
                return dbManager.selector(AudioTask.class).where("noteId","=",noteid).orderBy("createTime",false).findAll();
            }catch (DbException e){
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Returns this user's notes that have at least one audio task and a statu other than 0, latest
     * update first. Because of the join, a note with three audio tasks appears three times. Query
     * errors give an empty list, not null.
     */
    public List<NoteInfo> getRecordNotes(String userid){
        List<NoteInfo> infos = new ArrayList<>();
        DbManager dbmanager = x.getDb(VoiceNoteDatabase.getInstance().getDatabase(context));
        try{
            SqlInfo info = new SqlInfo();
            // quoteSql turns userid into an escaped SQL string literal before it is concatenated
            // into the statement.
            info.setSql("select a.* from "+dbmanager.getTable(NoteInfo.class).getName()+" a, "+dbmanager.getTable(AudioTask.class)+" b where a.noteId=b.noteId "+
                            "and  a.userId="+quoteSql(userid)+" and a.statu!=0  order by a.updateTime desc,a.createTime desc"
            );
            Cursor cursor = dbmanager.execQuery(info);
            if(cursor!=null){
                try{
                // The cursor starts on the first row and getCount bounds the loop, so an empty
                // result adds nothing.
                cursor.moveToFirst();
                for(int i=0;i<cursor.getCount();i++){
                    NoteInfo information = new NoteInfo();
                    dbmanager.getTable(NoteInfo.class).tableIsExists();
                    // Columns are read by name into a fresh NoteInfo; issynced is stored as an
                    // integer, and only 1 maps to true.
                    information.setNoteId(cursor.getString(cursor.getColumnIndex("noteId")));
                    information.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    information.setAbstractText(cursor.getString(cursor.getColumnIndex("abstractText")));
                    information.setCommentNum(cursor.getInt(cursor.getColumnIndex("commentNum")));
                    information.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    information.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
                    information.setFavoriteNum(cursor.getInt(cursor.getColumnIndex("favoriteNum")));
                    information.setForwardnum(cursor.getInt(cursor.getColumnIndex("forwardnum")));
                    information.setObjectvalue(cursor.getString(cursor.getColumnIndex("objectvalue")));
                    information.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    information.setPathId(cursor.getString(cursor.getColumnIndex("pathId")));
                    information.setReadnum(cursor.getInt(cursor.getColumnIndex("readnum")));
                    information.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
                    information.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    information.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                    information.setStatu(cursor.getInt(cursor.getColumnIndex("statu")));
                    information.setSynced(cursor.getInt(cursor.getColumnIndex("issynced"))==1?true:false);
                    information.setErrorCode(cursor.getInt(cursor.getColumnIndex("errorCode")));
                    information.setNoteType(cursor.getString(cursor.getColumnIndex("noteType")));
                    infos.add(information);
                    cursor.moveToNext();
                }
                }finally{
                    // Closed in finally, so the cursor is released even when reading a column
                    // throws.
                    cursor.close();
                }
            }
        }catch (DbException e){
            e.printStackTrace();
        }
        return infos;
    }
    /**
     * Same join as getRecordNotes but without the statu filter, reading only the first row. The
     * result is the stored user's note that has an audio task and the latest updateTime, then
     * createTime, or null when there is none.
     */
    public NoteInfo getLatestNote(){
        DbManager dbmanager = x.getDb(VoiceNoteDatabase.getInstance().getDatabase(context));
        try{
            SharedPreferences preferences = context.getSharedPreferences(
                    "elnoren_userinfo_share_prefrence", 0);
            String userid = preferences.getString("login_user_id", "");
            SqlInfo info = new SqlInfo();
            info.setSql("select a.* from "+dbmanager.getTable(NoteInfo.class).getName()+" a, "+dbmanager.getTable(AudioTask.class)+" b where a.noteId=b.noteId and a.userId="+quoteSql(userid)+" order by a.updateTime desc,a.createTime desc");
            Cursor cursor = dbmanager.execQuery(info);
            if(cursor!=null){
                try{
                cursor.moveToFirst();
                if(cursor.getCount()>0){
                    NoteInfo information = new NoteInfo();
                    dbmanager.getTable(NoteInfo.class).tableIsExists();
                    information.setNoteId(cursor.getString(cursor.getColumnIndex("noteId")));
                    information.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    information.setAbstractText(cursor.getString(cursor.getColumnIndex("abstractText")));
                    information.setCommentNum(cursor.getInt(cursor.getColumnIndex("commentNum")));
                    information.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    information.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
                    information.setFavoriteNum(cursor.getInt(cursor.getColumnIndex("favoriteNum")));
                    information.setForwardnum(cursor.getInt(cursor.getColumnIndex("forwardnum")));
                    information.setObjectvalue(cursor.getString(cursor.getColumnIndex("objectvalue")));
                    information.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    information.setPathId(cursor.getString(cursor.getColumnIndex("pathId")));
                    information.setReadnum(cursor.getInt(cursor.getColumnIndex("readnum")));
                    information.setUpdateTime(cursor.getString(cursor.getColumnIndex("updateTime")));
                    information.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                    information.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                    information.setStatu(cursor.getInt(cursor.getColumnIndex("statu")));
                    information.setSynced(cursor.getInt(cursor.getColumnIndex("issynced"))==1?true:false);
                    information.setErrorCode(cursor.getInt(cursor.getColumnIndex("errorCode")));
                    information.setNoteType(cursor.getString(cursor.getColumnIndex("noteType")));
                    // Returning inside the try still runs the finally that closes the cursor.
                    return information;
                }
                }finally{
                    cursor.close();
                }
            }
        }catch (DbException e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Posts the sync code with the stored user id. On success the "data" object is passed on; a
     * false statu passes the server's msg, and a transport failure passes a fixed message.
     */
    public void fetchSyncClassInfo(String synccode,final ResultCallback callback){
        String url = "http://notes.example/logserver/getclassinfobysynccode";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("synccode",synccode);
        SharedPreferences preferences = context.getSharedPreferences(
                "elnoren_userinfo_share_prefrence", 0);
        String userid = preferences.getString("login_user_id", "");
        params.addBodyParameter("userid",userid);
        x.http().post(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String)result);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            public void handleResponse( String type){
                JSONObject jsonObject = JSONObject.parseObject(type);
                boolean statu = jsonObject.getBoolean("statu");
                if(statu){
                    JSONObject data = jsonObject.getJSONObject("data");
                    callback.onResult(data);
                }else{
                    callback.onError(jsonObject.getString("msg"));
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError("获取同步课堂信息错误！");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * offset is sent as decimal text. Both a false statu and a transport failure are reported, the
     * first with a fixed message and the second with the throwable's text.
     */
    public void fetchDistributeContents(String synccode, final int offset,final ResultCallback callback){
        String url = "http://notes.example/logserver/getdistributecontents";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("synccode",synccode);
        params.addBodyParameter("offset",offset+"");
        x.http().post(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String)result);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            public void handleResponse( String type){
                JSONObject jsonObject = JSONObject.parseObject(type);
                boolean statu = jsonObject.getBoolean("statu");
                if(statu){
                    JSONObject data = jsonObject.getJSONObject("data");
                    callback.onResult(data);
                }else{
                    callback.onError("加载失败");
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());
            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * Requests a new sync code for the stored user. On success the whole reply object is passed
     * on, not just its data.
     */
    public void createSyncClass(final ResultCallback callback){
        String url = "http://notes.example/logserver/makeclasssynccode";
        RequestParams params = new RequestParams(url);
        SharedPreferences preferences = context.getSharedPreferences(
                "elnoren_userinfo_share_prefrence", 0);
        String userid = preferences.getString("login_user_id", "");
        params.addBodyParameter("userid",userid);
        x.http().post(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String)result);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            public void handleResponse( String type){
                JSONObject jsonObject = JSONObject.parseObject(type);
                boolean statu = jsonObject.getBoolean("statu");
                if(statu){
                    callback.onResult(jsonObject);
                }else{
                    callback.onError("新建同步课堂失败");
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());
            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Fire-and-forget request with closeall set to "false". The reply and any error are ignored,
     * and the caller gets no result.
     */
    public void closeSyncClass(String synccode){
        String url = "http://notes.example/logserver/closesyncclass";
        RequestParams params = new RequestParams(url);
        SharedPreferences preferences = context.getSharedPreferences(
                "elnoren_userinfo_share_prefrence", 0);
        String userid = preferences.getString("login_user_id", "");
        params.addBodyParameter("userid",userid);
        params.addBodyParameter("synccode",synccode);
        params.addBodyParameter("closeall","false");
        x.http().post(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String)result);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            public void handleResponse( String type){
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Posts the subject type, expected answer and subject number for the sync code. Any non-null
     * body goes to onResult whether or not its statu is true, so the caller must inspect it.
     */
    public void publishSubject(String synccode, int actType,String answer,String number,final ResultCallback callback){
        String url = "http://notes.example/logserver/makesubjectid";
        RequestParams params = new RequestParams(url);
        SharedPreferences preferences = context.getSharedPreferences(
                "elnoren_userinfo_share_prefrence", 0);
        String userid = preferences.getString("login_user_id", "");
        params.addBodyParameter("userid",userid);
        params.addBodyParameter("synccode",synccode);
        params.addBodyParameter("subjecttype",actType+"");
        params.addBodyParameter("trueanswer",answer);
        params.addBodyParameter("subjectnum",number);
        x.http().post(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String)result);

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            public void handleResponse( String type){
                if(type!=null){
                    JSONObject jsonObject = JSONObject.parseObject(type);
                    callback.onResult(jsonObject);
                }else{
                    callback.onError("发布失败！");
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());
            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void pollSyncData(int type ,final int offset,int limit, String synccode,final ResultCallback callback){
        // Type 1 selects messageconsumer; any other value, such as 0 or 2, selects
        // getrollingscreendata.
        String path = type==1?"messageconsumer":"getrollingscreendata";
        String url = "http://notes.example/logserver/"+path;
        RequestParams params = new RequestParams(url);
        // The message channel reads topic SyncClassMessage under the sync code with offset and
        // limit. The other path sends the user id in the query string and ignores limit.
        if(type==1){//消息通道
            params.addBodyParameter("topic","SyncClassMessage");
            params.addBodyParameter("key",synccode);
            params.addBodyParameter("offset",offset+"");
            params.addBodyParameter("limit",limit+"");
        }else{
            SharedPreferences preferences = context.getSharedPreferences(
                    "elnoren_userinfo_share_prefrence", 0);
            String userid = preferences.getString("login_user_id", "");
            params.addQueryStringParameter("userid",userid);
            params.addBodyParameter("synccode",synccode);
            params.addBodyParameter("offset",offset+"");
        }
        // Both kinds of request are sent with GET, and any non-null body is passed on unchecked.
        x.http().get(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String)result);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            public void handleResponse( String type){
                if(type!=null){
                    JSONObject jsonObject = JSONObject.parseObject(type);
                    callback.onResult(jsonObject);
                }else{
                    callback.onError("获取滚屏失败！");
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());
            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Passes the parsed reply straight to onResult; deciding whether the code exists is left to
     * the caller.
     */
    public void checkSyncCodeExists(String code,final ResultCallback callback){
        String url = "http://notes.example/logserver/issynccodeexist";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("synccode",code);
        x.http().post(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String)result);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {}

            public void handleResponse( String code){
                JSONObject json = JSONObject.parseObject(code);
                callback.onResult(json);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());
            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Stops answering for one subject; stoptime is the current time in epoch milliseconds, sent as
     * text.
     */
    public void stopAnswer(String code,String subjectId,final ResultCallback callback){
        String url = "http://notes.example/logserver/stopanswer";
        RequestParams params = new RequestParams(url);
        SharedPreferences preferences = context.getSharedPreferences("elnoren_userinfo_share_prefrence", Context.MODE_PRIVATE);
        String userid = preferences.getString("login_user_id", "");
        preferences.getString("login_user_personal_name", "");
        params.addBodyParameter("synccode",code);
        params.addBodyParameter("subjectid",subjectId);
        params.addBodyParameter("userid",userid);
        params.addBodyParameter("stoptime",new Date().getTime()+"");
        x.http().post(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String)result);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            public void handleResponse( String code){
                JSONObject json = JSONObject.parseObject(code);
                callback.onResult(json);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Publishes one key/value pair to topic SyncClassMessage, the same topic pollSyncData reads
     * when type is 1.
     */
    public void sendSyncMessage(String key,String value,final ResultCallback callback){
        String url="http://notes.example/logserver/productmessage";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("topic","SyncClassMessage");
        params.addBodyParameter("key",key);
        params.addBodyParameter("value",value);
        x.http().post(params, new Callback.CommonCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((String)result);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            public void handleResponse( String code){
                JSONObject json = JSONObject.parseObject(code);
                callback.onResult(json);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onError(ex.toString());
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Replaces a note's segment list. Stored CombineTask rows are deleted, then one row is saved
     * per path with a random 32-character hex id, statu 0, and order equal to the list index. A
     * null or empty list leaves the stored segments untouched.
     */
    public void saveNoteSegments(List<String> segments,String noteid){
        if(segments!=null&&segments.size()>0){
            try{
                List<CombineTask> localtasks = dbManager.selector(CombineTask.class).where("noteId","=",noteid).findAll();
                // The delete runs only when rows exist, so a note without segments costs just the
                // lookup.
                if(localtasks!=null&&localtasks.size()>0){
                    deleteNoteSegments(noteid);
                }
                for(int i=0;i<segments.size();i++){
                    CombineTask task = new CombineTask();
                    task.setAudioId(UUID.randomUUID().toString().replaceAll("-",""));
                    task.setNoteId(noteid);
                    task.setLocalFilePath(segments.get(i));
                    task.setStatu(0);
                    // order keeps the caller's sequence for getNoteSegments; for example, paths
                    // [a, b, c] get orders 0, 1, 2.
                    task.setOrder(i);
                    dbManager.save(task);
                }
            }catch (DbException e){
                e.printStackTrace();
            }
        }
    }
    public void updateSegmentStatus(String audioId,int status){
        try{
            new SqlInfo();
            // audioId is the random id saveNoteSegments generated, so this normally touches a
            // single segment row.
            dbManager.update(CombineTask.class,WhereBuilder.b("audioId","=",audioId),new KeyValue("statu",status));
        }catch (DbException e){
            e.printStackTrace();
        }
    }
    public List<CombineTask> getNoteSegments(String noteid){
        try{
            // Ascending by order, which returns the segments in the sequence they were saved in.
            return dbManager.selector(CombineTask.class).where("noteId","=",noteid).orderBy("order",false).findAll();
        }catch (DbException e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Runs a raw delete with the quoted note id. A null id becomes "noteId=null", which in SQL
     * matches no rows.
     */
    public void deleteNoteSegments(String noteid ){
        try{
            SqlInfo sqlInfo = new SqlInfo();
            sqlInfo.setSql("delete from "+dbManager.getTable(CombineTask.class).getName()+" where noteId="+quoteSql(noteid));
            dbManager.execNonQuery(sqlInfo);
        }catch (DbException e){
            e.printStackTrace();
        }
    }

    // 将值转为带引号的 SQL 字面量，null 保持为 null
    private static String quoteSql(String value){
        // sqlEscapeString wraps the text in single quotes and doubles any embedded quote, so it's
        // becomes 'it''s'.
        return value==null?"null":DatabaseUtils.sqlEscapeString(value);
    }
}
