/*
 * Backs an AdapterView with files that can be marked selected, listing each file's name, size and
 * a checkbox. Mode 3 switches the row icon and checkbox style to the video variant, and any other
 * mode uses the voice variant. Checked state comes from a separate selection list matched by
 * absolute path. The adapter never changes that list itself; the caller sets it with
 * setSelectedFiles and refreshes the view.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VoiceFileAdapter extends BaseAdapter {
    private ArrayList<File> files;
    private Context context;
    private boolean enabled;
    private ArrayList<File> selectedFiles;
    /**
     * The two-argument constructor leaves this at 0, which gives the voice styling.
     */
    private int mode = 0;

    public VoiceFileAdapter(ArrayList<File> files, Context context) {
        this.files = files;
        this.context = context;
    }

    public VoiceFileAdapter(ArrayList<File> files, Context context, int mode) {
        this.files = files;
        this.context = context;
        this.mode = mode;
    }

    public List<File> getFiles() {
        return files;
    }

    public void setFiles(ArrayList<File> files) {
        this.files = files;
    }

    public ArrayList<File> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * Stored as given and read again on every getView.
     */
    public void setSelectedFiles(ArrayList<File> selectedFiles) {
        this.selectedFiles = selectedFiles;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and getItem then returns null.
        return files == null ? 0 : files.size();
    }

    @Override
    public Object getItem(int position) {
        return files == null ? null : files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VoiceFileViewHolder holder = null;
        View view = null;
        // On first use the row is inflated and its views are cached in a holder on the tag; a
        // recycled view gets its holder back from the tag.
        if (convertView == null) {
            holder = new VoiceFileViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.activity_voice_file_item, null);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cb_selected);
            holder.icon = (ImageView) view.findViewById(R.id.ivImage);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.length = (TextView) view.findViewById(R.id.tv_length);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (VoiceFileViewHolder) view.getTag();
        }
        // Applied on every bind, so recycled rows are restyled as well.
        if (mode == 3) {
            holder.icon.setBackgroundResource(R.drawable.ic_video_file);
        } else {
            holder.icon.setBackgroundResource(R.drawable.ic_voice_note);
        }

        File file = files.get(position);
        if (file != null) {
            String fileName = file.getName();
            // An empty name falls back to the placeholder text "未知".
            if (fileName != null && !TextUtils.isEmpty(fileName)) {
                holder.name.setText(fileName);
            } else {
                holder.name.setText("未知");
            }
            holder.length.setText(formatSize(file.length()));
        }
        // Both branches set the checked state from isSelected and differ only in the checkbox
        // drawable; setting it explicitly clears any state left on a recycled row.
        if (mode == 3) {
            holder.checkBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox_group_one_member));
            if (isSelected(file)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.checkBox.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox_group_member));
            if (isSelected(file)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
        return view;
    }

    protected boolean isSelected(File file) {
        // A null or empty selection means no file is checked.
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            return false;
        } else {
            for (File selectedFile : selectedFiles) {
                // Compares absolute paths, so a different File object for the same path still
                // counts as selected; the first match ends the scan.
                if (selectedFile.getAbsolutePath().equals(file.getAbsolutePath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scheme as the video adapter: whole units plus one truncated tenth. For example,
     * 2,621,440 bytes gives 2 MB with remainder 524,288, and 5,242,880/1,048,576 = 5, so "2.5MB";
     * under 1,024 bytes the raw count is printed with "B".
     */
    protected String formatSize(long size) {
        long KB = size / 1024;
        if (KB > 0) {
            long MB = size / 1024 / 1024;
            if (MB > 0) {
                size = size % (MB * 1024 * 1024);
                StringBuilder sb = new StringBuilder();
                sb.append(MB).append(".");
                sb.append(size * 10 / (1024 * 1024)).append("MB");
                return sb.toString();
            } else {
                size = size % (KB * 1024);
                StringBuilder sb = new StringBuilder();
                sb.append(KB).append(".");
                sb.append(size * 10 / (1024)).append("KB");
                return sb.toString();
            }
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(size).append("B");
            return sb.toString();
        }
    }

    class VoiceFileViewHolder {
        TextView name;
        TextView length;
        ImageView icon;
        CheckBox checkBox;
    }
}
