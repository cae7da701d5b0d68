/*
 * Shows one cloud file from the intent and, unless downloads are forbidden, downloads it on a
 * button press and opens the local copy by its suffix. onCreate builds the views in code, and
 * downloadAndOpen's listener writes progress into the status line. The listener turns the button
 * back on whether the download succeeds or fails.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.clouddisk.CloudDiskFileUtils2;
import com.elnoren.mobile.clouddisk.FileSizeFormatter;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.invite.CloudFileDownloader;
import com.gartetor.util.ToastUtils2;

import java.io.File;

/**
 * Details of one cloud file (extra "cloudFile"): its name, size and type, and a button that
 * downloads it through {@link CloudFileDownloader} and opens it. With "forbidDownload" 1 the file
 * is shown only. Callers may also pass "token", "from" and "canStartClass".
 */
public class CloudDetailsActivity extends KeyboardAwareActivity {

    public static final String EXTRA_CLOUD_FILE = "cloudFile";
    public static final String EXTRA_FORBID_DOWNLOAD = "forbidDownload";

    private CloudDiskFile1 cloudFile;
    private TextView statusView;
    private Button openButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cloudFile = getIntent().getParcelableExtra(EXTRA_CLOUD_FILE);
        // Without a file there is nothing to show, so the screen closes before any view is built;
        // later methods rely on cloudFile being set.
        if (cloudFile == null) {
            finish();
            return;
        }
        // Only the value 1 hides the button; a missing extra reads as 0, and any other number
        // leaves the download open.
        boolean forbidDownload = getIntent().getIntExtra(EXTRA_FORBID_DOWNLOAD, 0) == 1;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView nameView = new TextView(this);
        nameView.setText(cloudFile.getName());
        root.addView(nameView);
        TextView sizeView = new TextView(this);
        sizeView.setText(formatSize(cloudFile.getSize()));
        root.addView(sizeView);
        TextView typeView = new TextView(this);
        typeView.setText(cloudFile.getSuffix());
        root.addView(typeView);
        statusView = new TextView(this);
        root.addView(statusView);
        openButton = new Button(this);
        openButton.setText(R.string.downloadres_download);
        openButton.setVisibility(forbidDownload ? View.GONE : View.VISIBLE);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAndOpen();
            }
        });
        root.addView(openButton);
        setContentView(root);
    }

    /**
     * The size arrives as text. Null or empty gives an empty line, a number such as "2048" is
     * parsed and formatted, and text that isn't a number, such as "abc", is shown unchanged.
     */
    private static String formatSize(String size) {
        if (TextUtils.isEmpty(size)) {
            return "";
        }
        try {
            return FileSizeFormatter.format(Double.parseDouble(size));
        } catch (NumberFormatException e) {
            return size;
        }
    }

    private void downloadAndOpen() {
        // Disabled so a second press can't start another download while one runs; onSuccess and
        // onError both enable it again.
        openButton.setEnabled(false);
        CloudFileDownloader.getInstance().download(this, cloudFile, new CloudFileDownloader.DownloadListener2() {
            @Override
            public void onProgress(long current, long total) {
                // With a known total, the percent uses whole-number long arithmetic, so 512 of
                // 2048 shows "25%". A total of 0 shows the raw count instead, which also avoids
                // dividing by zero.
                statusView.setText(total > 0 ? (current * 100 / total) + "%" : String.valueOf(current));
            }

            @Override
            public void onUrl(String downUrl) {
            }

            @Override
            public void onSuccess(File file) {
                openButton.setEnabled(true);
                statusView.setText("");
                // The opener gets the absolute local path, and the cloud file's suffix tells it
                // the file type.
                CloudDiskFileUtils2.openFile(CloudDetailsActivity.this, file.getAbsolutePath(), cloudFile.getSuffix());
            }

            @Override
            public void onError(String message) {
                openButton.setEnabled(true);
                statusView.setText("");
                ToastUtils2.showText(CloudDetailsActivity.this, message);
            }
        });
    }
}
