/*
 * Keeps the images picked for a reply in a horizontal strip and caps how many can be picked, at 9
 * or 20 depending on the "from" argument. Tile clicks open the album picker, the camera screen or
 * a full-screen gallery. Each result returns through onActivityResult and is merged into
 * selectedImages. displayItems mirrors selectedImages for the adapter, with an add tile after
 * them, or with a gallery tile and a camera tile when nothing is selected. After each change,
 * refreshState reports the count to the SelectImageListener and resets the placeholder tiles. The
 * listener also decides whether the camera is allowed and receives any recorded video.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.ui.ImageSelectAdapter;
import com.gartetor.common.ImageItem;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReplySelectImageFragment extends BaseFragment {
    /**
     * These three request codes tell onActivityResult which of the launched activities is
     * returning, so each must stay distinct.
     */
    private static final int REQUEST_ALBUM = 61441;
    private static final int REQUEST_CAMERA = 61442;
    private static final int REQUEST_GALLERY = 61443;
    public static final String FROM_KEY = "from";
    public static final String FROM_GROUP = "from_group";

    private Context context;
    private RecyclerView recyclerView;
    private TextView countView;
    private TextView tipView;
    private ArrayList<ImageItem> historyImages;
    private ImageSelectAdapter adapter;
    private View rootView;
    private File tempFile;
    private ReplySelectImageFragment fragment;
    private SelectImageListener listener;
    private int canChooseOriginal;

    /**
     * selectedImages holds the real selection, and displayItems is the list the adapter shows. The
     * adapter keeps a reference to displayItems, so every method clears and refills that list in
     * place rather than replacing it.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private ArrayList<ImageItem> displayItems = new ArrayList<>();
    /**
     * maxCount caps the whole selection, and maxPick caps a single album launch.
     */
    private int maxCount = 20;
    private int maxPick = 9;

    /**
     * These placeholder tiles are single shared instances, told apart by their select-type
     * ordinal. removeImage uses contains(addItem) to check whether the add tile is already in the
     * list.
     */
    private ImageItem addItem = new ImageItem(ImageItem.SELECT_TYPE.SELECT_TYPE_ADD.ordinal());
    private ImageItem galleryItem = new ImageItem(ImageItem.SELECT_TYPE.SELECT_TYPE_GALLERY.ordinal());
    private ImageItem takePhotoItem = new ImageItem(ImageItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO.ordinal());

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static ReplySelectImageFragment newInstance(Bundle bundle) {
        ReplySelectImageFragment fragment = new ReplySelectImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without arguments no view is created, and the later views and adapter are never set up.
        if (!initArguments()) return null;

        // The order below matters: recyclerView must be bound before the adapter is built, and the
        // adapter must exist before listeners are attached to it.
        rootView = inflater.inflate(R.layout.fragment_reply_select_img, null, false);

        bindViews(rootView);
        initRecyclerView();
        initListeners();
        updateCountText();

        return rootView;
    }

    private boolean initArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return false;
        }

        historyImages = bundle.getParcelableArrayList("historyImages");
        canChooseOriginal = bundle.getInt("canChooseOriginalImg");
        String from = bundle.getString(FROM_KEY);
        // An empty or missing "from" gives a cap of 9, and FROM_GROUP gives 20. Any other value
        // keeps the field default of 20.
        if (StringUtils.isEmpty(from)) {
            maxCount = 9;
        } else if (from.equals(FROM_GROUP)) {
            maxCount = 20;
        }
        if (historyImages == null) {
            historyImages = new ArrayList<>();
        }
        return true;
    }

    private void bindViews(View rootView) {
        recyclerView = rootView.findViewById(R.id.rvSelectedImage);
        countView = rootView.findViewById(R.id.tvSelectedCount);
        tipView = rootView.findViewById(R.id.tvSelectTip);
    }

    private void initListeners() {
        adapter.setItemListener(new ImageSelectAdapter.ItemListener() {
            @Override
            public void onAlbumClick() {
                openAlbum(getActivity(), ReplySelectImageFragment.this, canChooseOriginal);
            }

            @Override
            public void onAddClick() {
                showPickerPopup();
            }

            @Override
            public void onCameraClick() {
                openCamera(getActivity(), ReplySelectImageFragment.this, false);
            }

            @Override
            public void onImageClick(ImageSelectAdapter.ImageViewHolder viewHolder) {
                openGallery(viewHolder.getAdapterPosition());
            }

            @Override
            public void onDeleteClick(ImageSelectAdapter.ImageViewHolder viewHolder) {
                removeImage(viewHolder.getAdapterPosition());
            }
        });
    }

    private void initRecyclerView() {
        displayItems.clear();
        // On first creation the selection is empty, so only the gallery and camera tiles appear.
        if (selectedImages.isEmpty()) {
            displayItems.add(galleryItem);
            displayItems.add(takePhotoItem);
        } else {
            displayItems.addAll(selectedImages);
            displayItems.add(addItem);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ImageSelectAdapter(context, displayItems);
        recyclerView.setAdapter(adapter);
        refreshAdapter(adapter);
    }

    public void openAlbum(Activity activity, BaseFragment fragment, int canChooseOriginal) {
        // The album limit is the remaining capacity or maxPick, whichever is smaller. With
        // maxCount 20 and 15 selected it is 5; with 3 selected it is min(17, 9) = 9. At the cap
        // the value is zero or negative, but the check below returns before it is used.
        int selectMaxSize =
                maxCount - getSelectedCount() < maxPick ? maxCount - getSelectedCount() : maxPick;
        if (getSelectedCount() >= maxCount) {
            ToastUtils2.showText(context, "亲，您添加的图片数量已经达到限制了哦~");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(activity, AlbumActivity.class);
        intent.putExtra("canChooseOriginalImg", canChooseOriginal);
        intent.putExtra("imgMaxSize", selectMaxSize);
        // The FROM_GROUP extra is sent only when capacity is below maxPick, such as the 5 in the
        // example above.
        if (selectMaxSize < maxPick) {
            intent.putExtra(FROM_KEY, FROM_GROUP);
        }
        fragment.startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void markPreviewConfig() {
        // Sets the edit, show-options and replace flags to 1 on every selected item, and creates a
        // config where one is missing. The items are changed in place before they go to the
        // gallery.
        if (this.selectedImages == null || this.selectedImages.isEmpty()) {
            return;
        }
        for (ImageItem info : this.selectedImages) {
            PreviewConfig config = info.getConfig();
            if (config == null) {
                config = new PreviewConfig();
            }
            config.setEdit(1);
            config.setShowOpt(1);
            config.setReplace(1);
            info.setConfig(config);
        }
    }

    private void showPickerPopup() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pw_group_avatar_options, null);
        // The popup is focusable and fills the screen. A tap on the viewContainer backdrop
        // dismisses it, the same as Cancel.
        final PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popup.setOutsideTouchable(false);
        popup.setAnimationStyle(R.style.popup_window);
        contentView.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });

        popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // The popup is registered with DialogManager only after it is shown.
        DialogManager.getInstance().register(popup);
        TextView btnTakePhoto = contentView.findViewById(R.id.btnTakePhoto);
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                openCamera(getActivity(), ReplySelectImageFragment.this, false);
            }
        });
        TextView btnSelectImage = (TextView) contentView.findViewById(R.id.btnSelectImage);
        btnSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                openAlbum(getActivity(), ReplySelectImageFragment.this, canChooseOriginal);
            }
        });
        LinearLayout llPreview = (LinearLayout) contentView.findViewById(R.id.llPreview);
        // The preview row of the shared options layout is hidden here.
        llPreview.setVisibility(View.GONE);
        TextView btnCancel = (TextView) contentView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    private void openGallery(int position) {
        Intent intent = new Intent();
        intent.setClass(context, AlbumGalleryActivity.class);
        // The gallery gets a new list object, but it holds the same ImageItem objects.
        ArrayList<ImageItem> list = new ArrayList<>();
        markPreviewConfig();
        list.addAll(selectedImages);
        intent.putExtra("selectedBmp", list);
        // The adapter position equals the index in selectedImages, because selected items always
        // come first in displayItems.
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void openCamera(Activity activity, BaseFragment fragment, boolean onlyVideo) {
        // The camera is not opened if the activity is missing or the fragment is finishing.
        if (activity == null || fragment == null || fragment.isFinishing()) return;

        if (getSelectedCount() >= maxCount) {
            ToastUtils2.showText(activity, "亲，您添加的图片数量已经达到限制了哦~");
            return;
        }
        JCameraConfig.Builder builder = new JCameraConfig.Builder();
        // The camera may capture only the remaining capacity; for example, 20 - 18 = 2.
        builder.withMaxImage(maxCount - getSelectedCount());
        builder.withVideoNeedCompress(true);
        // The status starts at 259. It is replaced by 257 when no listener exists or the listener
        // refuses the camera, during an active voice call (with a message), or when onlyVideo is
        // true (with a message).
        builder.withStatus(259);
        if (listener == null || !listener.isCameraAllowed()) {
            builder.withStatus(257);
        } else if (VoiceCallManager.isInstanceActive()) {
            builder.withStatus(257);
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else if (onlyVideo) {
            builder.withStatus(257);
            builder.withSingleOptMessage("正在录音，请稍后再试");
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("JCameraConfig", builder.build());
        Intent intent = new Intent(activity, JCameraActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public int getSelectedCount() {
        return selectedImages.size();
    }

    private void removeImage(int position) {
        // -1 is RecyclerView's NO_POSITION, returned when the holder is no longer bound.
        if (position == -1) return;

        // The same index is removed from both lists, because selected items lead displayItems.
        selectedImages.remove(position);
        displayItems.remove(position);
        // Removing an item below the cap makes room again, so the add tile is restored if it was
        // missing.
        if (!displayItems.contains(addItem)) {
            displayItems.add(addItem);
        }
        // refreshState returns true when the fragment is not added. The adapter is then left
        // unnotified.
        if (refreshState()) return;

        adapter.notifyDataSetChanged();
    }

    public void addImage(ImageItem imageInfo) {
        // Images are added one at a time. The camera loop calls this for each URI, so URIs past
        // the cap each show the limit toast and are dropped.
        if (getSelectedCount() >= maxCount) {
            ToastUtils2.showText(context, "亲，您添加的图片数量已经达到限制了哦~");
            return;
        }
        selectedImages.add(imageInfo);
        // displayItems is rebuilt as the selection plus a trailing add tile.
        displayItems.clear();
        displayItems.addAll(selectedImages);
        displayItems.add(addItem);
        if (refreshState()) return;

        adapter.notifyDataSetChanged();
    }

    /**
     * atFirst true replaces the selection, as the gallery result does; false appends to it, as the
     * album result does. The cap is not checked here, and the add tile is left out only when the
     * size exactly equals maxCount.
     */
    public void setImages(boolean atFirst, List<ImageItem> items) {
        if (atFirst) {
            selectedImages.clear();
        }
        selectedImages.addAll(items);
        displayItems.clear();
        displayItems.addAll(selectedImages);
        if (selectedImages.size() != maxCount) {
            displayItems.add(addItem);
        }
        if (refreshState()) return;

        refreshAdapter(adapter);
    }

    /**
     * notifyDataSetChanged runs first, then the strip scrolls to the last position with zero
     * offset, so the newest item or the add tile is in view.
     */
    private void refreshAdapter(ImageSelectAdapter adapter) {
        adapter.notifyDataSetChanged();
        int i = this.adapter.getItemCount() - 1;
        recyclerView.scrollToPosition(i);
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        mLayoutManager.scrollToPositionWithOffset(i, 0);
    }

    /**
     * The listener hears the new count even when the fragment is detached. The return value true
     * tells callers to skip their adapter update.
     */
    private boolean refreshState() {
        if (listener != null) {
            listener.onCountChanged(getSelectedCount());
        }
        if (!isAdded()) return true;

        updateCountText();
        // An empty selection swaps in the gallery and camera tiles; clearImages relies on this to
        // refill displayItems.
        if (getSelectedCount() == 0) {
            displayItems.clear();
            displayItems.add(galleryItem);
            displayItems.add(takePhotoItem);
        }
        return false;
    }

    public void clearImages() {
        selectedImages.clear();
        displayItems.clear();
        if (refreshState()) return;

        adapter.notifyDataSetChanged();
    }

    private void updateCountText() {
        if (!isAdded()) return;

        // The count shows as selected/cap, e.g. "3/9", and the tip text changes once the cap is
        // reached.
        countView.setText(getSelectedCount() + "/" + maxCount);
        if (getSelectedCount() >= maxCount) {
            tipView.setText(R.string.topic_body_select_image_can_not_select_image);
        } else {
            tipView.setText(R.string.topic_body_select_image_can_select_image);
        }
    }

    /**
     * The live list is returned, so callers see later changes.
     */
    public List<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                JCameraResult result = data.getParcelableExtra("data");
                if (result == null) return;

                // optMode 1 carries image URIs and 2 carries a video URI; any other mode is
                // ignored.
                int type = result.getOptMode();
                if (type == 1) {
                    List<Uri> uris = result.getImageUris();
                    if (uris == null || uris.isEmpty()) return;

                    for (Uri uri : uris) {
                        // The part of the URI after the scheme is stored as the image path.
                        String pathname = uri.getSchemeSpecificPart();
                        ImageItem imageInfo = new ImageItem();
                        imageInfo.setImagePath(pathname);
                        addImage(imageInfo);
                    }
                } else if (type == 2) {
                    Uri uri = result.getVideoUri();
                    // A video is not added to the selection. It goes only to the listener and is
                    // dropped when there is none.
                    dispatchVideoUri(uri);
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            // Album results are appended to the current selection. An empty or missing list adds
            // nothing.
            if (data != null && resultCode == Activity.RESULT_OK) {
                @SuppressWarnings("unchecked")
                ArrayList<ImageItem> selectedBmp = (ArrayList<ImageItem>) data.getSerializableExtra("selectedBmp");
                if (selectedBmp != null && !selectedBmp.isEmpty()) {
                    setImages(false, selectedBmp);
                }
            }
        } else if (requestCode == REQUEST_GALLERY) {
            // An empty gallery result means every image was removed, so the selection is cleared;
            // otherwise the returned list replaces it.
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    @SuppressWarnings("unchecked")
                    ArrayList<ImageItem> selectedBmp = (ArrayList<ImageItem>) data.getSerializableExtra("selectedBmp");
                    if (selectedBmp == null || selectedBmp.isEmpty()) {
                        clearImages();
                    } else {
                        setImages(true, selectedBmp);
                    }
                }
            }
        }
    }

    private void dispatchVideoUri(Uri uri) {
        if (listener != null) {
            listener.onVideoSelected(uri);
        }
    }

    public void setListener(SelectImageListener listener) {
        this.listener = listener;
    }

    /**
     * Callbacks for the host: count changes, camera permission for openCamera and recorded video
     * delivery.
     */
    public interface SelectImageListener {
        void onCountChanged(int count);

        boolean isCameraAllowed();

        void onVideoSelected(Uri uri);
    }

}
