package com.elnoren.mobile.clouddisk.ui;

import com.gartetor.cloud.CloudDiskActivity;

/**
 * Picks the folder to save, copy or move into: the cloud disk page ({@link CloudDiskActivity}, its
 * {@link CloudDiskFragment} and {@link CloudFolderFragment}) with the intent's extras as arguments ("mode",
 * "moveList", "parentItem", "token", the cloud type). The folder list sets this activity's result
 * ("folder") and finishes it.
 */
public class CloudChooseFolderActivity extends CloudDiskActivity {
}
