/*
 * Classifies cloud-disk entries and local files by file-name suffix, turning each into a drawable
 * icon id or a boolean type check, and converts the cloud-disk bean to and from the YunPan,
 * Attachment, video attachment and Resource models. The suffix checks on beans take the bean's own
 * suffix field when it is not blank, and otherwise the text after the last dot of the name; the
 * File overloads use the name only. Server JSON for an import result or a file-list selection is
 * parsed into beans with Gson. Several conversions fill a missing parent path with a small JSON
 * object holding an objectId. The share checks read the current account from the AccountManager
 * singleton, and every method is static with no fields shared between calls.
 */
package com.elnoren.mobile.clouddisk;

import android.content.Context;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.core.ResUtil;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.forward.ForwardAttachmentHelper;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceContentHelper;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suffix lists are repeated in each overload, so adding a file type means editing the matching
 * branch of both getFileIcon overloads and every isX overload that tests that type.
 */
public class CloudDiskFileUtils {
    /**
     * Returns the icon drawable id for a cloud file; cloudFile must not be null, since it is
     * dereferenced without a check. Branches are tried in order and the first match wins, but no
     * suffix sits in two groups, so reordering does not change any result. Unknown, blank or
     * missing suffixes all fall back to the default icon.
     */
    public static int getFileIcon(Context context, CloudDiskFile1 cloudFile) {
        String suffix;
        // The explicit suffix field wins; the name is read only when that field is blank, and if
        // the name is blank too the default icon is returned at once.
        if (StringUtil.isBlank(cloudFile.getSuffix())) {
            String fileName = cloudFile.getName();
            if (StringUtil.isBlank(fileName)) {
                return ResUtil.getDrawableId(context, "ic_default_file");
            }
            // lastIndexOf gives -1 when there is no dot, so adding 1 gives 0 and the whole name
            // becomes the suffix: "Report.PPTX" gives "PPTX", "a.tar.gz" gives "gz", "notes" gives
            // "notes" (default icon), and "draft." gives "", which the blank check below catches.
            suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } else {
            suffix = cloudFile.getSuffix();
        }

        // Only a name that ends in a dot can leave the suffix blank here, because a non-blank
        // suffix field is taken as it is.
        if (StringUtil.isBlank(suffix)) {
            return ResUtil.getDrawableId(context, "ic_default_file");
        }

        // Lowercased once, so each comparison below matches in any case: "PPTX" becomes "pptx" and
        // gets the presentation icon.
        suffix = suffix.toLowerCase();
        if (StringUtil.isEqual("ppt", suffix) || StringUtil.isEqual("pptx", suffix) || StringUtil.isEqual("pptm", suffix)) {
            return ResUtil.getDrawableId(context, "ic_ppt_file");
        } else if (StringUtil.isEqual("doc", suffix) || StringUtil.isEqual("docx", suffix)) {
            return ResUtil.getDrawableId(context, "ic_word_file");
        } else if (StringUtil.isEqual("rar", suffix) || StringUtil.isEqual("zip", suffix)) {
            return ResUtil.getDrawableId(context, "ic_rar_file");
        } else if (StringUtil.isEqual("jpg", suffix) || StringUtil.isEqual("png", suffix) || StringUtil.isEqual("jpeg", suffix)
                || StringUtil.isEqual("psd", suffix) || StringUtil.isEqual("tiff", suffix) || StringUtil.isEqual("gif", suffix)
                || StringUtil.isEqual("bmp", suffix)) {
            return ResUtil.getDrawableId(context, "ic_picture_file");
        } else if (StringUtil.isEqual("mp4", suffix) || StringUtil.isEqual("3gp", suffix) || StringUtil.isEqual("avi", suffix)
                || StringUtil.isEqual("rmvb", suffix) || StringUtil.isEqual("rm", suffix) || StringUtil.isEqual("asf", suffix)
                || StringUtil.isEqual("divx", suffix) || StringUtil.isEqual("mpg", suffix) || StringUtil.isEqual("mpeg", suffix)
                || StringUtil.isEqual("mpe", suffix) || StringUtil.isEqual("mkv", suffix) || StringUtil.isEqual("vob", suffix)
                || StringUtil.isEqual("flv", suffix) || StringUtil.isEqual("m4v", suffix) || StringUtil.isEqual("mov", suffix)
                || StringUtil.isEqual("f4v", suffix) || StringUtil.isEqual("wmv", suffix)) {
            // The video extensions tested above are the same seventeen that every isVideo overload
            // accepts, so a file given this icon also passes isVideo.
            return ResUtil.getDrawableId(context, "ic_video_file");
        } else if (StringUtil.isEqual("mp3", suffix) || StringUtil.isEqual("wav", suffix) || StringUtil.isEqual("ogg", suffix)
                || StringUtil.isEqual("amr", suffix) || StringUtil.isEqual("mp3pro", suffix) || StringUtil.isEqual("ra", suffix)
                || StringUtil.isEqual("rma", suffix) || StringUtil.isEqual("real", suffix) || StringUtil.isEqual("midi", suffix)
                || StringUtil.isEqual("mid", suffix) || StringUtil.isEqual("mod", suffix) || StringUtil.isEqual("flac", suffix)
                || StringUtil.isEqual("ape", suffix) || StringUtil.isEqual("aac", suffix) || StringUtil.isEqual("aiff", suffix)
                || StringUtil.isEqual("m4a", suffix) || StringUtil.isEqual("wav", suffix) || StringUtil.isEqual("wma", suffix)) {
            // The audio extensions above are the same set the isAudio overloads accept.
            return ResUtil.getDrawableId(context, "ic_audio_file");
        } else if (StringUtil.isEqual("pdf", suffix)) {
            return ResUtil.getDrawableId(context, "ic_pdf_file");
        } else if (StringUtil.isEqual("epub", suffix)) {
            return ResUtil.getDrawableId(context, "ic_epub_file");
        } else if (StringUtil.isEqual("xlsx", suffix) || StringUtil.isEqual("xls", suffix) || StringUtil.isEqual("xlsm", suffix)
                || StringUtil.isEqual("xltm", suffix) || StringUtil.isEqual("xlsb", suffix)) {
            // The same five spreadsheet extensions as isExcel; "xlt" alone is not among them,
            // although isOfficeDocument accepts it.
            return ResUtil.getDrawableId(context, "ic_excel_file");
        } else if (StringUtil.isEqual("txt", suffix)) {
            return ResUtil.getDrawableId(context, "ic_txt_file");
        } else if (StringUtil.isEqual("pdz", suffix)) {
            // pdz gets its own icon and is also counted by isReadableDocument.
            return ResUtil.getDrawableId(context, "ic_pdz_file");
        } else {
            return ResUtil.getDrawableId(context, "ic_default_file");
        }
    }

    /**
     * Like the other isImage overloads, this one compares a lowercased copy of the suffix, so
     * "JPG" is reported as an image here. Its image set is also narrower than getFileIcon's
     * picture set (no psd or tiff).
     */
    public static boolean isImage(CloudDiskFile1 cloudDiskFile1) {
        // Every suffix-based boolean check here returns false for null input instead of throwing.
        if (cloudDiskFile1 == null) return false;
        String suffix1;
        if (StringUtil.isBlank(cloudDiskFile1.getSuffix())) {
            String fileName = cloudDiskFile1.getName();
            if (StringUtil.isBlank(fileName)) {
                return false;
            }
            // A name with no dot, such as "IMG_01", is taken whole as the suffix and fails the
            // image test.
            suffix1 = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } else {
            suffix1 = cloudDiskFile1.getSuffix();
        }
        if (StringUtil.isBlank(suffix1)) {
            return false;
        } else if (StringUtil.isEqual("jpg", suffix1.toLowerCase()) || StringUtil.isEqual("png", suffix1.toLowerCase()) || StringUtil.isEqual("jpeg", suffix1.toLowerCase())
                || StringUtil.isEqual("gif", suffix1.toLowerCase()) || StringUtil.isEqual("bmp", suffix1.toLowerCase())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The same test as the CloudDiskFile1 overload applied to a YunPan: suffix field first,
     * otherwise the name after its last dot, lowercased, then matched against jpg, png, jpeg, gif
     * and bmp.
     */
    public static boolean isImage(YunPan yunPan) {
        if (yunPan == null) return false;
        String suffix1;
        if (StringUtil.isBlank(yunPan.getSuffix())) {
            String fileName = yunPan.getName();
            if (StringUtil.isBlank(fileName)) {
                return false;
            }
            suffix1 = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } else {
            suffix1 = yunPan.getSuffix();
        }
        if (StringUtil.isBlank(suffix1)) {
            return false;
        } else if (StringUtil.isEqual("jpg", suffix1.toLowerCase()) || StringUtil.isEqual("png", suffix1.toLowerCase()) ||
                StringUtil.isEqual("jpeg", suffix1.toLowerCase()) || StringUtil.isEqual("gif", suffix1.toLowerCase()) ||
                StringUtil.isEqual("bmp", suffix1.toLowerCase())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Accepts ppt, pptx and pptm, while the CloudDiskFile1 overload of isPpt accepts only ppt and
     * pptx; so a ".pptm" entry counts as a presentation as a YunPan but not after toCloudDiskFile,
     * which copies the suffix over.
     */
    public static boolean isPpt(YunPan yunPan) {
        if (yunPan == null) return false;
        String suffix1;
        if (StringUtil.isBlank(yunPan.getSuffix())) {
            String fileName = yunPan.getName();
            if (StringUtil.isBlank(fileName)) {
                return false;
            }
            suffix1 = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } else {
            suffix1 = yunPan.getSuffix();
        }
        if (StringUtil.isBlank(suffix1)) {
            return false;
        } else {
            String suffix = suffix1.toLowerCase();
            if (StringUtil.isEqual("ppt", suffix) || StringUtil.isEqual("pptx", suffix) || StringUtil.isEqual("pptm", suffix)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Lowercases the suffix and then matches the same five spreadsheet extensions as getFileIcon's
     * spreadsheet branch.
     */
    public static boolean isExcel(YunPan yunPan) {
        if (yunPan == null) return false;
        String suffix;
        if (StringUtil.isBlank(yunPan.getSuffix())) {
            String fileName = yunPan.getName();
            if (StringUtil.isBlank(fileName)) {
                return false;
            }
            suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } else {
            suffix = yunPan.getSuffix();
        }
        if (StringUtil.isBlank(suffix)) {
            return false;
        } else {
            suffix = suffix.toLowerCase();
            if (StringUtil.isEqual("xlsx", suffix) || StringUtil.isEqual("xls", suffix) || StringUtil.isEqual("xlsm", suffix)
                    || StringUtil.isEqual("xltm", suffix) || StringUtil.isEqual("xlsb", suffix)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Lowercases before matching, so a stored suffix "MP3" counts as audio.
     */
    public static boolean isAudio(YunPan yunPan) {
        if (yunPan == null) return false;

        String suffix;
        if (StringUtil.isBlank(yunPan.getSuffix())) {
            String fileName = yunPan.getName();
            if (StringUtil.isBlank(fileName)) {
                return false;
            }
            suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } else {
            suffix = yunPan.getSuffix();
        }
        if (StringUtil.isBlank(suffix)) {
            return false;
        } else {
            suffix = suffix.toLowerCase();
            if (StringUtil.isEqual("mp3", suffix) || StringUtil.isEqual("wav", suffix) || StringUtil.isEqual("ogg", suffix)
                    || StringUtil.isEqual("amr", suffix) || StringUtil.isEqual("mp3pro", suffix) || StringUtil.isEqual("ra", suffix)
                    || StringUtil.isEqual("rma", suffix) || StringUtil.isEqual("real", suffix) || StringUtil.isEqual("midi", suffix)
                    || StringUtil.isEqual("mid", suffix) || StringUtil.isEqual("mod", suffix) || StringUtil.isEqual("flac", suffix)
                    || StringUtil.isEqual("ape", suffix) || StringUtil.isEqual("aac", suffix) || StringUtil.isEqual("aiff", suffix)
                    || StringUtil.isEqual("m4a", suffix) || StringUtil.isEqual("wav", suffix) || StringUtil.isEqual("wma", suffix)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The YunPan overload of the shared video test; it uses the same suffix derivation and the
     * same extension list.
     */
    public static boolean isVideo(YunPan yunPan) {
        if (yunPan == null) return false;
        String suffix;
        if (StringUtil.isBlank(yunPan.getSuffix())) {
            String fileName = yunPan.getName();
            if (StringUtil.isBlank(fileName)) {
                return false;
            }
            suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } else {
            suffix = yunPan.getSuffix();
        }
        if (StringUtil.isBlank(suffix)) {
            return false;
        } else {
            suffix = suffix.toLowerCase();
            if (StringUtil.isEqual("mp4", suffix) || StringUtil.isEqual("3gp", suffix) || StringUtil.isEqual("avi", suffix)
                    || StringUtil.isEqual("rmvb", suffix) || StringUtil.isEqual("rm", suffix) || StringUtil.isEqual("asf", suffix)
                    || StringUtil.isEqual("divx", suffix) || StringUtil.isEqual("mpg", suffix) || StringUtil.isEqual("mpeg", suffix)
                    || StringUtil.isEqual("mpe", suffix) || StringUtil.isEqual("mkv", suffix) || StringUtil.isEqual("vob", suffix)
                    || StringUtil.isEqual("flv", suffix) || StringUtil.isEqual("m4v", suffix) || StringUtil.isEqual("mov", suffix)
                    || StringUtil.isEqual("f4v", suffix) || StringUtil.isEqual("wmv", suffix)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The suffix is compared exactly as stored, with no lowercasing, unlike isWord or isExcel.
     */
    public static boolean isTxt(YunPan yunPan) {
        if (yunPan == null) return false;
        String suffix;
        if (StringUtil.isBlank(yunPan.getSuffix())) {
            String fileName = yunPan.getName();
            if (StringUtil.isBlank(fileName)) {
                return false;
            }
            suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } else {
            suffix = yunPan.getSuffix();
        }
        // The blank test covers a name that ends in a dot before the comparison is made.
        return !StringUtil.isBlank(suffix) && StringUtil.isEqual("txt", suffix);
    }

    /**
     * As with isTxt, the suffix is compared as stored, without lowercasing, this time against
     * "pdf".
     */
    public static boolean isPdf(YunPan yunPan) {
        if (yunPan == null) return false;
        String suffix;
        if (StringUtil.isBlank(yunPan.getSuffix())) {
            String fileName = yunPan.getName();
            if (StringUtil.isBlank(fileName)) {
                return false;
            }
            suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } else {
            suffix = yunPan.getSuffix();
        }
        return !StringUtil.isBlank(suffix) && StringUtil.isEqual("pdf", suffix);
    }

    /**
     * Accepts only doc and docx, after lowercasing.
     */
    public static boolean isWord(YunPan yunPan) {
        if (yunPan == null) return false;
        String suffix;
        if (StringUtil.isBlank(yunPan.getSuffix())) {
            String fileName = yunPan.getName();
            if (StringUtil.isBlank(fileName)) {
                return false;
            }
            suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } else {
            suffix = yunPan.getSuffix();
        }
        if (StringUtil.isBlank(suffix)) {
            return false;
        } else {
            suffix = suffix.toLowerCase();
            if (StringUtil.isEqual("doc", suffix) || StringUtil.isEqual("docx", suffix)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The AttCloudDiskFile overload of the image test, with the same five extensions and the same
     * suffix-field-then-name rule.
     */
    public static boolean isImage(AttCloudDiskFile cloudDiskFile1) {
        if (cloudDiskFile1 == null) return false;
        String suffix;
        if (StringUtil.isBlank(cloudDiskFile1.getSuffix())) {
            String fileName = cloudDiskFile1.getName();
            if (StringUtil.isBlank(fileName)) {
                return false;
            }
            suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } else {
            suffix = cloudDiskFile1.getSuffix();
        }
        if (StringUtil.isBlank(suffix)) {
            return false;
        } else {
            suffix = suffix.toLowerCase();
            if (StringUtil.isEqual("jpg", suffix) || StringUtil.isEqual("png", suffix) || StringUtil.isEqual("jpeg", suffix)
                    || StringUtil.isEqual("gif", suffix) || StringUtil.isEqual("bmp", suffix)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Uses the same seventeen-extension video list as the other isVideo overloads and getFileIcon.
     */
    public static boolean isVideo(CloudDiskFile1 file) {
        if (file == null) return false;
        String suffix;
        if (StringUtil.isBlank(file.getSuffix())) {
            String fileName = file.getName();
            if (StringUtil.isBlank(fileName)) {
                return false;
            }
            suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } else {
            suffix = file.getSuffix();
        }
        if (StringUtil.isBlank(suffix)) {
            return false;
        } else {
            suffix = suffix.toLowerCase();
            if (StringUtil.isEqual("mp4", suffix) || StringUtil.isEqual("3gp", suffix) || StringUtil.isEqual("avi", suffix)
                    || StringUtil.isEqual("rmvb", suffix) || StringUtil.isEqual("rm", suffix) || StringUtil.isEqual("asf", suffix)
                    || StringUtil.isEqual("divx", suffix) || StringUtil.isEqual("mpg", suffix) || StringUtil.isEqual("mpeg", suffix)
                    || StringUtil.isEqual("mpe", suffix) || StringUtil.isEqual("mkv", suffix) || StringUtil.isEqual("vob", suffix)
                    || StringUtil.isEqual("flv", suffix) || StringUtil.isEqual("m4v", suffix) || StringUtil.isEqual("mov", suffix)
                    || StringUtil.isEqual("f4v", suffix) || StringUtil.isEqual("wmv", suffix)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The AttCloudDiskFile overload; it uses the same derivation and the same list as the other
     * isVideo overloads.
     */
    public static boolean isVideo(AttCloudDiskFile file) {
        if (file == null) return false;
        String suffix;
        if (StringUtil.isBlank(file.getSuffix())) {
            String fileName = file.getName();
            if (StringUtil.isBlank(fileName)) {
                return false;
            }
            suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } else {
            suffix = file.getSuffix();
        }
        if (StringUtil.isBlank(suffix)) {
            return false;
        } else {
            suffix = suffix.toLowerCase();
            if (StringUtil.isEqual("mp4", suffix) || StringUtil.isEqual("3gp", suffix) || StringUtil.isEqual("avi", suffix)
                    || StringUtil.isEqual("rmvb", suffix) || StringUtil.isEqual("rm", suffix) || StringUtil.isEqual("asf", suffix)
                    || StringUtil.isEqual("divx", suffix) || StringUtil.isEqual("mpg", suffix) || StringUtil.isEqual("mpeg", suffix)
                    || StringUtil.isEqual("mpe", suffix) || StringUtil.isEqual("mkv", suffix) || StringUtil.isEqual("vob", suffix)
                    || StringUtil.isEqual("flv", suffix) || StringUtil.isEqual("m4v", suffix) || StringUtil.isEqual("mov", suffix)
                    || StringUtil.isEqual("f4v", suffix) || StringUtil.isEqual("wmv", suffix)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * For a local File only the name is used. File.getName never returns null, so no name check is
     * needed, but a name with no dot is taken whole: "clip" is tested as "clip" and returns false.
     */
    public static boolean isVideo(File file1) {
        if (file1 == null) return false;
        String fileName = file1.getName();
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        if (StringUtil.isBlank(suffix)) {
            return false;
        } else {
            suffix = suffix.toLowerCase();
            if (StringUtil.isEqual("mp4", suffix) || StringUtil.isEqual("3gp", suffix) || StringUtil.isEqual("avi", suffix)
                    || StringUtil.isEqual("rmvb", suffix) || StringUtil.isEqual("rm", suffix) || StringUtil.isEqual("asf", suffix)
                    || StringUtil.isEqual("divx", suffix) || StringUtil.isEqual("mpg", suffix) || StringUtil.isEqual("mpeg", suffix)
                    || StringUtil.isEqual("mpe", suffix) || StringUtil.isEqual("mkv", suffix) || StringUtil.isEqual("vob", suffix)
                    || StringUtil.isEqual("flv", suffix) || StringUtil.isEqual("m4v", suffix) || StringUtil.isEqual("mov", suffix)
                    || StringUtil.isEqual("f4v", suffix) || StringUtil.isEqual("wmv", suffix)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The CloudDiskFile1 audio test; it uses the same list as isAudio(YunPan).
     */
    public static boolean isAudio(CloudDiskFile1 cloudDiskFile1) {
        if (cloudDiskFile1 == null) return false;
        String suffix;
        if (StringUtil.isBlank(cloudDiskFile1.getSuffix())) {
            String fileName = cloudDiskFile1.getName();
            if (StringUtil.isBlank(fileName)) {
                return false;
            }
            suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } else {
            suffix = cloudDiskFile1.getSuffix();
        }
        if (StringUtil.isBlank(suffix)) {
            return false;
        } else {
            suffix = suffix.toLowerCase();
            if (StringUtil.isEqual("mp3", suffix) || StringUtil.isEqual("wav", suffix) || StringUtil.isEqual("ogg", suffix)
                    || StringUtil.isEqual("amr", suffix) || StringUtil.isEqual("mp3pro", suffix) || StringUtil.isEqual("ra", suffix)
                    || StringUtil.isEqual("rma", suffix) || StringUtil.isEqual("real", suffix) || StringUtil.isEqual("midi", suffix)
                    || StringUtil.isEqual("mid", suffix) || StringUtil.isEqual("mod", suffix) || StringUtil.isEqual("flac", suffix)
                    || StringUtil.isEqual("ape", suffix) || StringUtil.isEqual("aac", suffix) || StringUtil.isEqual("aiff", suffix)
                    || StringUtil.isEqual("m4a", suffix) || StringUtil.isEqual("wav", suffix) || StringUtil.isEqual("wma", suffix)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Local-file audio test from the name alone: "song.MP3" gives "mp3" after lowercasing and
     * returns true.
     */
    public static boolean isAudio(File file1) {
        if (file1 == null) return false;
        String fileName = file1.getName();
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        if (StringUtil.isBlank(suffix)) {
            return false;
        } else {
            suffix = suffix.toLowerCase();
            if (StringUtil.isEqual("mp3", suffix) || StringUtil.isEqual("wav", suffix) || StringUtil.isEqual("ogg", suffix)
                    || StringUtil.isEqual("amr", suffix) || StringUtil.isEqual("mp3pro", suffix) || StringUtil.isEqual("ra", suffix)
                    || StringUtil.isEqual("rma", suffix) || StringUtil.isEqual("real", suffix) || StringUtil.isEqual("midi", suffix)
                    || StringUtil.isEqual("mid", suffix) || StringUtil.isEqual("mod", suffix) || StringUtil.isEqual("flac", suffix)
                    || StringUtil.isEqual("ape", suffix) || StringUtil.isEqual("aac", suffix) || StringUtil.isEqual("aiff", suffix)
                    || StringUtil.isEqual("m4a", suffix) || StringUtil.isEqual("wav", suffix) || StringUtil.isEqual("wma", suffix)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Local-file twin of the icon lookup. A File has no suffix field, so the suffix comes from the
     * name only, and file must not be null. The groups and the fallback match the CloudDiskFile1
     * overload.
     */
    public static int getFileIcon(Context context, File file) {
        String fileName = file.getName();
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        if (StringUtil.isBlank(suffix)) {
            return ResUtil.getDrawableId(context, "ic_default_file");
        }
        suffix = suffix.toLowerCase();
        if (StringUtil.isEqual("ppt", suffix) || StringUtil.isEqual("pptx", suffix) || StringUtil.isEqual("pptm", suffix)) {
            return ResUtil.getDrawableId(context, "ic_ppt_file");
        } else if (StringUtil.isEqual("doc", suffix) || StringUtil.isEqual("docx", suffix)) {
            return ResUtil.getDrawableId(context, "ic_word_file");
        } else if (StringUtil.isEqual("rar", suffix) || StringUtil.isEqual("zip", suffix)) {
            return ResUtil.getDrawableId(context, "ic_rar_file");
        } else if (StringUtil.isEqual("jpg", suffix) || StringUtil.isEqual("png", suffix) || StringUtil.isEqual("jpeg", suffix)
                || StringUtil.isEqual("psd", suffix) || StringUtil.isEqual("tiff", suffix) || StringUtil.isEqual("gif", suffix)
                || StringUtil.isEqual("bmp", suffix)) {
            return ResUtil.getDrawableId(context, "ic_picture_file");
        } else if (StringUtil.isEqual("mp4", suffix) || StringUtil.isEqual("3gp", suffix) || StringUtil.isEqual("avi", suffix)
                || StringUtil.isEqual("rmvb", suffix) || StringUtil.isEqual("rm", suffix) || StringUtil.isEqual("asf", suffix)
                || StringUtil.isEqual("divx", suffix) || StringUtil.isEqual("mpg", suffix) || StringUtil.isEqual("mpeg", suffix)
                || StringUtil.isEqual("mpe", suffix) || StringUtil.isEqual("mkv", suffix) || StringUtil.isEqual("vob", suffix)
                || StringUtil.isEqual("flv", suffix) || StringUtil.isEqual("m4v", suffix) || StringUtil.isEqual("mov", suffix)
                || StringUtil.isEqual("f4v", suffix) || StringUtil.isEqual("wmv", suffix)) {
            return ResUtil.getDrawableId(context, "ic_video_file");
        } else if (StringUtil.isEqual("mp3", suffix) || StringUtil.isEqual("wav", suffix) || StringUtil.isEqual("ogg", suffix)
                || StringUtil.isEqual("amr", suffix) || StringUtil.isEqual("mp3pro", suffix) || StringUtil.isEqual("ra", suffix)
                || StringUtil.isEqual("rma", suffix) || StringUtil.isEqual("real", suffix) || StringUtil.isEqual("midi", suffix)
                || StringUtil.isEqual("mid", suffix) || StringUtil.isEqual("mod", suffix) || StringUtil.isEqual("flac", suffix)
                || StringUtil.isEqual("ape", suffix) || StringUtil.isEqual("aac", suffix) || StringUtil.isEqual("aiff", suffix)
                || StringUtil.isEqual("m4a", suffix) || StringUtil.isEqual("wav", suffix) || StringUtil.isEqual("wma", suffix)) {
            return ResUtil.getDrawableId(context, "ic_audio_file");
        } else if (StringUtil.isEqual("pdf", suffix)) {
            return ResUtil.getDrawableId(context, "ic_pdf_file");
        } else if (StringUtil.isEqual("epub", suffix)) {
            return ResUtil.getDrawableId(context, "ic_epub_file");
        } else if (StringUtil.isEqual("xlsx", suffix) || StringUtil.isEqual("xls", suffix) || StringUtil.isEqual("xlsm", suffix)
                || StringUtil.isEqual("xltm", suffix) || StringUtil.isEqual("xlsb", suffix)) {
            return ResUtil.getDrawableId(context, "ic_excel_file");
        } else if (StringUtil.isEqual("txt", suffix)) {
            return ResUtil.getDrawableId(context, "ic_txt_file");
        } else if (StringUtil.isEqual("pdz", suffix)) {
            return ResUtil.getDrawableId(context, "ic_pdz_file");
        } else {
            return ResUtil.getDrawableId(context, "ic_default_file");
        }
    }

    /**
     * True for office, pdf, epub, txt and pdz files, judged by the lowercased suffix of the name.
     * ppt and pptx count but pptm does not, and image, audio and video files always return false.
     */
    public static boolean isReadableDocument(File file) {
        if (file == null) return false;
        String fileName = file.getName();
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        if (StringUtil.isBlank(suffix)) {
            return false;
        } else {
            suffix = suffix.toLowerCase();
            if (StringUtil.isEqual("ppt", suffix) || StringUtil.isEqual("pptx", suffix) || StringUtil.isEqual("doc", suffix)
                    || StringUtil.isEqual("docx", suffix) || StringUtil.isEqual("xlsx", suffix) || StringUtil.isEqual("xls", suffix)
                    || StringUtil.isEqual("xlsm", suffix) || StringUtil.isEqual("xltm", suffix) || StringUtil.isEqual("xlsb", suffix)) {
                return true;
            } else if (StringUtil.isEqual("pdf", suffix)) {
                return true;
            } else if (StringUtil.isEqual("epub", suffix)) {
                return true;
            } else if (StringUtil.isEqual("txt", suffix)) {
                return true;
            } else if (StringUtil.isEqual("pdz", suffix)) {
                return true;
            }
        }
        // Reached for a blank suffix as well as for any suffix that matches no group.
        return false;
    }

    /**
     * 导入文件到云盘，组装成文件item
     */
    public static CloudDiskFile1 buildFromImport(ImportFileInfo ifi, String responseJson, Account acc) {
        // res stays null until Gson has produced a bean, so an exception before that returns null,
        // while an exception after it returns a partly filled bean.
        CloudDiskFile1 res = null;
        try {
            // A body that is not a JSON object throws JSONException here; the catch-all below then
            // returns null.
            JSONObject jsonObject = new JSONObject(responseJson);
            // optString returns "" for a missing key, so fileId may be empty; the parent-path step
            // below is then skipped.
            String fileId = jsonObject.optString("objectId");
            // optJSONObject returns null for a missing or non-object "data". The toString call
            // below then throws NullPointerException, the catch-all handles it, and null is
            // returned.
            JSONObject dataObj = jsonObject.optJSONObject("data");
            Gson gson = GsonProvider.getGson();
            res = gson.fromJson(dataObj.toString(), CloudDiskFile1.class);
            // If Gson yields no bean, a fresh one carrying only the response's top-level objectId
            // is used instead.
            if (res == null) {
                res = new CloudDiskFile1();
                res.setObjectId(fileId);
            }
            // The imported file's own name replaces any name the data object carried, and the
            // suffix below is also taken from it.
            res.setName(ifi.getName());

            // The parent path becomes {"objectId":"<fileId>"}, built from the response's top-level
            // objectId, and it overwrites any parent path that came from data.
            if (!StringUtil.isEmpty(fileId)) {
                JSONObject parentPath = new JSONObject();
                parentPath.put("objectId", fileId);
                res.setParentPath(parentPath.toString());
            }

            res.setIsfile(true);//是文件
            // acc must not be null. If it is, the NullPointerException is caught and res is
            // returned without puid, suffix and size.
            res.setPuid(acc.getPuid());

            String fileName = ifi.getName();
            // "scan.final.pdf" gives "pdf", and a name with no dot gives the whole name.
            String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            res.setSuffix(suffix);

            // The size is stored as the decimal string of ifi.length(), so 2048 becomes "2048";
            // that is the form toVideoAttachment later parses with Long.parseLong.
            res.setSize(ifi.length() + "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Maps each selected file, in order, through ForwardAttachmentHelper.fromCloudDiskFile. An
     * empty list gives an empty result, and a null list throws.
     */
    public static List<Attachment> toAttachments(ArrayList<CloudDiskFile1> selectedFiles) {
        List<Attachment> attachments = new ArrayList<>();
        for (CloudDiskFile1 file : selectedFiles) {
            attachments.add(ForwardAttachmentHelper.fromCloudDiskFile(file));
        }
        return attachments;
    }

    /**
     * Returns null for anything isVideo(CloudDiskFile1) rejects, null included.
     */
    public static Attachment toVideoAttachment(CloudDiskFile1 file) {
        if (!CloudDiskFileUtils.isVideo(file)) {
            return null;
        }

        Attachment attachment = null;
        try {
            attachment = new Attachment();
            // video attachment type
            attachment.setAttachmentType(Attachment.TYPE_VIDEO);

            AttVideo video = new AttVideo();
            video.setCoverUrl(file.getThumbnail());
            // The create time is the moment of conversion, taken from the system clock.
            video.setCreateTime(System.currentTimeMillis());
            // The size must be a decimal long string. A null size or one such as "12KB" throws
            // NumberFormatException, which is caught below, so the caller gets an attachment typed
            // as video with no AttVideo set.
            video.setFileLength(Long.parseLong(file.getSize()));
            // The cloud objectId goes into objectId2, while the crc becomes the video's objectId;
            // code that reads the video back must use this mapping.
            video.setObjectId2(file.getObjectId());
            video.setResid(file.getResid());
            video.setObjectId(file.getCrc());
            video.setFileTitle(file.getName());

            attachment.setAtt_video(video);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachment;
    }


    /**
     * Parses a selection response into beans. Returns null for an empty body, for a typeflag other
     * than "CX_SELECT_CLOUDRES", or on JSONException, and an empty list when the info array is
     * empty, so callers must treat null apart from empty.
     */
    public static ArrayList<CloudDiskFile1> parseFileList(String responseJson, Account acc) {
        ArrayList<CloudDiskFile1> res = new ArrayList<>();
        if (StringUtil.isEmpty(responseJson)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(responseJson);
            String typeFlag = jsonObject.optString("typeflag");
            if (StringUtil.isEmpty(typeFlag) || !StringUtil.isEqual("CX_SELECT_CLOUDRES", typeFlag)) {
                return null;
            }

            // A missing "info" key gives "", and new JSONArray("") throws JSONException, so the
            // method returns null.
            String info = jsonObject.optString("info");
            JSONArray array = new JSONArray(info);
            if (array != null) {

                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemObj = array.optJSONObject(i);
                    Gson g = GsonProvider.getGson();
                    // Each element must be a JSON object. Any other element makes itemObj null,
                    // and its toString call throws NullPointerException, which the JSONException
                    // catch does not handle, so it reaches the caller.
                    CloudDiskFile1 f = g.fromJson(itemObj.toString(), CloudDiskFile1.class);

                    // Parent-path rule: when the entry has an objectId and its parent path is
                    // empty or lacks the text "objectId", the path is set to an object holding its
                    // own id. Id "abc" with path "" gives {"objectId":"abc"}. A path that already
                    // mentions objectId is kept as it is.
                    if (!StringUtil.isEmpty(f.getObjectId())) {
                        String objectId = f.getObjectId();
                        String parentPath = f.getParentPath();

                        JSONObject parentPathItemObj = new JSONObject();
                        parentPathItemObj.put("objectId", objectId);

                        if (StringUtil.isEmpty(parentPath)) {
                            f.setParentPath(parentPathItemObj.toString());
                        } else {
                            if (!parentPath.contains("objectId")) {
                                f.setParentPath(parentPathItemObj.toString());
                            }
                        }
                    }

                    // acc must not be null; each parsed bean gets its puid.
                    f.setPuid(acc.getPuid());
                    res.add(f);
                }
            }
            return res;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies the cloud bean into a YunPan. file and its name must not be null, because the suffix
     * is cut from the name before the suffix field is looked at, and nothing catches the
     * exception. Both id and objectId receive the file's objectId.
     */
    public static YunPan toYunPan(CloudDiskFile1 file) {
        YunPan yunPan = new YunPan();
        yunPan.setParentPath(file.getParentPath());
        yunPan.setFiletype("");
        yunPan.setName(file.getName());
        yunPan.setId(file.getObjectId());
        yunPan.setPuid(file.getPuid());

        String fileName = file.getName();
        yunPan.setResid(file.getResid());
        yunPan.setObjectId(file.getObjectId());
        // For the name "a.pdf", a suffix field of "PDF" is kept as "PDF" (not lowercased); with a
        // blank field the result is "pdf".
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        if (!StringUtil.isBlank(file.getSuffix())) {//此字段优先
            yunPan.setSuffix(file.getSuffix());
        } else {
            yunPan.setSuffix(suffix);
        }

        yunPan.setCrc(file.getCrc());
        yunPan.setSize(file.getSize());
        yunPan.setIsfile(file.isIsfile());
        yunPan.setThumbnail(file.getThumbnail());
        yunPan.setPreview(file.getPreview());
        return yunPan;
    }

    /**
     * Rebuilds a cloud bean from an attachment's cloud-disk part. A null attachment gives null. A
     * null att_clouddisk throws NullPointerException, which the JSONException catch does not
     * cover.
     */
    public static CloudDiskFile1 fromAttachment(Attachment attachment) {
        if (attachment == null) {
            return null;
        }
        CloudDiskFile1 file = new CloudDiskFile1();
        AttCloudDiskFile attCloudDisk;
        try {
            attCloudDisk = attachment.getAtt_clouddisk();
            file.setSize(attCloudDisk.getSize());
            file.setName(attCloudDisk.getName());
            file.setIsfile(attCloudDisk.isfile());
            // The attachment's fileId becomes the objectId, and that objectId drives the
            // parent-path rule below.
            file.setObjectId(attCloudDisk.getFileId());

            String parentPath = attCloudDisk.getParentPath();
            // Same parent-path rule as parseFileList: a path that is empty or lacks "objectId" is
            // replaced by {"objectId":"<fileId>"}. Without a fileId, the attachment's path is kept
            // as it is, even when empty.
            if (!StringUtil.isEmpty(file.getObjectId())) {

                JSONObject parentPathItemObj = new JSONObject();
                parentPathItemObj.put("objectId", file.getObjectId());

                if (StringUtil.isEmpty(parentPath)) {
                    parentPath = parentPathItemObj.toString();
                } else {
                    if (!parentPath.contains("objectId")) {
                        parentPath = parentPathItemObj.toString();
                    }
                }
            }
            file.setParentPath(parentPath);

            file.setPuid(attCloudDisk.getPuid());
            file.setResid(attCloudDisk.getResid());
            file.setCrc(attCloudDisk.getCrc());
            file.setDownUrl(attCloudDisk.getDownPath());
            file.setPreview(attCloudDisk.getPreview());

            String suffix = "";
            // When the new bean has no suffix, it is cut from the attachment name after the last
            // dot; a blank name leaves the suffix "".
            if (StringUtil.isEmpty(file.getSuffix())) {
                String fileName = attCloudDisk.getName();
                if (StringUtil.isBlank(fileName)) {
                    suffix = "";
                } else {
                    suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
                }
            } else {
                suffix = file.getSuffix();
            }
            file.setSuffix(suffix);
        } catch (JSONException e) {
            // JSONObject.put declares JSONException, which is why this catch exists; when it
            // fires, the bean is returned with only the fields set so far.
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Converts a YunPan into a cloud bean, the reverse of toYunPan. A null pan throws inside the
     * try, so the catch-all returns an empty bean.
     */
    public static CloudDiskFile1 toCloudDiskFile(YunPan pan) {
        CloudDiskFile1 res = new CloudDiskFile1();

        try {
            res.setName(pan.getName());
            res.setIsfile(pan.isfile());
            res.setSize(pan.getSize());

            // id wins over objectId. toYunPan writes the same value to both, so a round trip keeps
            // it.
            String objectId = pan.getId();
            if (StringUtil.isEmpty(objectId)) {
                objectId = pan.getObjectId();
            }
            res.setObjectId(objectId);
            res.setPuid(pan.getPuid());
            res.setResid(pan.getResid());
            res.setCrc(pan.getCrc());

            String suffix = "";
            if (StringUtil.isEmpty(pan.getSuffix())) {
                String fileName = pan.getName();
                // With no suffix field and a null name this throws; the catch-all then returns res
                // without suffix, downUrl, thumbnail, preview or parentPath.
                suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            } else {
                suffix = pan.getSuffix();
            }
            res.setSuffix(suffix);
            res.setDownUrl(pan.getDownPath());
            res.setThumbnail(pan.getThumbnail());
            res.setPreview(pan.getPreview());

            String parentPath = pan.getParentPath();
            // The parent-path rule uses pan.getId() only, not the objectId fallback, so a pan with
            // an empty id but a set objectId keeps its stored parentPath, even an empty one.
            if (!StringUtil.isEmpty(pan.getId())) {
                JSONObject parentPathItemObj = new JSONObject();
                parentPathItemObj.put("objectId", pan.getId());

                if (StringUtil.isEmpty(parentPath)) {
                    parentPath = parentPathItemObj.toString();
                } else {
                    if (!parentPath.contains("objectId")) {
                        parentPath = parentPathItemObj.toString();
                    }
                }
            }

            // The computed parentPath is set on res.
            res.setParentPath(parentPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    // Replaces the first "origin" in the url with the three given values
    public static String fillOriginPlaceholder(String url, int widthDip, int heightDip, int radiusDip) {
        // An empty or null url returns null rather than "".
        if (StringUtil.isEmpty(url)) {
            return null;
        }

        if (!url.contains("origin")) {
            return url;
        }

        // replaceFirst takes a regex, but "origin" contains no special characters, so it matches
        // literally. "img/origin/p.jpg" with 120, 90 and 8 gives "img/120,90,8/p.jpg", and any
        // later "origin" is left alone.
        return url.replaceFirst("origin", widthDip + "," + heightDip + "," + radiusDip);
    }

    /**
     * Wraps the file as a Resource whose content is the file's YunPan form as JSON. A null file
     * gives null, and acc must not be null.
     */
    public static Resource toResource(CloudDiskFile1 file, Account acc) {
        if (file == null) {
            return null;
        }

        Resource res = new Resource();
        // Fixed category id and name for these resources; fromResource turns the content back into
        // a bean through ResourceContentHelper.
        res.setCataid("100000019");
        res.setCataName("云盘");
        YunPan yunPan = CloudDiskFileUtils.toYunPan(file);
        Gson g = GsonProvider.getGson();
        res.setContent(g.toJson(yunPan));
        // id and key are both the file's objectId, reached through the YunPan id.
        res.setId(yunPan.getId());
        res.setKey(yunPan.getId());
        // Owner comes from the account uid and the unit id from its fid, while the YunPan content
        // carries the file's own puid.
        res.setOwner(acc.getUid());
        res.setUnitId(acc.getFid());
        return res;
    }

    /**
     * Reverse of toResource: only content that ResourceContentHelper parses into a YunPan yields a
     * bean, which toCloudDiskFile then builds; any other content gives null.
     */
    public static CloudDiskFile1 fromResource(Resource resource) {
        if (resource == null) {
            return null;
        }
        Object object = ResourceContentHelper.parseContent(resource);
        if (object instanceof YunPan) {
            YunPan yunPan = (YunPan) object;
            return CloudDiskFileUtils.toCloudDiskFile(yunPan);
        }
        return null;
    }

    /**
     * Only ppt and pptx count here, unlike isPpt(YunPan), which also takes pptm.
     */
    public static boolean isPpt(CloudDiskFile1 file) {
        if (file == null) return false;
        String suffix;
        if (StringUtil.isBlank(file.getSuffix())) {
            String fileName = file.getName();
            if (StringUtil.isBlank(fileName)) {
                return false;
            }
            suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } else {
            suffix = file.getSuffix();
        }
        if (StringUtil.isBlank(suffix)) {
            return false;
        } else {
            suffix = suffix.toLowerCase();
            if (StringUtil.isEqual("ppt", suffix) || StringUtil.isEqual("pptx", suffix)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * The suffix is compared as stored, without lowercasing, against a list that includes pdf and
     * xlt but not xltm or xlsb. This set therefore differs from getFileIcon's spreadsheet group
     * and from isReadableDocument. A blank suffix matches no entry and returns false.
     */
    public static boolean isOfficeDocument(CloudDiskFile1 file) {
        if (file == null) return false;
        String suffix;
        if (StringUtil.isBlank(file.getSuffix())) {
            String fileName = file.getName();
            if (StringUtil.isBlank(fileName)) {
                return false;
            }
            suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        } else {
            suffix = file.getSuffix();
        }

        boolean result = false;
        // The loop stops at the first match, so the order of the list has no effect on the result.
        for (String currentSuffix : Arrays.asList("pptx", "ppt", "doc", "docx", "pdf", "xlsx", "xlt", "xlsm", "xls")) {
            if (StringUtil.isEqual(currentSuffix, suffix)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * True only when share info is present and either the restype equals the name of
     * RES_TYPE_YUNPAN_SHARED_RWFOLDER or the share info type equals the name of SHARE_FOLDER_RW.
     * Without share info both tests fail, whatever the restype.
     */
    public static boolean isSharedRwFolder(CloudDiskFile1 file) {
        if (file == null) {
            return false;
        }

        // Enum constants are compared by their name() strings, so the bean's strings must spell
        // the constant names exactly.
        if (file.getShareInfo() != null && StringUtil.isEqual(CloudDiskFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), file.getRestype())) {
            return true;
        }

        if (file.getShareInfo() != null && StringUtil.isEqual(CloudDiskFile1.FOLDER_TYPE.SHARE_FOLDER_RW.name(), file.getShareInfo().getType())) {
            return true;
        }

        return false;
    }

    /**
     * Runs only the restype test of isSharedRwFolder, so a file whose share info type alone says
     * SHARE_FOLDER_RW returns false here but true there.
     */
    public static boolean isSharedRwFolderType(CloudDiskFile1 file) {
        if (file == null) {
            return false;
        }

        if (file.getShareInfo() != null && StringUtil.isEqual(CloudDiskFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), file.getRestype())) {
            return true;
        }


        return false;
    }

    /**
     * Adds an owner test to isSharedRwFolderType: the share owner must equal the current account's
     * puid. Short-circuiting means the current account is read only when share info exists and the
     * restype matches, and then it must not be null.
     */
    public static boolean isOwnedSharedRwFolder(CloudDiskFile1 file) {
        if (file == null) {
            return false;
        }

        if (file.getShareInfo() != null && StringUtil.isEqual(CloudDiskFile1.FOLDER_TYPE.RES_TYPE_YUNPAN_SHARED_RWFOLDER.name(), file.getRestype()) &&
                StringUtil.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), file.getShareInfo().getOwner())) {
            return true;
        }

        return false;
    }

    /**
     * True for files without share info. For shared files it needs both an rw record and ownership
     * by the current account, which makes it equal to hasShareInvite and isPersonalShare together.
     * A share with rw set but owned by another puid gives false.
     */
    public static boolean canModifyShare(CloudDiskFile1 file) {
        if (file == null) {
            return false;
        }

        if (file.getShareInfo() != null && (file.getShareInfo().getRw() == null ||
                !StringUtil.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), file.getShareInfo().getOwner()))) {
            return false;
        }

        return true;
    }

    public static boolean isNotShared(CloudDiskFile1 file) {
        if (file == null) {
            return false;
        }

        if (file.getShareInfo() != null) {
            return false;
        }

        return true;
    }


    /** A file or folder that sits in a share (it carries share info): it is listed and changed by its share id. */
    public static boolean isShareFolder(CloudDiskFile1 file) {
        return file != null && file.getShareInfo() != null;
    }

    /** The file's share has an invite (link, code, QR) record. */
    public static boolean hasShareInvite(CloudDiskFile1 file) {
        // This is the same rw test that canModifyShare applies to shared files.
        return isShareFolder(file) && file.getShareInfo().getRw() != null;
    }

    /** A share the current account made itself. */
    public static boolean isPersonalShare(CloudDiskFile1 file) {
        // The current account must not be null; it is read only when share info exists.
        return isShareFolder(file)
                && StringUtil.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), file.getShareInfo().getOwner());
    }

    /** The top of the disk: no folder, or a folder without an id ("0" is the root's id on the unit disk). */
    public static boolean isRootFolder(CloudDiskFile1 file) {
        // The tests run in order, so a null file returns true before getResid is ever called.
        return file == null || StringUtil.isEmpty(file.getResid()) || "0".equals(file.getResid());
    }

    /** A folder of the personal disk, outside any share. */
    public static boolean isPersonalFolder(CloudDiskFile1 file) {
        // An entry with isIsfile true is never a personal folder, and neither is a folder that
        // carries share info.
        return file != null && !file.isIsfile() && file.getShareInfo() == null;
    }
}
