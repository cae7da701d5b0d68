/*
 * Helpers for cloud-disk files: they turn server JSON and local or imported files into cloud-file
 * beans, pick a file-type icon from a name suffix, and open a local file in a suitable viewer. The
 * getIconResId overloads and getIconName share one suffix-to-category table. The suffix comes from
 * the bean's stored suffix or from the text after the last dot of its name, and a blank result
 * falls to a default icon. openFile maps a local path to a MIME type and sends it to the in-app
 * player, image viewer or reader service, and hands everything else to openWithExternalApp, which
 * builds a chooser of other apps. The remaining methods copy fields between AttCloudDiskFile,
 * CloudDiskFile, ForwardCloudFile and YunPan. No state is kept between calls, and every method is
 * static.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.ResourceUtil;
import com.elnoren.library.util.EmptyUtil;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.forward.ForwardCloudFile;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.router.ServiceLocator;
import com.elnoren.router.reader.services.IReaderService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.video.player.SsvideoPlayerActivity;
import com.elnoren.widget.ReaderEx4Phone;
import com.gartetor.common.GsonProvider;
import com.gartetor.provider.AppFileProvider;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云盘文件的工具类
 */
@NBSInstrumented
public class CloudDiskFileUtils2 {

    /**
     * Parses a server reply into forward beans. The result is null when the text is empty, when
     * typeflag is not exactly CX_SELECT_CLOUDRES, or when any JSON step throws JSONException.
     * Otherwise the list has one entry per element of info, in array order, and is empty when info
     * has no elements.
     */
    public static ArrayList<ForwardCloudFile> parseCloudDiskFiles(String result, Account account) {
        String filetypeflag;
        ArrayList<ForwardCloudFile> cloudFilesList = new ArrayList<>();
        try {
            // Returning here gives null rather than an empty list, so callers need a null check
            // before iterating the result.
            if (StringUtils.isEmpty(result)) return null;
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
            // optString yields an empty string for a missing key, so a reply without typeflag is
            // rejected by the next check just like one with a different flag.
            filetypeflag = jsonObject.optString("typeflag");
            if (StringUtils.isEmpty(filetypeflag) || !StringUtils.isEqual("CX_SELECT_CLOUDRES", filetypeflag)) {
                return null;
            }
            // optString turns a nested JSON array into its JSON text, so info may arrive either as
            // a real array or as a string holding one; both are parsed again here into a
            // JSONArray.
            JSONArray responseArrayFileObj = NBSJSONArrayInstrumentation.init(jsonObject.optString("info"));
            if (responseArrayFileObj != null) {
                for (int i = 0; i < responseArrayFileObj.length(); i++) {
                    // getJSONObject throws JSONException for an entry that is not an object, so
                    // the caller gets null.
                    JSONObject jsonObject1 = responseArrayFileObj.getJSONObject(i);
                    // The shared Gson instance maps each element's JSON text onto CloudDiskFile
                    // fields; each element is serialized on its own, so one bean is built per
                    // entry.
                    Gson gson = GsonProvider.getGson();
                    CloudDiskFile cloudDiskFile = NBSGsonInstrumentation.fromJson(gson, NBSJSONObjectInstrumentation.toString(jsonObject1), CloudDiskFile.class);
                    // Any puid in the server entry is overwritten with the caller's account puid,
                    // so every parsed file is tagged with the account passed in; account must be
                    // non-null whenever info has at least one element.
                    cloudDiskFile.setPuid(account.getPuid());
                    // Each cloud file is wrapped in its own ForwardCloudFile, the element type
                    // this method returns.
                    ForwardCloudFile forwardCloudFile = new ForwardCloudFile();
                    forwardCloudFile.setCloudFile(cloudDiskFile);
                    cloudFilesList.add(forwardCloudFile);
                }
            }
        } catch (JSONException e) {
            // On a parse failure the entries built so far are dropped, and the failure reaches the
            // caller only as null.
            e.printStackTrace();
            return null;
        }
        // Reached only when typeflag matched and every element was read as an object.
        return cloudFilesList;
    }

    /**
     * Picks a drawable id for a YunPan from its suffix. A non-blank getSuffix wins; otherwise the
     * text after the last dot of the name is used. A name with no dot, or one ending in a dot,
     * leaves suffix null and gets ic_default_file. Example: a blank suffix and the name
     * "report.v2.docx" give "docx" and the word icon.
     */
    public static int getIconResId(Context context, YunPan yunPan) {
        int resId;
        //根据后缀显示文件图标
        String suffix = null;
        if (!StringUtils.isBlank(yunPan.getSuffix())) {
            suffix = yunPan.getSuffix();
        } else {
            String name = yunPan.getName();
            if (EmptyUtil.isNotBlank(name)) {
                // lastIndexOf finds the final dot, so only the last extension counts:
                // "data.tar.zip" yields "zip".
                int dotIndex = name.lastIndexOf(".");
                if (dotIndex >= 0) {
                    suffix = name.substring(dotIndex + 1);
                    // A trailing dot, as in "draft.", leaves an empty substring. Resetting it to
                    // null sends the file to the default icon instead of testing an empty suffix.
                    if (!EmptyUtil.isNotBlank(suffix)) {
                        suffix = null;
                    }
                }
            }
        }
        if (!StringUtils.isBlank(suffix)) {
            // Groups are tested top to bottom and the first match wins. The ppt, doc, rar/zip,
            // pdf, epub, excel, txt and pdz tests compare the suffix as given. The picture, video
            // and audio tests compare its lowercase form, so "PNG" reaches the picture icon
            // through toLowerCase.
            if (StringUtils.isEqual("ppt", suffix) || StringUtils.isEqual("pptx", suffix) || StringUtils.isEqual("pptm", suffix)) {
                resId = ResourceUtil.getDrawableId(context, "ic_ppt_file");
            } else if (StringUtils.isEqual("doc", suffix) || StringUtils.isEqual("docx", suffix)) {
                resId = ResourceUtil.getDrawableId(context, "ic_word_file");
            } else if (StringUtils.isEqual("rar", suffix) || StringUtils.isEqual("zip", suffix)) {
                resId = ResourceUtil.getDrawableId(context, "ic_rar_file");
            } else if (StringUtils.isEqual("jpg", suffix.toLowerCase()) || StringUtils.isEqual("png", suffix.toLowerCase())
                    || StringUtils.isEqual("jpeg", suffix.toLowerCase()) || StringUtils.isEqual("psd", suffix.toLowerCase())
                    || StringUtils.isEqual("tiff", suffix.toLowerCase()) || StringUtils.isEqual("gif", suffix.toLowerCase()) || StringUtils.isEqual("bmp", suffix.toLowerCase())) {
                resId = ResourceUtil.getDrawableId(context, "ic_picture_file");
            } else if (StringUtils.isEqual("mp4", suffix.toLowerCase()) || StringUtils.isEqual("3gp", suffix.toLowerCase())
                    || StringUtils.isEqual("avi", suffix.toLowerCase()) || StringUtils.isEqual("rmvb", suffix.toLowerCase())
                    || StringUtils.isEqual("rm", suffix.toLowerCase()) || StringUtils.isEqual("asf", suffix.toLowerCase())
                    || StringUtils.isEqual("divx", suffix.toLowerCase()) || StringUtils.isEqual("mpg", suffix.toLowerCase())
                    || StringUtils.isEqual("mpeg", suffix.toLowerCase()) || StringUtils.isEqual("mpe", suffix.toLowerCase())
                    || StringUtils.isEqual("mkv", suffix.toLowerCase()) || StringUtils.isEqual("vob", suffix.toLowerCase())
                    || StringUtils.isEqual("flv", suffix.toLowerCase()) || StringUtils.isEqual("m4v", suffix.toLowerCase())
                    || StringUtils.isEqual("mov", suffix.toLowerCase()) || StringUtils.isEqual("f4v", suffix.toLowerCase())
                    || StringUtils.isEqual("wmv", suffix.toLowerCase())) {
                resId = ResourceUtil.getDrawableId(context, "ic_video_file");
            } else if (StringUtils.isEqual("mp3", suffix.toLowerCase()) || StringUtils.isEqual("wav", suffix.toLowerCase())
                    || StringUtils.isEqual("ogg", suffix.toLowerCase()) || StringUtils.isEqual("amr", suffix.toLowerCase())
                    || StringUtils.isEqual("mp3pro", suffix.toLowerCase()) || StringUtils.isEqual("ra", suffix.toLowerCase())
                    || StringUtils.isEqual("rma", suffix.toLowerCase()) || StringUtils.isEqual("real", suffix.toLowerCase())
                    || StringUtils.isEqual("midi", suffix.toLowerCase()) || StringUtils.isEqual("mid", suffix.toLowerCase())
                    || StringUtils.isEqual("mod", suffix.toLowerCase()) || StringUtils.isEqual("flac", suffix.toLowerCase())
                    || StringUtils.isEqual("ape", suffix.toLowerCase()) || StringUtils.isEqual("aac", suffix.toLowerCase())
                    || StringUtils.isEqual("aiff", suffix.toLowerCase()) || StringUtils.isEqual("m4a", suffix.toLowerCase())
                    || StringUtils.isEqual("wav", suffix.toLowerCase()) || StringUtils.isEqual("wma", suffix.toLowerCase())) {
                resId = ResourceUtil.getDrawableId(context, "ic_audio_file");
            } else if (StringUtils.isEqual("pdf", suffix)) {
                resId = ResourceUtil.getDrawableId(context, "ic_pdf_file");
            } else if (StringUtils.isEqual("epub", suffix)) {
                resId = ResourceUtil.getDrawableId(context, "ic_epub_file");
            } else if (StringUtils.isEqual("xlsx", suffix) || StringUtils.isEqual("xls", suffix)
                    || StringUtils.isEqual("xlsm", suffix) || StringUtils.isEqual("xltm", suffix)
                    || StringUtils.isEqual("xlsb", suffix)) {
                resId = ResourceUtil.getDrawableId(context, "ic_excel_file");
            } else if (StringUtils.isEqual("txt", suffix)) {
                resId = ResourceUtil.getDrawableId(context, "ic_txt_file");
            } else if (StringUtils.isEqual("pdz", suffix)) {
                resId = ResourceUtil.getDrawableId(context, "ic_pdz_file");
            } else {
                // A non-blank suffix that matches no group, such as "apk", gets the same default
                // icon as a file with no suffix.
                resId = ResourceUtil.getDrawableId(context, "ic_default_file");
            }
        } else {
            resId = ResourceUtil.getDrawableId(context, "ic_default_file");
        }
        return resId;
    }

    /**
     * Same table, for CloudDiskFile1. The name is read only when getSuffix is blank. When the name
     * has no dot, or ends in a dot, fileType keeps or returns to the blank stored suffix, so the
     * result is ic_default_file, as in the YunPan overload.
     */
    public static int getIconResId(Context context, CloudDiskFile1 cloudDiskFile) {
        int resId;
        //根据后缀显示文件图标
        String fileType = cloudDiskFile.getSuffix();
        if (StringUtils.isBlank(fileType)) {
            String fileName = cloudDiskFile.getName();
            if (EmptyUtil.isNotBlank(fileName)) {
                int dotIndex = fileName.lastIndexOf(".");
                if (dotIndex >= 0) {
                    fileType = fileName.substring(dotIndex + 1);
                    if (!EmptyUtil.isNotBlank(fileType)) {
                        // Reassigning the blank stored suffix makes fileType blank again, so the
                        // check below routes it to the default icon.
                        fileType = cloudDiskFile.getSuffix();
                    }
                }
            }
        }
        // Example: an empty suffix and the name "Lecture.MP4" give fileType "MP4". It fails every
        // group above the video test, then lowercases to "mp4" and gets ic_video_file.
        if (!StringUtils.isBlank(fileType)) {
            if (StringUtils.isEqual("ppt", fileType) || StringUtils.isEqual("pptx", fileType) || StringUtils.isEqual("pptm", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "ic_ppt_file");
            } else if (StringUtils.isEqual("doc", fileType) || StringUtils.isEqual("docx", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "ic_word_file");
            } else if (StringUtils.isEqual("rar", fileType) || StringUtils.isEqual("zip", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "ic_rar_file");
            } else if (StringUtils.isEqual("jpg", fileType.toLowerCase()) || StringUtils.isEqual("png", fileType.toLowerCase())
                    || StringUtils.isEqual("jpeg", fileType.toLowerCase()) || StringUtils.isEqual("psd", fileType.toLowerCase())
                    || StringUtils.isEqual("tiff", fileType.toLowerCase()) || StringUtils.isEqual("gif", fileType.toLowerCase()) || StringUtils.isEqual("bmp", fileType.toLowerCase())) {
                resId = ResourceUtil.getDrawableId(context, "ic_picture_file");
            } else if (StringUtils.isEqual("mp4", fileType.toLowerCase()) || StringUtils.isEqual("3gp", fileType.toLowerCase())
                    || StringUtils.isEqual("avi", fileType.toLowerCase()) || StringUtils.isEqual("rmvb", fileType.toLowerCase())
                    || StringUtils.isEqual("rm", fileType.toLowerCase()) || StringUtils.isEqual("asf", fileType.toLowerCase())
                    || StringUtils.isEqual("divx", fileType.toLowerCase()) || StringUtils.isEqual("mpg", fileType.toLowerCase())
                    || StringUtils.isEqual("mpeg", fileType.toLowerCase()) || StringUtils.isEqual("mpe", fileType.toLowerCase())
                    || StringUtils.isEqual("mkv", fileType.toLowerCase()) || StringUtils.isEqual("vob", fileType.toLowerCase())
                    || StringUtils.isEqual("flv", fileType.toLowerCase()) || StringUtils.isEqual("m4v", fileType.toLowerCase())
                    || StringUtils.isEqual("mov", fileType.toLowerCase()) || StringUtils.isEqual("f4v", fileType.toLowerCase())
                    || StringUtils.isEqual("wmv", fileType.toLowerCase())) {
                resId = ResourceUtil.getDrawableId(context, "ic_video_file");
            } else if (StringUtils.isEqual("mp3", fileType.toLowerCase()) || StringUtils.isEqual("wav", fileType.toLowerCase())
                    || StringUtils.isEqual("ogg", fileType.toLowerCase()) || StringUtils.isEqual("amr", fileType.toLowerCase())
                    || StringUtils.isEqual("mp3pro", fileType.toLowerCase()) || StringUtils.isEqual("ra", fileType.toLowerCase())
                    || StringUtils.isEqual("rma", fileType.toLowerCase()) || StringUtils.isEqual("real", fileType.toLowerCase())
                    || StringUtils.isEqual("midi", fileType.toLowerCase()) || StringUtils.isEqual("mid", fileType.toLowerCase())
                    || StringUtils.isEqual("mod", fileType.toLowerCase()) || StringUtils.isEqual("flac", fileType.toLowerCase())
                    || StringUtils.isEqual("ape", fileType.toLowerCase()) || StringUtils.isEqual("aac", fileType.toLowerCase())
                    || StringUtils.isEqual("aiff", fileType.toLowerCase()) || StringUtils.isEqual("m4a", fileType.toLowerCase())
                    || StringUtils.isEqual("wav", fileType.toLowerCase()) || StringUtils.isEqual("wma", fileType.toLowerCase())) {
                resId = ResourceUtil.getDrawableId(context, "ic_audio_file");
            } else if (StringUtils.isEqual("pdf", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "ic_pdf_file");
            } else if (StringUtils.isEqual("epub", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "ic_epub_file");
            } else if (StringUtils.isEqual("xlsx", fileType) || StringUtils.isEqual("xls", fileType)
                    || StringUtils.isEqual("xlsm", fileType) || StringUtils.isEqual("xltm", fileType)
                    || StringUtils.isEqual("xlsb", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "ic_excel_file");
            } else if (StringUtils.isEqual("txt", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "ic_txt_file");
            } else if (StringUtils.isEqual("pdz", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "ic_pdz_file");
            } else {
                resId = ResourceUtil.getDrawableId(context, "ic_default_file");
            }
        } else {
            resId = ResourceUtil.getDrawableId(context, "ic_default_file");
        }
        return resId;
    }

    /**
     * Overload for CloudDiskFile, with the same suffix rules and table as the CloudDiskFile1
     * version. toForwardFiles and toForwardFile always set a suffix on these beans, so the name
     * fallback runs for them only when that suffix is the empty string they store for a dotless
     * name.
     */
    public static int getIconResId(Context context, CloudDiskFile cloudDiskFile) {
        int resId;
        //根据后缀显示文件图标
        String fileType = cloudDiskFile.getSuffix();
        if (StringUtils.isBlank(fileType)) {
            String fileName = cloudDiskFile.getName();
            if (EmptyUtil.isNotBlank(fileName)) {
                int dotIndex = fileName.lastIndexOf(".");
                if (dotIndex >= 0) {
                    fileType = fileName.substring(dotIndex + 1);
                    if (!EmptyUtil.isNotBlank(fileType)) {
                        // An empty extension after a trailing dot is replaced by the blank stored
                        // suffix, which still ends at the default icon.
                        fileType = cloudDiskFile.getSuffix();
                    }
                }
            }
        }
        // Example: a stored suffix "xls" skips the name lookup entirely and maps to ic_excel_file.
        // The name is never checked against it.
        if (!StringUtils.isBlank(fileType)) {
            if (StringUtils.isEqual("ppt", fileType) || StringUtils.isEqual("pptx", fileType) || StringUtils.isEqual("pptm", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "ic_ppt_file");
            } else if (StringUtils.isEqual("doc", fileType) || StringUtils.isEqual("docx", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "ic_word_file");
            } else if (StringUtils.isEqual("rar", fileType) || StringUtils.isEqual("zip", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "ic_rar_file");
            } else if (StringUtils.isEqual("jpg", fileType.toLowerCase()) || StringUtils.isEqual("png", fileType.toLowerCase())
                    || StringUtils.isEqual("jpeg", fileType.toLowerCase()) || StringUtils.isEqual("psd", fileType.toLowerCase())
                    || StringUtils.isEqual("tiff", fileType.toLowerCase()) || StringUtils.isEqual("gif", fileType.toLowerCase()) || StringUtils.isEqual("bmp", fileType.toLowerCase())) {
                resId = ResourceUtil.getDrawableId(context, "ic_picture_file");
            } else if (StringUtils.isEqual("mp4", fileType.toLowerCase()) || StringUtils.isEqual("3gp", fileType.toLowerCase())
                    || StringUtils.isEqual("avi", fileType.toLowerCase()) || StringUtils.isEqual("rmvb", fileType.toLowerCase())
                    || StringUtils.isEqual("rm", fileType.toLowerCase()) || StringUtils.isEqual("asf", fileType.toLowerCase())
                    || StringUtils.isEqual("divx", fileType.toLowerCase()) || StringUtils.isEqual("mpg", fileType.toLowerCase())
                    || StringUtils.isEqual("mpeg", fileType.toLowerCase()) || StringUtils.isEqual("mpe", fileType.toLowerCase())
                    || StringUtils.isEqual("mkv", fileType.toLowerCase()) || StringUtils.isEqual("vob", fileType.toLowerCase())
                    || StringUtils.isEqual("flv", fileType.toLowerCase()) || StringUtils.isEqual("m4v", fileType.toLowerCase())
                    || StringUtils.isEqual("mov", fileType.toLowerCase()) || StringUtils.isEqual("f4v", fileType.toLowerCase())
                    || StringUtils.isEqual("wmv", fileType.toLowerCase())) {
                resId = ResourceUtil.getDrawableId(context, "ic_video_file");
            } else if (StringUtils.isEqual("mp3", fileType.toLowerCase()) || StringUtils.isEqual("wav", fileType.toLowerCase())
                    || StringUtils.isEqual("ogg", fileType.toLowerCase()) || StringUtils.isEqual("amr", fileType.toLowerCase())
                    || StringUtils.isEqual("mp3pro", fileType.toLowerCase()) || StringUtils.isEqual("ra", fileType.toLowerCase())
                    || StringUtils.isEqual("rma", fileType.toLowerCase()) || StringUtils.isEqual("real", fileType.toLowerCase())
                    || StringUtils.isEqual("midi", fileType.toLowerCase()) || StringUtils.isEqual("mid", fileType.toLowerCase())
                    || StringUtils.isEqual("mod", fileType.toLowerCase()) || StringUtils.isEqual("flac", fileType.toLowerCase())
                    || StringUtils.isEqual("ape", fileType.toLowerCase()) || StringUtils.isEqual("aac", fileType.toLowerCase())
                    || StringUtils.isEqual("aiff", fileType.toLowerCase()) || StringUtils.isEqual("m4a", fileType.toLowerCase())
                    || StringUtils.isEqual("wav", fileType.toLowerCase()) || StringUtils.isEqual("wma", fileType.toLowerCase())) {
                resId = ResourceUtil.getDrawableId(context, "ic_audio_file");
            } else if (StringUtils.isEqual("pdf", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "ic_pdf_file");
            } else if (StringUtils.isEqual("epub", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "ic_epub_file");
            } else if (StringUtils.isEqual("xlsx", fileType) || StringUtils.isEqual("xls", fileType)
                    || StringUtils.isEqual("xlsm", fileType) || StringUtils.isEqual("xltm", fileType)
                    || StringUtils.isEqual("xlsb", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "ic_excel_file");
            } else if (StringUtils.isEqual("txt", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "ic_txt_file");
            } else if (StringUtils.isEqual("pdz", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "ic_pdz_file");
            } else {
                resId = ResourceUtil.getDrawableId(context, "ic_default_file");
            }
        } else {
            resId = ResourceUtil.getDrawableId(context, "ic_default_file");
        }
        return resId;
    }

    /**
     * Overload for a java.io.File. Only the file name is used, since there is no stored suffix to
     * prefer, so "scan.TIFF" gives "TIFF" and, lowercased, the picture icon, while a dotless name
     * gets the default icon. getName reads no file data, so a directory name is treated like any
     * other name.
     */
    public static int getIconResId(Context context, File file) {
        int resId;
        //根据后缀显示文件图标
        String suffix = null;
        String name = file.getName();
        if (EmptyUtil.isNotBlank(name)) {
            int dotIndex = name.lastIndexOf(".");
            if (dotIndex >= 0) {
                suffix = name.substring(dotIndex + 1);
                if (!EmptyUtil.isNotBlank(suffix)) {
                    // Clearing an empty extension keeps a name like "backup." out of the table.
                    suffix = null;
                }
            }
        }
        // pdz is matched only in this exact spelling. pdzx matches no group here and gets the
        // default icon, though openFile sends pdzx documents to the EPUB reader.
        if (!StringUtils.isBlank(suffix)) {
            if (StringUtils.isEqual("ppt", suffix) || StringUtils.isEqual("pptx", suffix) || StringUtils.isEqual("pptm", suffix)) {
                resId = ResourceUtil.getDrawableId(context, "ic_ppt_file");
            } else if (StringUtils.isEqual("doc", suffix) || StringUtils.isEqual("docx", suffix)) {
                resId = ResourceUtil.getDrawableId(context, "ic_word_file");
            } else if (StringUtils.isEqual("rar", suffix) || StringUtils.isEqual("zip", suffix)) {
                resId = ResourceUtil.getDrawableId(context, "ic_rar_file");
            } else if (StringUtils.isEqual("jpg", suffix.toLowerCase()) || StringUtils.isEqual("png", suffix.toLowerCase())
                    || StringUtils.isEqual("jpeg", suffix.toLowerCase()) || StringUtils.isEqual("psd", suffix.toLowerCase())
                    || StringUtils.isEqual("tiff", suffix.toLowerCase()) || StringUtils.isEqual("gif", suffix.toLowerCase()) || StringUtils.isEqual("bmp", suffix.toLowerCase())) {
                resId = ResourceUtil.getDrawableId(context, "ic_picture_file");
            } else if (StringUtils.isEqual("mp4", suffix.toLowerCase()) || StringUtils.isEqual("3gp", suffix.toLowerCase())
                    || StringUtils.isEqual("avi", suffix.toLowerCase()) || StringUtils.isEqual("rmvb", suffix.toLowerCase())
                    || StringUtils.isEqual("rm", suffix.toLowerCase()) || StringUtils.isEqual("asf", suffix.toLowerCase())
                    || StringUtils.isEqual("divx", suffix.toLowerCase()) || StringUtils.isEqual("mpg", suffix.toLowerCase())
                    || StringUtils.isEqual("mpeg", suffix.toLowerCase()) || StringUtils.isEqual("mpe", suffix.toLowerCase())
                    || StringUtils.isEqual("mkv", suffix.toLowerCase()) || StringUtils.isEqual("vob", suffix.toLowerCase())
                    || StringUtils.isEqual("flv", suffix.toLowerCase()) || StringUtils.isEqual("m4v", suffix.toLowerCase())
                    || StringUtils.isEqual("mov", suffix.toLowerCase()) || StringUtils.isEqual("f4v", suffix.toLowerCase())
                    || StringUtils.isEqual("wmv", suffix.toLowerCase())) {
                resId = ResourceUtil.getDrawableId(context, "ic_video_file");
            } else if (StringUtils.isEqual("mp3", suffix.toLowerCase()) || StringUtils.isEqual("wav", suffix.toLowerCase())
                    || StringUtils.isEqual("ogg", suffix.toLowerCase()) || StringUtils.isEqual("amr", suffix.toLowerCase())
                    || StringUtils.isEqual("mp3pro", suffix.toLowerCase()) || StringUtils.isEqual("ra", suffix.toLowerCase())
                    || StringUtils.isEqual("rma", suffix.toLowerCase()) || StringUtils.isEqual("real", suffix.toLowerCase())
                    || StringUtils.isEqual("midi", suffix.toLowerCase()) || StringUtils.isEqual("mid", suffix.toLowerCase())
                    || StringUtils.isEqual("mod", suffix.toLowerCase()) || StringUtils.isEqual("flac", suffix.toLowerCase())
                    || StringUtils.isEqual("ape", suffix.toLowerCase()) || StringUtils.isEqual("aac", suffix.toLowerCase())
                    || StringUtils.isEqual("aiff", suffix.toLowerCase()) || StringUtils.isEqual("m4a", suffix.toLowerCase())
                    || StringUtils.isEqual("wav", suffix.toLowerCase()) || StringUtils.isEqual("wma", suffix.toLowerCase())) {
                resId = ResourceUtil.getDrawableId(context, "ic_audio_file");
            } else if (StringUtils.isEqual("pdf", suffix)) {
                resId = ResourceUtil.getDrawableId(context, "ic_pdf_file");
            } else if (StringUtils.isEqual("epub", suffix)) {
                resId = ResourceUtil.getDrawableId(context, "ic_epub_file");
            } else if (StringUtils.isEqual("xlsx", suffix) || StringUtils.isEqual("xls", suffix)
                    || StringUtils.isEqual("xlsm", suffix) || StringUtils.isEqual("xltm", suffix)
                    || StringUtils.isEqual("xlsb", suffix)) {
                resId = ResourceUtil.getDrawableId(context, "ic_excel_file");
            } else if (StringUtils.isEqual("txt", suffix)) {
                resId = ResourceUtil.getDrawableId(context, "ic_txt_file");
            } else if (StringUtils.isEqual("pdz", suffix)) {
                resId = ResourceUtil.getDrawableId(context, "ic_pdz_file");
            } else {
                resId = ResourceUtil.getDrawableId(context, "ic_default_file");
            }
        } else {
            resId = ResourceUtil.getDrawableId(context, "ic_default_file");
        }
        return resId;
    }

    /**
     * Overload for AttCloudDiskFile, with the same suffix rules as the CloudDiskFile version. The
     * table differs only in drawable names: most groups map to icon_att_ drawables, video and
     * audio reuse ic_video_file and ic_audio_file, and the fallback is icon_att_default_cloudfile.
     */
    public static int getIconResId(Context context, AttCloudDiskFile cloudDiskFile) {
        int resId;
        //根据后缀显示文件图标
        String fileType = cloudDiskFile.getSuffix();
        if (StringUtils.isBlank(fileType)) {
            String fileName = cloudDiskFile.getName();
            if (EmptyUtil.isNotBlank(fileName)) {
                int dotIndex = fileName.lastIndexOf(".");
                if (dotIndex >= 0) {
                    fileType = fileName.substring(dotIndex + 1);
                    if (!EmptyUtil.isNotBlank(fileType)) {
                        fileType = cloudDiskFile.getSuffix();
                    }
                }
            }
        }
        // Example: a blank suffix and the name "slides.pptx" give "pptx" and icon_att_ppt. A name
        // like "clip.mov" gives ic_video_file from the shared set.
        if (!StringUtils.isBlank(fileType)) {
            if (StringUtils.isEqual("ppt", fileType) || StringUtils.isEqual("pptx", fileType) || StringUtils.isEqual("pptm", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "icon_att_ppt");
            } else if (StringUtils.isEqual("doc", fileType) || StringUtils.isEqual("docx", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "icon_att_word");
            } else if (StringUtils.isEqual("rar", fileType) || StringUtils.isEqual("zip", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "icon_att_zip");
            } else if (StringUtils.isEqual("jpg", fileType.toLowerCase()) || StringUtils.isEqual("png", fileType.toLowerCase())
                    || StringUtils.isEqual("jpeg", fileType.toLowerCase()) || StringUtils.isEqual("psd", fileType.toLowerCase())
                    || StringUtils.isEqual("tiff", fileType.toLowerCase()) || StringUtils.isEqual("gif", fileType.toLowerCase()) || StringUtils.isEqual("bmp", fileType.toLowerCase())) {
                resId = ResourceUtil.getDrawableId(context, "icon_att_pic");
            } else if (StringUtils.isEqual("mp4", fileType.toLowerCase()) || StringUtils.isEqual("3gp", fileType.toLowerCase())
                    || StringUtils.isEqual("avi", fileType.toLowerCase()) || StringUtils.isEqual("rmvb", fileType.toLowerCase())
                    || StringUtils.isEqual("rm", fileType.toLowerCase()) || StringUtils.isEqual("asf", fileType.toLowerCase())
                    || StringUtils.isEqual("divx", fileType.toLowerCase()) || StringUtils.isEqual("mpg", fileType.toLowerCase())
                    || StringUtils.isEqual("mpeg", fileType.toLowerCase()) || StringUtils.isEqual("mpe", fileType.toLowerCase())
                    || StringUtils.isEqual("mkv", fileType.toLowerCase()) || StringUtils.isEqual("vob", fileType.toLowerCase())
                    || StringUtils.isEqual("flv", fileType.toLowerCase()) || StringUtils.isEqual("m4v", fileType.toLowerCase())
                    || StringUtils.isEqual("mov", fileType.toLowerCase()) || StringUtils.isEqual("f4v", fileType.toLowerCase())
                    || StringUtils.isEqual("wmv", fileType.toLowerCase())) {
                resId = ResourceUtil.getDrawableId(context, "ic_video_file");
            } else if (StringUtils.isEqual("mp3", fileType.toLowerCase()) || StringUtils.isEqual("wav", fileType.toLowerCase())
                    || StringUtils.isEqual("ogg", fileType.toLowerCase()) || StringUtils.isEqual("amr", fileType.toLowerCase())
                    || StringUtils.isEqual("mp3pro", fileType.toLowerCase()) || StringUtils.isEqual("ra", fileType.toLowerCase())
                    || StringUtils.isEqual("rma", fileType.toLowerCase()) || StringUtils.isEqual("real", fileType.toLowerCase())
                    || StringUtils.isEqual("midi", fileType.toLowerCase()) || StringUtils.isEqual("mid", fileType.toLowerCase())
                    || StringUtils.isEqual("mod", fileType.toLowerCase()) || StringUtils.isEqual("flac", fileType.toLowerCase())
                    || StringUtils.isEqual("ape", fileType.toLowerCase()) || StringUtils.isEqual("aac", fileType.toLowerCase())
                    || StringUtils.isEqual("aiff", fileType.toLowerCase()) || StringUtils.isEqual("m4a", fileType.toLowerCase())
                    || StringUtils.isEqual("wav", fileType.toLowerCase()) || StringUtils.isEqual("wma", fileType.toLowerCase())) {
                resId = ResourceUtil.getDrawableId(context, "ic_audio_file");
            } else if (StringUtils.isEqual("pdf", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "icon_att_pdf");
            } else if (StringUtils.isEqual("epub", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "icon_att_epub");
            } else if (StringUtils.isEqual("xlsx", fileType) || StringUtils.isEqual("xls", fileType)
                    || StringUtils.isEqual("xlsm", fileType) || StringUtils.isEqual("xltm", fileType)
                    || StringUtils.isEqual("xlsb", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "icon_att_excel");
            } else if (StringUtils.isEqual("txt", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "icon_att_txt");
            } else if (StringUtils.isEqual("pdz", fileType)) {
                resId = ResourceUtil.getDrawableId(context, "icon_att_pdz");
            } else {
                resId = ResourceUtil.getDrawableId(context, "icon_att_default_cloudfile");
            }
        } else {
            // A blank fileType, from an empty suffix and a dotless name, also lands here.
            resId = ResourceUtil.getDrawableId(context, "icon_att_default_cloudfile");
        }
        return resId;
    }

    /**
     * Returns the drawable name instead of an id, and uses the ic_ names rather than the icon_att_
     * names that the AttCloudDiskFile overload of getIconResId resolves. No resource lookup
     * happens here. The suffix rules and group order match the other methods.
     */
    public static String getIconName(Context context, AttCloudDiskFile cloudDiskFile) {
        String iconName;
        //根据后缀显示文件图标
        String fileType = cloudDiskFile.getSuffix();
        if (StringUtils.isBlank(fileType)) {
            String fileName = cloudDiskFile.getName();
            if (EmptyUtil.isNotBlank(fileName)) {
                int dotIndex = fileName.lastIndexOf(".");
                if (dotIndex >= 0) {
                    fileType = fileName.substring(dotIndex + 1);
                    if (!EmptyUtil.isNotBlank(fileType)) {
                        fileType = cloudDiskFile.getSuffix();
                    }
                }
            }
        }
        // Example: a blank suffix and the name "song.FLAC" match the lowercase audio test on
        // "flac", and the result is "ic_audio_file".
        if (!StringUtils.isBlank(fileType)) {
            if (StringUtils.isEqual("ppt", fileType) || StringUtils.isEqual("pptx", fileType) || StringUtils.isEqual("pptm", fileType)) {
                iconName = "ic_ppt_file";
            } else if (StringUtils.isEqual("doc", fileType) || StringUtils.isEqual("docx", fileType)) {
                iconName = "ic_word_file";
            } else if (StringUtils.isEqual("rar", fileType) || StringUtils.isEqual("zip", fileType)) {
                iconName = "ic_rar_file";
            } else if (StringUtils.isEqual("jpg", fileType.toLowerCase()) || StringUtils.isEqual("png", fileType.toLowerCase())
                    || StringUtils.isEqual("jpeg", fileType.toLowerCase()) || StringUtils.isEqual("psd", fileType.toLowerCase())
                    || StringUtils.isEqual("tiff", fileType.toLowerCase()) || StringUtils.isEqual("gif", fileType.toLowerCase()) || StringUtils.isEqual("bmp", fileType.toLowerCase())) {
                iconName = "ic_picture_file";
            } else if (StringUtils.isEqual("mp4", fileType.toLowerCase()) || StringUtils.isEqual("3gp", fileType.toLowerCase())
                    || StringUtils.isEqual("avi", fileType.toLowerCase()) || StringUtils.isEqual("rmvb", fileType.toLowerCase())
                    || StringUtils.isEqual("rm", fileType.toLowerCase()) || StringUtils.isEqual("asf", fileType.toLowerCase())
                    || StringUtils.isEqual("divx", fileType.toLowerCase()) || StringUtils.isEqual("mpg", fileType.toLowerCase())
                    || StringUtils.isEqual("mpeg", fileType.toLowerCase()) || StringUtils.isEqual("mpe", fileType.toLowerCase())
                    || StringUtils.isEqual("mkv", fileType.toLowerCase()) || StringUtils.isEqual("vob", fileType.toLowerCase())
                    || StringUtils.isEqual("flv", fileType.toLowerCase()) || StringUtils.isEqual("m4v", fileType.toLowerCase())
                    || StringUtils.isEqual("mov", fileType.toLowerCase()) || StringUtils.isEqual("f4v", fileType.toLowerCase())
                    || StringUtils.isEqual("wmv", fileType.toLowerCase())) {
                iconName = "ic_video_file";
            } else if (StringUtils.isEqual("mp3", fileType.toLowerCase()) || StringUtils.isEqual("wav", fileType.toLowerCase())
                    || StringUtils.isEqual("ogg", fileType.toLowerCase()) || StringUtils.isEqual("amr", fileType.toLowerCase())
                    || StringUtils.isEqual("mp3pro", fileType.toLowerCase()) || StringUtils.isEqual("ra", fileType.toLowerCase())
                    || StringUtils.isEqual("rma", fileType.toLowerCase()) || StringUtils.isEqual("real", fileType.toLowerCase())
                    || StringUtils.isEqual("midi", fileType.toLowerCase()) || StringUtils.isEqual("mid", fileType.toLowerCase())
                    || StringUtils.isEqual("mod", fileType.toLowerCase()) || StringUtils.isEqual("flac", fileType.toLowerCase())
                    || StringUtils.isEqual("ape", fileType.toLowerCase()) || StringUtils.isEqual("aac", fileType.toLowerCase())
                    || StringUtils.isEqual("aiff", fileType.toLowerCase()) || StringUtils.isEqual("m4a", fileType.toLowerCase())
                    || StringUtils.isEqual("wav", fileType.toLowerCase()) || StringUtils.isEqual("wma", fileType.toLowerCase())) {
                iconName = "ic_audio_file";
            } else if (StringUtils.isEqual("pdf", fileType)) {
                iconName = "ic_pdf_file";
            } else if (StringUtils.isEqual("epub", fileType)) {
                iconName = "ic_epub_file";
            } else if (StringUtils.isEqual("xlsx", fileType) || StringUtils.isEqual("xls", fileType)
                    || StringUtils.isEqual("xlsm", fileType) || StringUtils.isEqual("xltm", fileType)
                    || StringUtils.isEqual("xlsb", fileType)) {
                iconName = "ic_excel_file";
            } else if (StringUtils.isEqual("txt", fileType)) {
                iconName = "ic_txt_file";
            } else if (StringUtils.isEqual("pdz", fileType)) {
                iconName = "ic_pdz_file";
            } else {
                iconName = "ic_default_file";
            }
        } else {
            // A blank suffix with a dotless name returns "ic_default_file", so the result is never
            // null.
            iconName = "ic_default_file";
        }
        return iconName;
    }

    /**
     * Builds a YunPan from a CloudDiskFile, copying name, puid and size and setting filetype to an
     * empty string. The suffix is the text after the last dot. When the name has no dot,
     * lastIndexOf returns -1 and the whole name becomes the suffix: "README" gives "README", while
     * "a.pdf" gives "pdf". The name must be non-null, since substring is called on it.
     */
    public static YunPan toYunPan(CloudDiskFile cloudDiskFile) {
        YunPan yunPan = new YunPan();
        yunPan.setFiletype("");
        yunPan.setName(cloudDiskFile.getName());
        yunPan.setPuid(cloudDiskFile.getPuid());
        String name = cloudDiskFile.getName();
        yunPan.setSuffix(name.substring(name.lastIndexOf(".") + 1, name.length()));
        yunPan.setSize(cloudDiskFile.getSize());
        return yunPan;
    }

    /**
     * Opens a local file. The MIME type comes from the path, while the caller's fileType, compared
     * ignoring case, only picks the reader inside the document branch. The branches run in order
     * video, audio, image, document, then external apps. Each category test passes when the
     * FileSizeFormatter helper returns the same string it was given.
     */
    public static void openFile(Context context, String url, String fileType) {
        // url is used as a filesystem path and wrapped in a File as given.
        File file = new File(url);
        // A missing path only shows a toast, and no intent is sent.
        if (file.exists()) {
            String path = file.getAbsolutePath();
            // The MIME type is derived from the absolute path alone. The same string feeds the
            // category tests and, in the fallback branches, the external chooser.
            String type = FileSizeFormatter.getMimeType(path);
            // A null fileType or an empty MIME type stops here with an unsupported-format toast,
            // before any activity starts.
            if (fileType == null || StringUtils.isEmpty(type)) {
                ToastUtils2.showText(context, "不支持打开的文件格式");
                return;
            }
            // Video and audio both open SsvideoPlayerActivity with a file Uri and ACTION_VIEW. The
            // two branches differ only in the order of the setters.
            if (StringUtils.isEqual(type, FileSizeFormatter.getVideoMimeType(type))) {
                Intent intent = new Intent(context, SsvideoPlayerActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.fromFile(file));
                context.startActivity(intent);
            } else if (StringUtils.isEqual(type, FileSizeFormatter.getAudioMimeType(type))) {
                Intent intent = new Intent(context, SsvideoPlayerActivity.class);
                intent.setData(Uri.fromFile(file));
                intent.setAction(Intent.ACTION_VIEW);
                context.startActivity(intent);
            } else if (StringUtils.isEqual(type, FileSizeFormatter.getImageMimeType(type))) {
                // The image viewer takes a list of paths and a start index. Here the list holds
                // only this file's path, and the index is 0.
                ArrayList<String> list = new ArrayList<>();
                Uri uri = Uri.fromFile(file);
                uri.getPath();
                list.add(Uri.fromFile(file).getPath());
                TopicImageViewerActivity.start(context, list, 0);
            } else if (StringUtils.isEqual(type, FileSizeFormatter.getDocumentMimeType(type))) {
                // In the document branch the caller's fileType decides: epub, txt and pdzx go to
                // the reader service's startEpub, and pdz, pdg and pdf go to startPdz. Example: a
                // document MIME type with fileType "PDF" matches pdf ignoring case and opens with
                // startPdz.
                if (StringUtils.equalsIgnoreCase(fileType, "epub") || StringUtils.equalsIgnoreCase(fileType, "txt") || StringUtils.equalsIgnoreCase(fileType, "pdzx")) {
                    // The reader service is looked up through ServiceLocator on each call rather
                    // than held in a field.
                    IReaderService readerService = ServiceLocator.getService(IReaderService.class);
                    readerService.startEpub(context, Uri.fromFile(file));
                } else if (StringUtils.equalsIgnoreCase(fileType, "pdz") || StringUtils.equalsIgnoreCase(fileType, "pdg") || StringUtils.equalsIgnoreCase(fileType, "pdf")) {
                    IReaderService readerService = ServiceLocator.getService(IReaderService.class);
                    readerService.startPdz(context, Uri.fromFile(file));
                } else {
                    // log is the only document suffix sent to other apps. Every other unmatched
                    // document suffix opens in ReaderEx4Phone with a file Uri.
                    if (!StringUtils.equalsIgnoreCase("log", fileType)) {
                        Intent intent = new Intent(context, ReaderEx4Phone.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.fromFile(file));
                        context.startActivity(intent);
                    } else {
                        // The MIME type, not fileType, is passed as the type for the external
                        // intent.
                        openWithExternalApp(context, file, type);
                    }
                }

            } else {

                // Any MIME type outside the four categories, for example an archive, is offered to
                // other installed apps.
                openWithExternalApp(context, file, type);
            }
        } else {
            ToastUtils2.showText(context, "文件路径不存在");
        }
    }

    /**
     * Shows a chooser of other apps that can view the file. The third parameter is a MIME type
     * despite its name, since openFile passes its derived type. Handlers are found by querying
     * ACTION_VIEW for a content Uri from AppFileProvider; packages whose name contains the app's
     * own package prefix are dropped, and each remaining handler gets an explicit intent. When the
     * query finds no handler at all, the method returns without a toast.
     */
    private static void openWithExternalApp(Context context, File file, String fileType) {
        try {
            // The content Uri exposes the file to other apps under this provider authority, and
            // the read grant added to each target intent lets the chosen app open it. An exception
            // here or in any later step goes to the catch and shows the no-app toast.
            Uri fileUri = AppFileProvider.getUriForFile(context,
                    "com.elnoren.mobile.henangongyedaxue.appFileProvider",
                    file);
            Intent queryIntent = new Intent();
            queryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            queryIntent.setAction(Intent.ACTION_VIEW);
            queryIntent.setDataAndType(fileUri, fileType);
            // The query uses the same action, data and type as the target intents, so it lists the
            // activities that accept this content Uri and MIME type.
            List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(queryIntent, 0);
            if (!resolveInfos.isEmpty()) {
                List<Intent> targetIntents = new ArrayList<>();
                for (ResolveInfo resolveInfo : resolveInfos) {
                    Intent targetIntent = new Intent(Intent.ACTION_VIEW);
                    targetIntent.setType(fileType);
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    // 排除本公司自己的应用
                    if (activityInfo.packageName.contains("com.elnoren")) {
                        continue;
                    }
                    // EXTRA_STREAM carries a file Uri next to the content Uri set as data.
                    // setDataAndType below replaces the type set above and also sets the data, so
                    // the final intent has both.
                    targetIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    targetIntent.setDataAndType(fileUri, fileType);
                    // setPackage together with setClassName makes each target explicit, so the
                    // chooser launches exactly the activity that was resolved.
                    targetIntent.setPackage(activityInfo.packageName);
                    targetIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    targetIntent.setClassName(activityInfo.packageName, activityInfo.name);
                    targetIntents.add(targetIntent);
                }
                // The list is empty here only when every handler belonged to the excluded package
                // prefix, so the user is told that no app can open the file.
                if (targetIntents.isEmpty()) {
                    ToastUtils2.showMessage(context, "沒有支持打开该应用的软件");
                    return;
                }
                // createChooser wraps a single target, so the first intent is removed and used as
                // the base, and the rest go in through EXTRA_INITIAL_INTENTS; every kept handler
                // is offered. Example: three handlers give one base intent plus an initial array
                // of two.
                Intent chooserIntent = Intent.createChooser(targetIntents.remove(0), "立即打开");
                if (chooserIntent == null) {
                    return;
                }
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetIntents.toArray(new Parcelable[0]));
                context.startActivity(chooserIntent);
            }
        } catch (Exception e) {
            // Any failure is printed and reported with the same no-app toast as the case where
            // every handler was excluded.
            e.printStackTrace();
            ToastUtils2.showMessage(context, "沒有支持打开该应用的软件");
        }
    }

    /**
     * Builds an AttCloudDiskFile for a local file owned by account. A null file yields an empty
     * bean instead of null. parentPath joins pubPath and the name with a slash, so "/shared" and
     * "a.pdf" give "/shared/a.pdf". The suffix is the text after the last dot, or the whole name
     * when there is no dot. account must be non-null when the file is non-null.
     */
    public static AttCloudDiskFile fromLocalFile(File file, String pubPath, Account account) {
        if (file == null) return new AttCloudDiskFile();
        AttCloudDiskFile cloudDiskFile = new AttCloudDiskFile();
        cloudDiskFile.setName(file.getName());
        cloudDiskFile.setPuid(account.getPuid());
        cloudDiskFile.setParentPath(pubPath + "/" + file.getName());
        cloudDiskFile.setAuthor(account.getName());
        // size keeps the raw byte count as text while fileSize holds the formatted form.
        // File.length returns 0 for a file that does not exist, so a stale path gives size "0"
        // rather than an error.
        cloudDiskFile.setSize(String.valueOf(file.length()));
        cloudDiskFile.setFileSize(FileSizeFormatter.formatSize(file.length()));
        cloudDiskFile.setIsfile(true);
        String title = file.getName();
        cloudDiskFile.setSuffix(title.substring(title.lastIndexOf(".") + 1));
        cloudDiskFile.setUid(account.getUid());
        return cloudDiskFile;
    }

    /**
     * Builds the single ForwardCloudFile for an uploaded import, from the objectid in the upload
     * reply plus the import's name and size and the current account's puid. The result is a
     * one-element list, or an empty list when result is not valid JSON, because the add comes
     * after parsing.
     */
    public static ArrayList<ForwardCloudFile> importToForwardFiles(ImportFileInfo importFileInfo, String
            result, Context context) {
        ArrayList<ForwardCloudFile> list = new ArrayList<>();
        try {
            ForwardCloudFile forwardCloudFile = new ForwardCloudFile();
            CloudDiskFile cloudDiskFile = new CloudDiskFile();
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
            // optString gives an empty string when the reply lacks objectid, so the bean is still
            // built, with an empty object id.
            String objectId = jsonObject.optString("objectid");
            cloudDiskFile.setObjectId(objectId);
            cloudDiskFile.setName(importFileInfo.getName());
            cloudDiskFile.setIsfile(true);
            cloudDiskFile.setObjectId(objectId);
            cloudDiskFile.setSize(String.valueOf(importFileInfo.length()));
            // The puid comes from the account that AccountManager reports as current at call time,
            // not from a parameter.
            cloudDiskFile.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
            forwardCloudFile.setCloudFile(cloudDiskFile);
            list.add(forwardCloudFile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Like importToForwardFiles, but yields an AttCloudDiskFile. It stores the objectid as fileId
     * and derives the suffix from the import's name with the last-dot rule. On a JSONException the
     * list comes back empty.
     */
    public static ArrayList<AttCloudDiskFile> importToAttFiles(ImportFileInfo importFileInfo, String
            result, Context context) {
        ArrayList<AttCloudDiskFile> list = new ArrayList<>();
        try {
            AttCloudDiskFile forwardCloudFile = new AttCloudDiskFile();
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
            String objectId = jsonObject.optString("objectid");
            forwardCloudFile.setFileId(objectId);
            forwardCloudFile.setName(importFileInfo.getName());
            String title = importFileInfo.getName();
            // "notes.txt" gives "txt"; "notes" gives "notes", because lastIndexOf returns -1 and
            // substring then starts at 0.
            forwardCloudFile.setSuffix(title.substring(title.lastIndexOf(".") + 1));
            forwardCloudFile.setIsfile(true);
            forwardCloudFile.setSize(String.valueOf(importFileInfo.length()));
            forwardCloudFile.setPuid(AccountManager.getInstance().getCurrentAccount().getPuid());
            list.add(forwardCloudFile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Converts each AttCloudDiskFile into a CloudDiskFile wrapped in a ForwardCloudFile, one
     * output per input in input order; an empty input gives an empty list. The one fileId is
     * written to fileId, objectId and id, so all three identifiers agree after conversion.
     */
    public static ArrayList<ForwardCloudFile> toForwardFiles(ArrayList<AttCloudDiskFile> cloudFiles) {
        ArrayList<ForwardCloudFile> forwardCloudFiles = new ArrayList<>();
        ForwardCloudFile forwardCloudFile;
        CloudDiskFile cloudDiskFile;
        for (AttCloudDiskFile file : cloudFiles) {
            forwardCloudFile = new ForwardCloudFile();
            cloudDiskFile = new CloudDiskFile();
            cloudDiskFile.setFileId(file.getFileId());
            cloudDiskFile.setName(file.getName());
            String title = file.getName();
            // Unlike fromLocalFile, a dotless name gets an empty suffix here: "a.b.pdf" gives
            // "pdf" and "README" gives "".
            int pos = title.lastIndexOf(".");
            if (pos != -1) {
                cloudDiskFile.setSuffix(title.substring(pos + 1));
            } else {
                cloudDiskFile.setSuffix("");
            }
            // Every converted entry is marked as a file, whatever the source bean held.
            cloudDiskFile.setIsfile(true);
            cloudDiskFile.setObjectId(file.getFileId());
            cloudDiskFile.setId(file.getFileId());
            cloudDiskFile.setSize(file.getSize());
            cloudDiskFile.setPuid(file.getPuid());
            forwardCloudFile.setCloudFile(cloudDiskFile);
            forwardCloudFiles.add(forwardCloudFile);
        }
        return forwardCloudFiles;
    }

    /**
     * Single-item form of toForwardFiles with the same field mapping and suffix rule. The name
     * must be non-null, since lastIndexOf is called on it.
     */
    public static ForwardCloudFile toForwardFile(AttCloudDiskFile file) {
        ForwardCloudFile forwardCloudFile = new ForwardCloudFile();
        CloudDiskFile cloudDiskFile = new CloudDiskFile();
        cloudDiskFile.setFileId(file.getFileId());
        cloudDiskFile.setName(file.getName());
        String title = file.getName();
        int pos = title.lastIndexOf(".");
        if (pos != -1) {
            cloudDiskFile.setSuffix(title.substring(pos + 1));
        } else {
            cloudDiskFile.setSuffix("");
        }
        cloudDiskFile.setIsfile(true);
        cloudDiskFile.setObjectId(file.getFileId());
        cloudDiskFile.setId(file.getFileId());
        cloudDiskFile.setSize(file.getSize());
        cloudDiskFile.setPuid(file.getPuid());
        forwardCloudFile.setCloudFile(cloudDiskFile);
        return forwardCloudFile;
    }

}
