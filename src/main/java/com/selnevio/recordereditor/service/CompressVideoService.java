package com.selnevio.recordereditor.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class CompressVideoService extends IntentService {
    private static final String ACTION_COMPRESS_VIDEO = "com.selnevio.recordereditor.service.action.compress.video";

    private static final String EXTRA_NOTE_ID = "com.selnevio.recordereditor.service.extra.noteid";
    private static final String EXTRA_ITEM_ID = "com.selnevio.recordereditor.service.extra.itemid";
    private static final String EXTRA_SRC_PATH = "com.selnevio.recordereditor.service.extra.srcpath";
    private static final String EXTRA_OUT_PATH = "com.selnevio.recordereditor.service.extra.outpath";

    public CompressVideoService() {
        super("CompressVideoService");
    }

    /**
     * Starts this service to compress the given video. If the service is
     * already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startCompress(Context context, String noteid, String itemId, String srcVideoPath, String outPath) {
        // The intent targets this class explicitly, so it is delivered only to this service; the
        // action string is what onHandleIntent checks before reading extras.
        Intent intent = new Intent(context, CompressVideoService.class);
        intent.setAction(ACTION_COMPRESS_VIDEO);
        intent.putExtra(EXTRA_SRC_PATH, srcVideoPath);
        // Only the source and output paths travel in the intent; noteid and itemId are accepted
        // here but never put as extras, so the handler cannot see them.
        intent.putExtra(EXTRA_SRC_PATH, srcVideoPath);
        intent.putExtra(EXTRA_OUT_PATH, outPath);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_COMPRESS_VIDEO.equals(action)) {
                // Either extra may be null if the caller passed null; compressVideo receives them
                // unchecked.
                final String param1 = intent.getStringExtra(EXTRA_SRC_PATH);
                final String param2 = intent.getStringExtra(EXTRA_OUT_PATH);
                compressVideo(param1, param2);
            }
        }
    }

    /**
     * Handles the compress action in the background thread.
     */
    private void compressVideo(String param1, String param2) {

    }


}
