/*
 * Splits a note's stored content string into a list of text and image items, and rebuilds that
 * string from the list. Images are embedded in the content as a code wrapped between IMG_PREFIX
 * and IMG_SUFFIX. setContentText walks these markers and looks each code up through NoteImageDao,
 * or also in the note's own images in the Note overload. It appends NoteText and NoteImage items
 * in order, ending with a text item. getContentText reverses this, and the other methods derive
 * plain text, a title, image lists or database saves from the current items.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.dao.NoteImageDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 笔记详情item
 */
public class ContentItems extends ArrayList<Parcelable> {
    public static final int CONTENT_TYPE_TEXT = 1;
    public static final int CONTENT_TYPE_IMAGE = 2;
    /**
     * Opens an embedded image code; the code runs up to the next IMG_SUFFIX.
     */
    private static final String IMG_PREFIX = "\uff08\u2116\u2642\u25ce\u251f\u03be\u03c8\u253d";
    private static final String IMG_SUFFIX = "\uff09";

    private Context mContext;
    private NoteImageDao sqliteNoteImgDao;
    /**
     * Images found by the latest setContentText call, in order. Unlike getNoteImages, this list is
     * not updated when items are added or removed directly.
     */
    private List<NoteImage> list_all_note_image = new ArrayList<>(); //内容中解析出的所有图片

    public ContentItems(Context context) {
        this.mContext = context;
        sqliteNoteImgDao = NoteImageDao.getInstance(mContext);
    }

    /**
     * Any item that is not a NoteText counts as an image. A position out of range throws from get.
     */
    public int getContentType(int position) {
        Parcelable item = get(position);
        return (item instanceof NoteText) ? CONTENT_TYPE_TEXT : CONTENT_TYPE_IMAGE;
    }

    public void setContentText(String contentText) {
        clear();
        list_all_note_image.clear();
        // Null or empty input gives a single empty NoteText, so parsing never leaves the list
        // empty.
        if (TextUtils.isEmpty(contentText)) {
            add(new NoteText(""));
            return;
        }
        int tmpOffsetIdx = 0;
        int textStartIdx = 0;
        int prefixIdx = 0;
        int suffixIdx;
        int length;
        String text;
        String imgCode;
        NoteImage image;
        // textStartIdx marks where the pending text began, while tmpOffsetIdx only moves the
        // search forward. This is why a skipped invalid marker stays inside the text cut out
        // later.
        while((prefixIdx = contentText.indexOf(IMG_PREFIX, tmpOffsetIdx)) != -1) {
            suffixIdx = contentText.indexOf(IMG_SUFFIX, prefixIdx);
            // A prefix with no suffix after it ends parsing, and everything from textStartIdx
            // becomes the last text item.
            if (suffixIdx == -1) {
                break;
            }
            // Only the characters between the markers are counted, and lengths of 32 to 65 are
            // accepted. A 32-character code gives length 32 and becomes an image. A 10-character
            // one is skipped and stays as text.
            length = suffixIdx - prefixIdx - IMG_PREFIX.length();
            if (length < 32 || length > 32 + 33) {
                // 不合法的图片标记按普通文本处理
                tmpOffsetIdx = suffixIdx + 1;
                continue;
            }
            // May be empty. For example, two images next to each other still get an empty NoteText
            // between them.
            text = contentText.substring(textStartIdx, prefixIdx);
            imgCode = contentText.substring(prefixIdx + IMG_PREFIX.length(),
                    suffixIdx);
            image = sqliteNoteImgDao.getById(imgCode);
            // Because && binds tighter than ||, a placeholder replaces the image when no row
            // exists or the row has neither a local path nor a URL. The placeholder keeps the
            // code, so getContentText can write the marker back.
            if (image == null || TextUtils.isEmpty(image.getLocalPath()) && TextUtils.isEmpty(image.getImgUrl())) {
                image = new NoteImage();
                image.setCode(imgCode);
            }
            list_all_note_image.add(image);
            tmpOffsetIdx = suffixIdx + 1;
            // Each text is added before its image, so items alternate text, image, text, and a
            // text item is always last.
            add(new NoteText(text));
            add(image);
            textStartIdx = tmpOffsetIdx;
        }
        text = contentText.substring(textStartIdx, contentText.length());
        add(new NoteText(text));
    }

    /** 先从本地数据库查询图片，查不到时使用note中的img*/
    public void setContentText(Note note) {
        // A null note returns before clear(), so the current items and image list stay as they
        // were.
        if(note == null)
            return;
        clear();
        list_all_note_image.clear();
        String contentText = note.getContent(); //封装了imgCode

        if (TextUtils.isEmpty(contentText)) {
            add(new NoteText(""));
            return;
        }
        int tmpOffsetIdx = 0;
        int textStartIdx = 0;
        int prefixIdx = 0;
        int suffixIdx;
        int length;
        String text;
        String imgCode;
        NoteImage image;
        while((prefixIdx = contentText.indexOf(IMG_PREFIX, tmpOffsetIdx)) != -1) {
            suffixIdx = contentText.indexOf(IMG_SUFFIX, prefixIdx);
            if (suffixIdx == -1) {
                break;
            }
            length = suffixIdx - prefixIdx - IMG_PREFIX.length();
            if (length < 32 || length > 32 + 33) {
                // 不合法的图片标记按普通文本处理
                tmpOffsetIdx = suffixIdx + 1;
                continue;
            }
            text = contentText.substring(textStartIdx, prefixIdx);
            imgCode = contentText.substring(prefixIdx + IMG_PREFIX.length(), suffixIdx);
            image = sqliteNoteImgDao.getById(imgCode);
            // The note's own images are searched only when the database has no row for this code.
            // A row with no path or URL is not looked up in the note.
            if(image == null){
                image = getNoteImage(note.getImgs(), imgCode);
            }
            if (image == null || TextUtils.isEmpty(image.getLocalPath()) && TextUtils.isEmpty(image.getImgUrl())) {
                image = new NoteImage();
                image.setCode(imgCode);
            }
            list_all_note_image.add(image);
            tmpOffsetIdx = suffixIdx + 1;
            add(new NoteText(text));
            add(image);
            textStartIdx = tmpOffsetIdx;
        }
        text = contentText.substring(textStartIdx, contentText.length());
        add(new NoteText(text));
    }

    /**
     * Linear search that returns the first image whose code matches. Returns null for a null or
     * empty list or an empty code.
     */
    private NoteImage getNoteImage(List<NoteImage> imgList, String imgCode) {
        if (imgList == null || imgList.isEmpty() || TextUtils.isEmpty(imgCode)) {
            return null;
        }
        for (NoteImage img : imgList) {
            if (TextUtils.equals(img.getCode(), imgCode)) {
                return img;
            }
        }
        return null;
    }

    /** 合成content，图片以前后缀包裹其code*/
    public String getContentText() {
        StringBuilder builder = new StringBuilder();
        // Every non-text item is cast to NoteImage, so any other Parcelable type would fail here.
        // For items "a", an image with code c, and "", the result is "a", then the prefix, c and
        // the suffix.
        for (Parcelable item : this) {
            if (item instanceof NoteText) {
                builder.append(((NoteText)item).getText());
            } else {
                NoteImage image = (NoteImage) item;
                builder.append(IMG_PREFIX);
                builder.append(image.getCode());
                builder.append(IMG_SUFFIX);
            }
        }
        return builder.toString();
    }

    /** 检查内容是否为空*/
    @Override
    public boolean isEmpty(){
        // Overrides ArrayList.isEmpty with a content check, so every caller of isEmpty on this
        // list gets this rule. With more than one item, it returns false. A single image returns
        // false. A single text returns true when blank after trim. No items return true.
        boolean b = true;
        if(this.size() > 1){
            b = false;
            return b;
        }
        for(Parcelable item : this){
            if(item instanceof NoteText){
                b = TextUtils.isEmpty(((NoteText)item).getText().trim());
            } else {
                b = false;
            }
            return b;
        }
        return b;
    }

    /**
     * 获得文本内容
     */
    public String getTxtContentText(){
        // Joins the non-empty text items with newlines, skips images, then drops the one trailing
        // newline. For items "a", an image, and "", the result is "a".
        StringBuilder builder = new StringBuilder();
        for(Parcelable item : this){
            if(item instanceof NoteText){
                String s = ((NoteText) item).getText();
                if(!TextUtils.isEmpty(s)){
                    builder.append(s);
                    builder.append("\n");
                }
            }
        }
        if(builder.length() > 0 && builder.charAt(builder.length() - 1) == '\n'){ //去掉最后的换行字符
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /** 获取笔记标题*/
    public String createTitle() {
        // Takes the first non-blank line of the first text item that has any non-blank text,
        // trimmed. A line over 30 characters is cut to 28 plus "...", so a 40-character line gives
        // 31 characters.
        String title = "";
        String text = "";
        for (Parcelable item : this) {
            if (item instanceof NoteText) {
                text = ((NoteText)item).getText().trim();
                String[] texts = text.split("\n");
                int index = 0;
                for(String s : texts){
                    if(!"".equals(s.trim())){
                        text = texts[index].trim();
                        break;
                    }
                    index++;
                }
                if (!TextUtils.isEmpty(text)) {
                    title = text;
                    if(title.length() > 30){
                        return title.substring(0, 28) + "...";
                    }
                    break;
                }
            }
        }
        // Reached with an empty title only when no text item has visible text, so the result is
        // just the image label.
        if (TextUtils.isEmpty(title) && !getNoteImages().isEmpty() ) {
            return title + "[图片]";
        }
        return title;
    }

    /**
     * Built fresh from the current items on each call, so it reflects direct edits, unlike
     * getAllNoteImages.
     */
    public List<NoteImage> getNoteImages() {
        List<NoteImage> images = new ArrayList<>();
        for (Parcelable item : this) {
            if (item instanceof NoteImage) {
                images.add((NoteImage) item);
            }
        }
        return images;
    }

    /**
     * Returns the live internal list itself, which each setContentText call clears and refills. It
     * includes placeholders made for unknown codes.
     */
    public List<NoteImage> getAllNoteImages() {
        return list_all_note_image;
    }

    /**
     * Passes every image item, placeholders included, to NoteImageDao.save. What save does with an
     * existing code is decided there.
     */
    public void updateNoteImgDb() {
        for(Parcelable item : this) {
            if(item instanceof NoteImage) {
                NoteImage image = (NoteImage) item;
                sqliteNoteImgDao.save(image);
            }
        }
    }

    /**
     * Serialises the items and parses them again through the String overload, so codes are looked
     * up in the database only and list_all_note_image is rebuilt. Adjacent text items merge into
     * one, since only markers split text.
     */
    public void updateItems() {
        setContentText(getContentText());
    }
}
