/*
 * Shows one note image in an inflated layout, with a reload overlay that tracks the image's
 * upload. setNoteImage picks the local file or the stored thumbnail, sizes the ImageView to the
 * usable width and the maximum texture size, and loads it through Glide. While the window is
 * visible and the view is not local, uploadListener is registered with the NoteImageUploader
 * singleton. Its callbacks update the overlay and progress text only for entries that match this
 * note's cid and this image's local path. Taps and long presses go to the ContentItemListener
 * along with the position. Call setLocal before the view becomes visible, and call setNote before
 * setNoteImage, because a non-local image with a file but no URL reads note.getCid().
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.NoteImageUploader;
import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteImageEntry;
import com.elnoren.mobile.util.ImageCompressUtil;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.IOException;

@NBSInstrumented
public class ContentImageViewNew extends LinearLayout implements View.OnClickListener {
    private ImageView imageView;
    private ContentItemListener itemListener;
    public View reloadLayout;
    public TextView processText;
    public View container;
    private int position;
    /**
     * Only setEditMode writes this flag, and nothing in this class reads it.
     */
    private boolean editMode = false;
    private NoteImage noteImage;
    public Note note;
    private boolean attached;
    /**
     * onProgress posts its view updates through this handler, so they run on the thread that
     * constructed the view rather than the caller's thread.
     */
    private Handler handler=new Handler();

    /**
     * The usable image width in pixels, computed once in the constructor and used by every sizing
     * decision in setNoteImage.
     */
    private int maxWidth;

    // When set, upload progress is neither tracked nor shown
    private boolean local = false;

    public ContentImageViewNew(Context context) {
        this(context, null);
    }

    public ContentImageViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Screen width minus a 30dp margin: a 1080px screen at density 3 gives 1080 - 90 = 990.
        maxWidth = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 30f);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout, so the findViewById calls below resolve them.
        LayoutInflater.from(getContext()).inflate(R.layout.item_note_img_new, this);
        imageView = (ImageView) findViewById(R.id.ivImage);
        container=findViewById(R.id.rl_container);
        reloadLayout = findViewById(R.id.ll_reload);
        processText = findViewById(R.id.tv_process);
        // The overlay starts hidden, and setNoteImage decides whether to show it.
        reloadLayout.setVisibility(GONE);
    }

    /**
     * Called on every setNoteImage with a non-null image; each setter replaces the previous
     * listener, so repeated calls don't stack handlers. The handlers read noteImage and position
     * when they fire, so later setters take effect without reinstalling.
     */
    private void initListeners() {
        imageView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return itemListener != null ? itemListener.onImageLongClick(noteImage, position) : false;
            }
        });
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Taps within 500ms of the previous one are dropped, and the instrumentation exit
                // still runs so it stays paired with the enter call.
                if(CommonUtils.isFastClick(500)){
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                if (itemListener != null) {
                    itemListener.onImageClick(noteImage, position);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // A long press on the row outside the image reports onItemLongClick, while a long press on
        // the image itself reports onImageLongClick.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return itemListener != null ? itemListener.onItemLongClick(noteImage, position) : false;
            }
        });

        reloadLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The overlay is made unclickable and reset to 0% before enqueueing, so a second
                // tap can't enqueue again until a failure callback makes it clickable. This
                // handler needs note to be set.
                reloadLayout.setClickable(false);
                processText.setText("0%");
                NoteImageUploader.getInstance(getContext()).enqueueUpload(new NoteImageEntry(note.getCid(), noteImage));
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        setOnClickListener(this);
    }



    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Local views never register, so they receive no upload callbacks. The same listener
        // instance is added on visible and removed otherwise, so each add is paired with a remove.
        if (!local) {
            if (visibility == VISIBLE) {
                NoteImageUploader.getInstance(getContext()).addPending(uploadListener);
            } else {
                NoteImageUploader.getInstance(getContext()).removePending(uploadListener);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Read by the upload callbacks together with local.
        attached = true;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * Every callback first requires attached or non-local, then skips entries without an image.
     * Except for onUploadStart, each callback acts only when the entry's path equals the note's
     * cid and the entry's image has this view's local path.
     */
    private NoteImageUploader.UploadListener uploadListener = new NoteImageUploader.UploadListener() {
        @Override
        public void onUploadStart(NoteImageEntry entry) {
            if (attached || !local) {
                if (entry.getImage() == null) return;
                // Instead of comparing the entry, this asks whether this view's own image is
                // pending, then reloads the image from the DAO by code to see whether it already
                // has a URL.
                if (NoteImageUploader.getInstance(getContext()).isPendingByAlias(new NoteImageEntry(note.getCid(), noteImage))) {
                    NoteImage image = NoteImageDao.getInstance(getContext()).getById(noteImage.getCode());

                    // With no URL yet, the overlay shows a non-clickable 0%; once a URL exists,
                    // the overlay is hidden.
                    if (TextUtils.isEmpty(image.getImgUrl())) {
                        reloadLayout.setClickable(false);
                        processText.setText("0%");
                        reloadLayout.setVisibility(VISIBLE);
                    } else {
                        reloadLayout.setVisibility(GONE);
                    }

                }
            }
        }


        @Override
        public void onUploadSuccess(NoteImageEntry entry) {
            if (attached || !local) {
                if (entry.getImage() == null) return;
                if (TextUtils.equals(entry.path, note.getCid()) && TextUtils.equals(entry.getImage().getLocalPath(), noteImage.getLocalPath())) {
                    reloadLayout.setVisibility(GONE);
                    reloadLayout.setClickable(false);
                    // noteImage is replaced by the stored copy, so later checks in this view see
                    // the uploaded URL.
                    NoteImage image = NoteImageDao.getInstance(getContext()).getById(noteImage.getCode());
                    noteImage = image;
                }
            }
        }

        @Override
        public void onUploadFailed(NoteImageEntry entry) {
            if (attached || !local) {
                if (entry.getImage() == null) return;
                if (TextUtils.equals(entry.path, note.getCid()) && TextUtils.equals(entry.getImage().getLocalPath(), noteImage.getLocalPath())) {
                    processText.setVisibility(VISIBLE);
                    // Making the overlay clickable re-enables the reload handler, which enqueues
                    // the upload again.
                    reloadLayout.setClickable(true);
                    processText.setText("上传失败，点击重新上传");
                }
            }
        }

        @Override
        public void onUploadStopped(NoteImageEntry entry) {

            if (attached || !local) {
                if (entry.getImage() == null) return;
                if (TextUtils.equals(entry.path, note.getCid()) && TextUtils.equals(entry.getImage().getLocalPath(), noteImage.getLocalPath())) {
                    // Shows the same retry state as a failure, but does not change processText's
                    // visibility.
                    reloadLayout.setClickable(true);
                    processText.setText("上传失败，点击重新上传");
                }
            }
        }

        @Override
        public void onImageTooLarge(NoteImageEntry entry) {
            if (attached || !local) {
                if (entry.getImage() == null) return;
                if (TextUtils.equals(entry.getPath(), note.getCid()) && TextUtils.equals(entry.getImage().getLocalPath(), noteImage.getLocalPath())) {
                    processText.setVisibility(VISIBLE);
                    reloadLayout.setClickable(true);
                    processText.setText("上传失败，点击重新上传");
                    // Besides offering a retry, this shows a toast asking the user to crop the
                    // image.
                    ToastUtils2.showText(getContext(), "图片过大，请裁剪后上传");
                }
            }
        }

        @Override
        public void onProgress(NoteImageEntry entry, long current, long total) {
            if (attached || !local) {
                // The match checks run inside the posted runnable, so they compare against
                // noteImage as it is when the runnable executes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (entry.getImage() == null) return;
                        if (TextUtils.equals(entry.getPath(), note.getCid()) && TextUtils.equals(entry.getImage().getLocalPath(), noteImage.getLocalPath())) {
                            reloadLayout.setClickable(false);
                            // Long arithmetic: 512 of 2048 bytes gives 51200 / 2048 = 25%.
                            processText.setText((current * 100) / total + "%");
                        }

                    }
                });

            }
        }
    };


    /**
     * A null image is stored but leaves the views untouched. Otherwise the listeners are
     * installed, the overlay is reset, and one of two branches runs: a readable local file, or the
     * thumbnail.
     */
    public void setNoteImage(NoteImage image) {
        this.noteImage = image;
        if (noteImage == null) return;
        initListeners();
        reloadLayout.setVisibility(GONE);

        imageView.setClickable(true);
        imageView.setBackgroundResource(R.drawable.ic_default_image_bg);
        File file = null;
        // An empty local path leaves file null, which routes to the thumbnail branch.
        if (!TextUtils.isEmpty(noteImage.getLocalPath())) {
            file = new File(noteImage.getLocalPath());
        }
        if (file != null && file.isFile()) {
            // Upload state is shown only for non-local images with no URL. The DAO copy is checked
            // because the passed image may be stale. Pending with a URL hides the overlay, and
            // pending without one shows a non-clickable 0%. Not pending with a URL hides it, and
            // not pending without one shows the clickable retry text.
            if (TextUtils.isEmpty(image.getImgUrl()) && !local) {
                reloadLayout.setVisibility(VISIBLE);


                if (NoteImageUploader.getInstance(getContext()).isPendingByAlias(new NoteImageEntry(note.getCid(), image))) {
                    if (!TextUtils.isEmpty(NoteImageDao.getInstance(getContext()).getById(noteImage.getCode()).getImgUrl())) {
                        reloadLayout.setVisibility(GONE);
                    } else {
                        reloadLayout.setClickable(false);
                        processText.setText("0%");
                    }
                } else {
                    if (!TextUtils.isEmpty(NoteImageDao.getInstance(getContext()).getById(noteImage.getCode()).getImgUrl())) {
                        reloadLayout.setVisibility(GONE);
                    } else {
                        processText.setText("上传失败，点击重新上传");
                        reloadLayout.setClickable(true);

                    }
                }
            }
            // Pixel size from the file header, with width and height swapped for a 90 or 270
            // degree EXIF rotation.
            Point point = decodeImageSize(file.getPath());
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // An image at least a third of maxWidth wide is scaled to fill maxWidth. With maxWidth
            // 990, a 2000x3000 image becomes 990x1485, and a 500x400 image gets h = 990/500*400 =
            // 792. An image narrower than 330 keeps its own pixel size.
            if (point.x >= maxWidth / 3) {
                if (point.x > maxWidth) {
                    point.y = (int) (((float) maxWidth / point.x) * point.y);
                    point.x = maxWidth;
                }
                int h = (int) (((float) maxWidth / point.x) * point.y);
                boolean forceWrapContent = false;
                // A height above the maximum texture size is clamped, and the width shrinks to
                // keep the ratio. With a 4096 limit, 990x9000 gives w = 4096/9000*990 = 450, and
                // fixed dimensions replace MATCH_PARENT.
                if (h > ImageCompressUtil.getMaxTextureSize()) {
                    h = ImageCompressUtil.getMaxTextureSize();
                    forceWrapContent = true;
                }
                // A very wide, thin image can truncate to 0, so the height is kept at least 1px.
                if (h == 0) {
                    h = 1;
                }
                if (forceWrapContent) {
                    int w = (int) (((float) h / point.y) * point.x);
                    if (w == 0) {
                        w = 1;
                    }
                    point.x = w;
                    point.y = h;
                    // A view that has not yet been laid out can have no params, so new ones are
                    // created.
                    if (params == null) {
                        params = new ViewGroup.LayoutParams(w, h);
                    } else {
                        params.width = w;
                        params.height = h;
                    }
                } else {
                    point.y = h;
                    if (params == null) {
                        params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, h);
                    } else {
                        params.width = LayoutParams.MATCH_PARENT;
                        params.height = h;
                    }
                }
            } else {
                if (params == null) {
                    params = new ViewGroup.LayoutParams(point.x, point.y);
                } else {
                    params.width = point.x;
                    params.height = point.y;
                }
            }
            imageView.setLayoutParams(params);

            // override makes Glide decode at the computed point size rather than the file's full
            // resolution.
            Glide.with(getContext())
                    .load(file)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fallback(R.drawable.ic_topic_image_border)
                    .placeholder(R.drawable.ic_default_image_bg)
                    .error(R.drawable.ic_default_image_bg)
                    .override(point.x, point.y)
                    .dontAnimate()
                    .into(imageView);
        } else {
            // With neither a file nor a thumbnail, a non-clickable placeholder is shown, maxWidth
            // wide and a third of the screen height tall.
            if (noteImage.getLitimg() == null) {
                imageView.setClickable(false);
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.ic_default_image_bg);
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.height = DensityUtils.getScreenHeight(getContext()) / 3;
                params.width = maxWidth;
                imageView.setLayoutParams(params);
                return;
            }
            // The thumbnail's stored dimensions are used as given, with no EXIF rotation applied.
            Point point = new Point(noteImage.getLitWidth(), noteImage.getLitHeight());
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // The same width, texture-limit and minimum-size rules as the file branch.
            if (point.x >= maxWidth / 3) {
                // As in the file branch, the height is scaled with the width when clamping.
                if (point.x > maxWidth) {
                    point.y = (int) (((float) maxWidth / point.x) * point.y);
                    point.x = maxWidth;
                }
                int h = (int) (((float) maxWidth / point.x) * point.y);
                boolean forceWrapContent = false;
                if (h > ImageCompressUtil.getMaxTextureSize()) {
                    h = ImageCompressUtil.getMaxTextureSize();
                    forceWrapContent = true;
                }
                if (h == 0) {
                    h = 1;
                }
                if (forceWrapContent) {
                    int w = (int) (((float) h / point.y) * point.x);
                    if (w == 0) {
                        w = 1;
                    }
                    point.x = w;
                    point.y = h;
                    if (params == null) {
                        params = new ViewGroup.LayoutParams(w, h);
                    } else {
                        params.width = w;
                        params.height = h;
                    }
                } else {
                    point.y = h;
                    if (params == null) {
                        params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, h);
                    } else {
                        params.width = LayoutParams.MATCH_PARENT;
                        params.height = h;
                    }
                }
            } else {
                if (params == null) {
                    params = new ViewGroup.LayoutParams(point.x, point.y);
                } else {
                    params.width = point.x;
                    params.height = point.y;
                }
            }
            imageView.setLayoutParams(params);

            Glide.with(getContext())
                    .load(noteImage.getLitimg())
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fallback(R.drawable.ic_topic_image_border)
                    .placeholder(R.drawable.ic_default_image_bg)
                    .error(R.drawable.ic_default_image_bg)
                    .override(point.x, point.y)
                    .dontAnimate()
                    .into(imageView);
        }
    }

    /**
     * inJustDecodeBounds fills only outWidth and outHeight from the header, so no bitmap is
     * allocated.
     */
    private Point decodeImageSize(String filePath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(filePath, opt);
        int angle = readExifRotation(filePath);
        int width = opt.outWidth;
        int height = opt.outHeight;
        // A 4000x3000 photo tagged with a 90 degree rotation is reported as 3000x4000, which
        // matches how it is displayed.
        if (angle == 90 || angle == 270) {
            width = opt.outHeight;
            height = opt.outWidth;
        }
        return new Point(width, height);
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Any other value, a missing file or
     * an IOException yields 0.
     */
    public static int readExifRotation(String filePath) {
        int degree = 0;
        try {
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                ExifInterface exifInterface = new ExifInterface(filePath);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    public void setEditMode(boolean editMode) {
        if (this.editMode != editMode) {
            this.editMode = editMode;
        }
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * A tap on the row outside the image reports onItemClick with the current image and position.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (itemListener != null) {
            itemListener.onItemClick(noteImage, position);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setContentItemListener(ContentItemListener listener) {
        this.itemListener = listener;
    }

    public NoteImage getNoteImage() {
        return noteImage;
    }

    public void setNote(Note note) {
        this.note = note;
    }


}
