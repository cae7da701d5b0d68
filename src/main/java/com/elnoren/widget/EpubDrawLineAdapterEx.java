/*
 * Backs a list of a book's underlines, stored as BookNote rows, that are loaded from BookNoteDao
 * on a worker thread and added to the list on the UI thread. Each row shows the note text and the
 * title of the catalogue entry for its page, which PageLocator finds from the note's file id,
 * content id and offset. A row's delete button removes the note from the database and, on success,
 * from the list, then sends a broadcast, refreshes the list and calls the listener.
 */
package com.elnoren.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.dao.BookNoteDao;
import com.elnoren.document.BookNote;
import com.elnoren.reader.document.BookPagesInfo;
import com.elnoren.reader.document.bookCatelog;
import com.elnoren.reader.util.PageLocator;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class EpubDrawLineAdapterEx extends BaseAdapter {
    private Context mContext;
    private BookNoteDao bookNoteDBManager;
    private LayoutInflater mInflater;
    private int layoutResId;
    /**
     * 1 selects the night text colour in getView; any other value uses the normal colour.
     */
    private int mReadMode = 0;
    /**
     * Public and changed on the UI thread by getBookLine, deleteLine and refresh; its positions
     * match the rows shown.
     */
    public List<BookNote> bookNoteList = new ArrayList<BookNote>();
    private PageLocator bitmapManager;
    private String ssid;

    private int nightModeTextColor;
    private int normalModeTextColor;
    private OnBookLineChangedListener onBookLineChangedListener;

    public void setOnDeleteBookLineListener(OnBookLineChangedListener onBookLineChangedListener) {
        this.onBookLineChangedListener = onBookLineChangedListener;
    }

    public EpubDrawLineAdapterEx(Context context, int resId, String ssid) {
        mContext = context;
        bookNoteDBManager = new BookNoteDao(mContext);
        this.layoutResId = resId;
        mInflater = LayoutInflater.from(context);
        this.ssid = ssid;
        // Loading starts from the constructor, so the list is empty until the worker's results are
        // posted back.
        getBookLine(this.ssid);
        nightModeTextColor = mContext.getResources().getColor(R.color.epub_black_content_text_color);
        normalModeTextColor = mContext.getResources().getColor(R.color.color_666666);
    }

    public int getCount() {
        // A null or empty list gives zero rows.
        if (bookNoteList == null || bookNoteList.isEmpty()) {
            return 0;
        }
        return bookNoteList.size();
    }

    public Object getItem(int position) {
        return bookNoteList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(layoutResId, null);
            viewHolder = new ViewHolder();
            viewHolder.tvFileId = (TextView) convertView.findViewById(R.id.tv_fileId);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tvPageNo = (TextView) convertView.findViewById(R.id.tv_pageNo);
            viewHolder.tvDelete = (TextView) convertView.findViewById(R.id.tvDelete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (bookNoteList != null && !bookNoteList.isEmpty()) {
            final BookNote bookNote = bookNoteList.get(position);
            if (bookNote != null) {
                viewHolder.tvContent.setText(bookNote.getNote());

                BookPagesInfo contentLocation = new BookPagesInfo();

                contentLocation.setContentID(bookNote.getbContentId());
                contentLocation.setOffset(bookNote.getbOffset());
                contentLocation.setFileID(bookNote.getFileId());
                // bitmapManager must be set through setBitmapManager before the list is drawn,
                // since it is used here without a null check.
                int pageNo = bitmapManager.getPageIndex(contentLocation);
                // The computed page number is written back into the listed note as a side effect
                // of drawing its row.
                bookNoteList.get(position).setPageNo(pageNo);
                bookCatelog catalog = bitmapManager.getCatalog(pageNo);
                if (catalog != null) {
                    viewHolder.tvFileId.setText(catalog.title);
                }
                if (mReadMode == 1) {
                    viewHolder.tvFileId.setTextColor(nightModeTextColor);
                    viewHolder.tvContent.setTextColor(nightModeTextColor);
                } else {
                    viewHolder.tvFileId.setTextColor(normalModeTextColor);
                    viewHolder.tvContent.setTextColor(normalModeTextColor);

                }

                // The row's position is stored on the delete button, so the shared click listener
                // knows which note to delete.
                viewHolder.tvDelete.setTag(position);
                viewHolder.tvDelete.setOnClickListener(onClickListener);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView tvFileId;
        private TextView tvContent;
        private TextView tvPageNo;
        private TextView tvDelete;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int position = (Integer) v.getTag();
            deleteLine(position);
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private void deleteLine(int position) {
        BookNote bookNote = (BookNote) getItem(position);

        // The note is matched in the database by book, file, start and end content ids, and start
        // and end offsets.
        int result = bookNoteDBManager.deleteNote(bookNote.getBookId(),
                bookNote.getFileId(),
                bookNote.getbContentId(),
                bookNote.geteContentId(),
                bookNote.getbOffset(),
                bookNote.geteOffset()
        );

        // The list changes only when the database reports at least one deleted row; otherwise the
        // row stays visible.
        if (result > 0) {
            bookNoteList.remove(position);
            sendBroadCast();
            notifyDataSetChanged();
            if (onBookLineChangedListener != null) {
                onBookLineChangedListener.onChange();
            }
        }
    }

    private void sendBroadCast() {
        // 发送广播通知
        Intent intent = new Intent("com.reader.delete.line.action");
        mContext.sendBroadcast(intent);
    }

    /**
     * mContext must be an Activity, because the results are posted back with runOnUiThread; the
     * list is only touched on the UI thread.
     */
    public void getBookLine(final String ssid) {
        new Thread() {
            @Override
            public void run() {
                final ArrayList<BookNote> temp = bookNoteDBManager.getNotesByBook(ssid);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty result adds nothing, but the list is still refreshed and
                        // the listener still called.
                        if (temp != null && !temp.isEmpty()) {
                            bookNoteList.addAll(temp);
                        }
                        notifyDataSetChanged();
                        if (onBookLineChangedListener != null) {
                            onBookLineChangedListener.onChange();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * The list is cleared at once and refilled when the worker finishes, so for a short time it
     * shows no rows.
     */
    public void refresh() {
        if (bookNoteList != null && !bookNoteList.isEmpty()) {
            bookNoteList.clear();
        }
        getBookLine(ssid);
    }


    public void setReadMode(int readMode) {
        mReadMode = readMode;
    }

    public int getNightModeTextColor() {
        return nightModeTextColor;
    }

    public void setNightModeTextColor(int nightModeTextColor) {
        this.nightModeTextColor = nightModeTextColor;
    }

    public int getNormalModeTextColor() {
        return normalModeTextColor;
    }

    public void setNormalModeTextColor(int normalModeTextColor) {
        this.normalModeTextColor = normalModeTextColor;
    }

    /**
     * onChange is called after each load and each successful delete.
     */
    public interface OnBookLineChangedListener {
        void onChange();

        void onDelete(int pageIndex, int lineNum);
    }

    public void setBitmapManager(PageLocator bitmapManager) {
        this.bitmapManager = bitmapManager;
    }
}
