/*
 * Binds one note image row in a multi-type list and keeps its upload state in step with the shared
 * NoteImageUploader. convert recomputes the usable width and passes the item to bindImage.
 * bindImage picks either the local file or the stored thumbnail, sizes the ImageView to fit that
 * width and the texture limit, then loads it with Glide. In editable mode each bind replaces the
 * holder's ImageUploadListener, whose callbacks change the reload overlay and progress text only
 * for events that match this row's note cid and local path. setNote must be called before an
 * editable row is bound, because the upload checks and the reload tap read note.getCid().
 */
package com.elnoren.mobile.note.ui;

import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.NoteImageUploader;
import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteImageEntry;
import com.elnoren.mobile.util.ImageCompressUtil;
import com.chaychan.adapter.BaseItemProvider;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.ToastUtils;

import java.io.File;
import java.io.IOException;

@SuppressWarnings(value = {"unchecked", "deprecation"})
public class NoteImageAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {

	// Made with the no-argument constructor, so it posts to the looper of the thread that built
	// the adapter; onProgress relies on it to update views there.
	private Handler handler = new Handler();

	private ContentItemListener imageListener;

	// Supplies the cid for upload entries and for matching upload events; it is read without a
	// null check, so it must be set before editable rows bind or callbacks fire.
	public Note note;

	// Usable image width in pixels, recomputed on every bind, for example 1080 screen pixels minus
	// 30dp at density 3 (90px) gives 990.
	private int maxWidth;

	// When true, no upload listener is registered, the upload overlay is never shown, and every
	// upload callback returns at once.
	private boolean readOnly;

	@Override
	public void convert(BaseViewHolder holder, Parcelable item, int pos) {
		maxWidth = DensityUtils.getScreenWidth(mContext) - DensityUtils.dip2px(mContext, 30f);

		bindImage((NoteImage) item, holder, pos);
	}
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	// Returns at once for a null image. Otherwise it resets the overlay, rewires the listeners,
	// and then takes one of three paths: no local file and no thumbnail gives a fixed-size blank
	// box, no local file gives the scaled thumbnail URL, and an existing local file gives the
	// scaled file plus its upload status.
	public void bindImage(NoteImage image, BaseViewHolder holder, int pos) {
		if (image == null) {
			return;
		}
		final ImageView iv = holder.getView(R.id.ivImage);
		final View rlContainer = holder.getView(R.id.rl_container);
		final View llReload = holder.getView(R.id.ll_reload);
		final TextView tvProcess = holder.getView(R.id.tv_process);
		final NoteImage fImage = image;
		final int position = pos;
		llReload.setVisibility(View.GONE);

		// The listener from this holder's previous bind is kept as a tag on the container, so it
		// is removed before a new one is made for the current image.
		ImageUploadListener uploadListener = (ImageUploadListener) rlContainer.getTag(R.id.rl_container);
		if (uploadListener != null) {
			NoteImageUploader.getInstance(mContext).removeListener(uploadListener);
		}
		// A fresh listener is bound to this holder and image, because the holder may have shown a
		// different image before being recycled.
		uploadListener = new ImageUploadListener(holder, image);
		rlContainer.setTag(R.id.rl_container, uploadListener);
		// The listener is added only while the container is visible, so hidden rows get no upload
		// events.
		if (!readOnly) {
			if (rlContainer.getVisibility() == View.VISIBLE) {
				NoteImageUploader.getInstance(mContext).addListener(uploadListener);
			} else {
				NoteImageUploader.getInstance(mContext).removeListener(uploadListener);
			}
		}
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps closer together than 500 ms are dropped, so a double tap opens the image
				// only once.
				if (CommonUtils.isFastClick(500)) {
					return;
				}
				if (imageListener != null) {
					imageListener.onImageClick(fImage, position);
				}
			}
		});

		llReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay is made unclickable and reset to 0% so the upload cannot be queued
				// twice. It becomes clickable again only through a failure, missing-file or error
				// callback.
				llReload.setClickable(false);
				tvProcess.setText("0%");
				NoteImageUploader.getInstance(mContext).enqueueUpload(new NoteImageEntry(note.getCid(), fImage));
			}
		});
		llReload.setVisibility(View.GONE);
		iv.setClickable(true);
		iv.setBackgroundResource(R.drawable.ic_default_image_bg);
		File file = null;
		if (!TextUtils.isEmpty(image.getLocalPath())) {
			file = new File(image.getLocalPath());
		}

		// A missing path, or a path that is not a regular file, falls back to the remote
		// thumbnail.
		if (file == null || !file.isFile()) {
			// Without a thumbnail there is nothing to load, so the view is made unclickable and
			// shown as a blank box of full width by one third of the screen height.
			if (image.getLitimg() == null) {
				iv.setClickable(false);
				iv.setImageBitmap(null);
				iv.setBackgroundResource(R.drawable.ic_default_image_bg);
				ViewGroup.LayoutParams lp = iv.getLayoutParams();
				lp.height = DensityUtils.getScreenHeight(mContext) / 3;
				lp.width = maxWidth;
				iv.setLayoutParams(lp);
				return;
			}
			Point point = new Point(image.getLitWidth(), image.getLitHeight());
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			// Images at least a third of maxWidth wide are fitted to maxWidth. Narrower ones keep
			// their own pixel size, so a 300×200 thumbnail with maxWidth 990 is shown at 300×200.
			if (point.x >= maxWidth / 3) {
				if (point.x > maxWidth) {
					point.y = (int) (maxWidth / (float) point.x * point.y);
					point.x = maxWidth;
				}
				// The height is scaled with the width when clamping, so an over-wide thumbnail
				// keeps its proportions.
				int h = (int) (maxWidth / (float) point.x * point.y);
				// If the fitted height would pass the GPU texture limit, the height is capped at
				// that limit and the width is shrunk by the same ratio. For example, 990×8000 with
				// a limit of 4096 becomes about 506×4096.
				boolean overFlow = false;
				if (h > ImageCompressUtil.getMaxTextureSize()) {
					h = ImageCompressUtil.getMaxTextureSize();
					overFlow = true;
				}
				// A zero height is raised to 1 pixel, which also keeps the division on the next
				// line from being by zero.
				if (h == 0) h = 1;
				if (overFlow) {
					int w = (int) ((h / (float) point.y) * point.x);
					if (w == 0) w = 1;
					point.x = w;
					point.y = h;
					if (lp == null) {
						lp = new ViewGroup.LayoutParams(w, h);
					} else {
						lp.width = w;
						lp.height = h;
					}
				} else {
					point.y = h;
					if (lp == null) {
						lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
					} else {
						lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
						lp.height = h;
					}
				}
			} else {
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(point.x, point.y);
				} else {
					lp.width = point.x;
					lp.height = point.y;
				}
			}
            iv.setLayoutParams(lp);
            
			// override decodes the bitmap at the computed layout size rather than at full
			// resolution, which keeps memory use down for large images.
			Glide.with(mContext).load(image.getLitimg()).asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.ic_topic_image_border)
					.error(R.drawable.ic_default_image_bg)
					.fallback(R.drawable.ic_default_image_bg)
					.override(point.x, point.y)
					.dontAnimate()
					.into(iv);
		} else {
			// Upload status is only worked out when the image has no remote URL yet and the row is
			// editable.
			if (TextUtils.isEmpty(image.getImgUrl()) && !readOnly) {
				llReload.setVisibility(View.VISIBLE);
				// Queued or running: the stored record is read again, and if the upload has
				// already finished the overlay is hidden, otherwise it shows 0% and cannot be
				// tapped.
				if (NoteImageUploader.getInstance(mContext).isPendingByAlias(new NoteImageEntry(note.getCid(), image))) {
					NoteImage entry = NoteImageDao.getInstance(mContext).getById(image.getCode());
					if (!TextUtils.isEmpty(entry.getImgUrl())) {
						llReload.setVisibility(View.GONE);
					} else {
						llReload.setClickable(false);
						tvProcess.setText("0%");
					}
				} else {
					// Not queued and still without a URL means the last attempt did not finish, so
					// the overlay shows the failure prompt and becomes tappable to retry.
					NoteImage entry = NoteImageDao.getInstance(mContext).getById(image.getCode());
					if (!TextUtils.isEmpty(entry.getImgUrl())) {
						llReload.setVisibility(View.GONE);
					} else {
						tvProcess.setText("上传失败，点击重新上传");
						llReload.setClickable(true);
					}
				}
			}
			// The local file's size is read from its header with EXIF rotation applied, then
			// fitted by the same width and texture rules as the thumbnail.
			Point point = decodeImageBounds(file.getPath());
			ViewGroup.LayoutParams lp = iv.getLayoutParams();
			if (point.x >= maxWidth / 3) {
				if (point.x > maxWidth) {
					// As in the thumbnail branch, the height is scaled with the width, so h on the
					// next line works out equal to point.y.
					point.y = (int) (maxWidth / (float) point.x * point.y);
					point.x = maxWidth;
				}
				int h = (int) (maxWidth / (float) point.x * point.y);
				boolean overFlow = false;
				if (h > ImageCompressUtil.getMaxTextureSize()) {
					h = ImageCompressUtil.getMaxTextureSize();
					overFlow = true;
				}
				if (h == 0) h = 1;
				if (overFlow) {
					int w = (int) ((h / (float) point.y) * point.x);
					if (w == 0) w = 1;
					point.x = w;
					point.y = h;
					if (lp == null) {
						lp = new ViewGroup.LayoutParams(w, h);
					} else {
						lp.width = w;
						lp.height = h;
					}
				} else {
					point.y = h;
					if (lp == null) {
						lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
					} else {
						lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
						lp.height = h;
					}
				}
			} else {
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(point.x, point.y);
				} else {
					lp.width = point.x;
					lp.height = point.y;
				}
			}
			
			iv.setLayoutParams(lp);
			
			Glide.with(mContext).load(file).asBitmap()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.ic_topic_image_border)
					.fallback(R.drawable.ic_default_image_bg)
					.error(R.drawable.ic_default_image_bg)
					.override(point.x, point.y)
					.dontAnimate()
					.into(iv);
		}
	}

	// Returns the size the image will have on screen. inJustDecodeBounds reads only the header, so
	// no pixels are loaded. A photo stored as 4000×3000 with a 90° EXIF tag comes back as
	// 3000×4000.
	private Point decodeImageBounds(String imagePath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		int rotate = readExifRotation(imagePath);
		int w = options.outWidth;
		int h = options.outHeight;
		if (rotate == 90 || rotate == 270) {
			w = options.outHeight;
			h = options.outWidth;
		}
		return new Point(w, h);
	}

	@SuppressWarnings("deprecation")
	public static int readExifRotation(String filePath) {
		// Returns 0 for a missing file, a path that is not a file, an IOException, or any
		// orientation other than the three plain rotations, flipped orientations included.
		int degree = 0;
		try {
			File file = new File(filePath);
			if (file.isFile() && file.exists()) {
				ExifInterface exif = new ExifInterface(filePath);
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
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

	public void setImageListener(ContentItemListener imageListener) {
		this.imageListener = imageListener;
	}

	public void setNote(Note note) {
		this.note = note;
	}

	@Override
	public int viewType() {
		return 200;
	}

	@Override
	public int layout() {
		return R.layout.item_note_img_new;
	}

	// Tied to one holder and image for as long as that holder shows that image. bindImage stores
	// it as a tag on the container so the next bind can remove it from the uploader.
	class ImageUploadListener implements NoteImageUploader.UploadListener {
		BaseViewHolder holder;
		NoteImage image;

		public ImageUploadListener(BaseViewHolder holder, NoteImage image) {
			this.holder = holder;
			this.image = image;
		}

		@Override
		public void onStart(NoteImageEntry entry) {
			if (readOnly) {
				return;
			}
			if (entry.getImage() == null) {
				return;
			}
			final ImageView iv = holder.getView(R.id.ivImage);
			final View rlContainer = holder.getView(R.id.rl_container);
			final View llReload = holder.getView(R.id.ll_reload);
			final TextView tvProcess = holder.getView(R.id.tv_process);
			// The local variable below shadows the field, and it holds the record just reloaded
			// from the DAO.
			if (NoteImageUploader.getInstance(mContext).isPendingByAlias(new NoteImageEntry(note.getCid(), image))) {
				NoteImage image = NoteImageDao.getInstance(mContext).getById(this.image.getCode());
				if (TextUtils.isEmpty(image.getImgUrl())) {
					llReload.setClickable(false);
					tvProcess.setText("0%");
					llReload.setVisibility(View.VISIBLE);
				} else {
					llReload.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onSuccess(NoteImageEntry entry) {
			if (readOnly) {
				return;
			}
			if (entry.getImage() == null) {
				return;
			}
			View llReload = holder.getView(R.id.ll_reload);
			// The match needs both the note cid and the local file path, so events for other
			// images in the same note, or for other notes, are ignored.
			if (TextUtils.equals(entry.path, note.getCid()) && TextUtils.equals(entry.getImage().getLocalPath(), image.getLocalPath())) {
				llReload.setVisibility(View.GONE);
				llReload.setClickable(false);
				// The image is reloaded from the DAO so that later callbacks compare against the
				// saved record.
				image = NoteImageDao.getInstance(mContext).getById(image.getCode());
			}
		}

		@Override
		public void onFailure(NoteImageEntry entry) {
			if (readOnly) {
				return;
			}
			if (entry.getImage() == null) {
				return;
			}
			View llReload = holder.getView(R.id.ll_reload);
			TextView tvProcess = holder.getView(R.id.tv_process);
			if (TextUtils.equals(entry.path, note.getCid()) && TextUtils.equals(entry.getImage().getLocalPath(), image.getLocalPath())) {
				// Failure makes the overlay tappable again so the reload click can queue a new
				// upload.
				tvProcess.setVisibility(View.VISIBLE);
				llReload.setClickable(true);
				tvProcess.setText("上传失败，点击重新上传");
			}
		}

		@Override
		public void onMissingFile(NoteImageEntry entry) {
			if (readOnly) {
				return;
			}
			if (entry.getImage() == null) {
				return;
			}
			View llReload = holder.getView(R.id.ll_reload);
			TextView tvProcess = holder.getView(R.id.tv_process);
			if (TextUtils.equals(entry.path, note.getCid()) && TextUtils.equals(entry.getImage().getLocalPath(), image.getLocalPath())) {
				llReload.setClickable(true);
				tvProcess.setText("上传失败，点击重新上传");
			}
		}

		@Override
		public void onError(NoteImageEntry entry) {
			if (readOnly) {
				return;
			}
			if (entry.getImage() == null) {
				return;
			}
			View llReload = holder.getView(R.id.ll_reload);
			TextView tvProcess = holder.getView(R.id.tv_process);
			if (TextUtils.equals(entry.getPath(), note.getCid()) && TextUtils.equals(entry.getImage().getLocalPath(), image.getLocalPath())) {
				tvProcess.setVisibility(View.VISIBLE);
				llReload.setClickable(true);
				tvProcess.setText("上传失败，点击重新上传");
				// The error path adds a long toast saying the image is too large to upload and
				// should be cropped, on top of the failure prompt.
				ToastUtils.showLongToast(mContext, "图片过大，请裁剪后上传");
			}
		}

		@Override
		public void onProgress(final NoteImageEntry entry, final long uploadedBytes, final long totalBytes) {
			if (readOnly) {
				return;
			}
			final View llReload = holder.getView(R.id.ll_reload);
			final TextView tvProcess = holder.getView(R.id.tv_process);
			// The text is changed inside a posted Runnable on the handler's thread. The percentage
			// uses whole-number division, so 512 of 2048 bytes shows "25%".
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (entry.getImage() == null) {
						return;
					}
					if (TextUtils.equals(entry.getPath(), note.getCid()) && TextUtils.equals(entry.getImage().getLocalPath(), image.getLocalPath())) {
						llReload.setClickable(false);
						tvProcess.setText(100 * uploadedBytes / totalBytes + "%");
					}
				}
			});
		}
	}
}
