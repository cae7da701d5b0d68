package com.selnevio.recordereditor;

import com.selnevio.recordereditor.listener.PlaybackCallback;
import com.selnevio.recordereditor.entity.NoteInfo;

/**
 * Playback callback that updates the matching note in the list and refreshes the adapter.
 */
class NoteListActivityClosure implements PlaybackCallback {
    final NoteListActivity this$0;
    
    NoteListActivityClosure(NoteListActivity noteListActivity) {
        this$0 = noteListActivity;
    }
    
    /**
     * Marks the note with id recordId as status 3. Only the first match is changed, and an unknown
     * id changes nothing.
     */
    @Override
    public void onLoad(String recordId) {
        int i = 0;
        while (i < this$0.noteList.size()) {
            // getNoteId must not be null for any note in the list, or equals throws here.
            if (((NoteInfo)this$0.noteList.get(i)).getNoteId().equals(recordId)) {
                NoteInfo info = (NoteInfo)this$0.noteList.get(i);
                info.setStatu(3);
                this$0.noteList.set(i, info);
                // The whole list is redrawn for each update.
                this$0.noteAdapter.notifyDataSetChanged();
                break;
            }
            i++;
        }
    }
    
    @Override
    public void onPause() {
    }
    
    @Override
    public void onPlay() {
    }
    
    /**
     * Stores the combine percent on the first note whose id matches and redraws the list.
     */
    @Override
    public void onProgress(String id, int percent) {
        int i = 0;
        while (i < this$0.noteList.size()) {
            if (((NoteInfo)this$0.noteList.get(i)).getNoteId().equals(id)) {
                NoteInfo info = (NoteInfo)this$0.noteList.get(i);
                info.setCombinePercent(percent);
                this$0.noteList.set(i, info);
                this$0.noteAdapter.notifyDataSetChanged();
                break;
            }
            i++;
        }
    }
    
    /**
     * Marks the note as status 4 when it completes. taskId is not used.
     */
    @Override
    public void onComplete(String taskId, String recordId) {
        int i = 0;
        while (i < this$0.noteList.size()) {
            if (((NoteInfo)this$0.noteList.get(i)).getNoteId().equals(recordId)) {
                NoteInfo info = (NoteInfo)this$0.noteList.get(i);
                info.setStatu(4);
                this$0.noteList.set(i, info);
                this$0.noteAdapter.notifyDataSetChanged();
                break;
            }
            i++;
        }
    }
}
