/*
 * Lets the user pick photos from the device's image folders, optionally take a new photo, and
 * either return the chosen images or crop the first one before returning it. Arguments are read in
 * onCreateView, the views and grid adapter are built, and the image load starts only after storage
 * permission is granted in onActivityCreated. A loader fetches the image buckets off the main
 * thread, flattens them into an extra "all pictures" bucket placed last, and handleLoadResult
 * shows that bucket in a three-column grid. Checkbox taps, the preview screen, the camera and the
 * folder popup all update the shared selectedImages list and selectedCount, which
 * updateConfirmButton reflects on the OK button and the original-image checkbox. Results reach the
 * host activity as "selectedBmp" or, after cropping, as "cutImagePath".
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.library.widget.Toaster;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.util.FileSaver;
import com.elnoren.reserveseat.ui.GridSpacingDecoration;
import com.gartetor.common.ImageBucket;
import com.gartetor.common.ImageItem;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.provider.AppFileProvider;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Album picker screen; the host activity finishes with the result, so it depends on an activity
 * whose getActivity() is set from onAttach onward.
 */
@NBSInstrumented
public class ImageAlbumFragment extends BaseFragment implements View.OnClickListener {
    //选择相册最大数目
    public static final String IMG_MAX_SIZE_KEY = "imgMaxSize";
    public static final String CROP_KEY = "crop";//裁剪
    public static final String SET_OUTPUT_SIZE_KEY = "setOutputSixe";//是否设置输出宽高
    public static final String ALBUM_CHOOSE_MODE_KEY = "albumChooseModle";//选择模式
    /**
     * Loader id and request codes; onActivityResult tells results apart by these codes, and the
     * loader id lets startLoadImages and handleLoadResult destroy the same loader.
     */
    public static final int LOADER_ID_IMAGES = 43521;
    public static final int REQUEST_PREVIEW_IMAGES = 45055;
    public static final int REQUEST_CROP_IMAGE = 45054;

    /**
     * Values for albumChooseMode; initData compares against MODE_MULTIPLE to decide whether a
     * single tap returns at once.
     */
    public static final int MODE_MULTIPLE = 0;
    public static final int MODE_SINGLE = 1;

    /**
     * Used with the fragment's own startActivityForResult, so the camera result comes back to this
     * fragment's onActivityResult.
     */
    private static final int REQUEST_CAMERA = 0xff21;

    public static final int DEFAULT_MAX_COUNT = 1;
    public static final int DEFAULT_ORIGINAL_IMG = 0;

    /**
     * Static, so all instances share it and it outlives a single screen; holds the index into
     * imageBuckets of the folder on show, and becomes -1 when a load yields no buckets.
     */
    public static int currentFolderIndex;

    private RxPermissions rxPermissions;
    private FileSaver imageManager;
    private View rootView;
    private TextView titleText;
    private Button leftButton;
    private Button rightButton;
    private RecyclerView albumGrid;
    private Button okButton;
    private LinearLayout folderLayout;
    private TextView tipText;
    private TextView curFolderText;
    private CheckBox originalCheckBox;
    private View loadingView;
    private ImageGridAdapter adapter;
    /**
     * Backing list of the grid adapter; when userCamera is set, its last element is null and
     * stands for the camera cell.
     */
    private ArrayList<ImageItem> currentImages;
    /**
     * Images the user has picked, in pick order; the first one is the image sent to cropping.
     */
    private ArrayList<ImageItem> selectedImages;
    /**
     * After a load, the last bucket is the "all pictures" bucket with id "-1".
     */
    private List<ImageBucket> imageBuckets;
    private PopupWindow folderPopup;
    private Activity activity;
    private LoaderManager loaderManager;
    private int maxCount = 1;//最多可选择的照片数量
    /**
     * Read from the "userCamera" argument; when true a null camera cell is appended to the grid
     * list.
     */
    private boolean userCamera = false;
    /**
     * True means a tap on an image returns it at once and no checkboxes are shown; false means
     * checkboxes plus a preview screen on tap.
     */
    private boolean singleChoose = true;
    private int selectedCount;//选择的图片数量
    private int initialSelectedCount;//初始的选择的图片数量
    private Handler handler;
    /**
     * Target file handed to the camera app; read again when the camera result arrives and when the
     * photo is copied to the gallery.
     */
    private File cameraFile;
    private String cameraFileName;

    private boolean needCrop = false;//是否需要裁剪
    private boolean setOutputSize = true;//是否设置裁剪框的输出大小
    private int aspectX;
    private int aspectY;
    private int albumChooseMode;
    private String from = "";

    private int canChooseOriginalImg;//放在bundle里边： int型   1表示能选   0表示不能

    private boolean uploadOriginal;//是否上传原图

    public static Fragment newInstance() {
        return new ImageAlbumFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These helpers are created here because onCreateView, onActivityCreated and the loader
        // callbacks all use them later.
        activity = getActivity();
        handler = new Handler();
        imageManager = new FileSaver();
        imageManager.init(activity);
        loaderManager = getLoaderManager();

        rxPermissions = new RxPermissions(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments are parsed before initViews because initViews and initData read
        // canChooseOriginalImg and albumChooseMode.
        rootView = inflater.inflate(R.layout.plugin_camera_album, null);
        Bundle extra = getArguments();
        if (extra != null) {
            canChooseOriginalImg = extra.getInt("canChooseOriginalImg", DEFAULT_ORIGINAL_IMG);
            needCrop = extra.getBoolean(CROP_KEY, false);
            setOutputSize = extra.getBoolean(SET_OUTPUT_SIZE_KEY, true);
            aspectX = extra.getInt("aspectX", 1);
            aspectY = extra.getInt("aspectY", 1);
            albumChooseMode = extra.getInt(ALBUM_CHOOSE_MODE_KEY, MODE_SINGLE);
            // With no arguments every option keeps its field default, so albumChooseMode stays 0,
            // which equals MODE_MULTIPLE.
            from = extra.getString("from");
        }
        initViews(rootView);
        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading images is deferred until the storage permission result arrives; nothing is shown
        // in the grid before then.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> onStoragePermissionResult(granted));
    }

    /**
     * Without the permission the picker cannot list images, so it shows a message and closes the
     * host activity.
     */
    private void onStoragePermissionResult(Boolean granted) throws Exception {
        if (granted) {
            startLoadImages();
        } else {
            Toaster.showText(getActivity(), R.string.fz_permission_write_external_storage);
            getActivity().finish();
        }
    }

    private void initViews(View root) {
        currentImages = new ArrayList<>();
        // Tapping the header bar scrolls the grid back to the top.
        root.findViewById(R.id.headview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (albumGrid != null) {
                    scrollToTop();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        leftButton = root.findViewById(R.id.btnLeft);

        rightButton = root.findViewById(R.id.btnRight);
        // The right-hand header button acts as a cancel button that closes the activity.
        rightButton.setTextColor(0xff0099ff);
        rightButton.setText(R.string.comment_cancle);
        rightButton.setVisibility(View.VISIBLE);

        folderLayout = root.findViewById(R.id.btnShowFoler);
        tipText = root.findViewById(R.id.tvTip);
        titleText = root.findViewById(R.id.tvTitle);
        okButton = root.findViewById(R.id.btnOk);
        albumGrid = root.findViewById(R.id.gvAlbum);
        // 三列显示图片
        albumGrid.setLayoutManager(new GridLayoutManager(activity, 3));
        albumGrid.addItemDecoration(new GridSpacingDecoration(3, 4, false));
        curFolderText = root.findViewById(R.id.tvCurFolder);
        loadingView = root.findViewById(R.id.pbLoading);
        originalCheckBox = root.findViewById(R.id.cbOriginalImg);
        titleText.setText(R.string.album_title);
        // The "original image" checkbox only appears when the caller passed canChooseOriginalImg
        // as 1.
        if (canChooseOriginalImg == 1) {
            originalCheckBox.setVisibility(View.VISIBLE);
        }
        // initData must run before setListeners because it creates the adapter that setListeners
        // attaches its callbacks to.
        initData();
        setListeners();
    }

    /**
     * Jumps instead of smooth-scrolling over long distances: if the last visible position is, say,
     * 150, the grid first jumps to 20 and then smooth-scrolls only those 20 positions to the top.
     */
    private void scrollToTop() {
        GridLayoutManager layoutManager = (GridLayoutManager) albumGrid.getLayoutManager();
        int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPos = layoutManager.findLastVisibleItemPosition();
        if (firstVisibleItemPos == 0) {//已在顶部
            return;
        } else if (lastVisibleItemPos > 20) {//快速滑动，先快速滚到20的位置
            albumGrid.scrollToPosition(20);
        }
        albumGrid.smoothScrollToPosition(0);//滑动到顶部
    }

    private void setListeners() {
        adapter.setListener(new ImageGridAdapter.ImageActionListener() {

            @Override
            public void onItemChecked(CheckBox cb, View maskView, int position, boolean isChecked) {
                // Refuses a new check once the limit is reached, undoing the checkbox and hiding
                // the mask; for example with maxCount 9 and 9 picked, a tenth check is reverted.
                if (selectedImages.size() >= maxCount && isChecked) {
                    String str;
                    // A non-empty "from" argument selects the alternative wording of the limit
                    // message.
                    if (!StringUtils.isEmpty(from)) {
                        str = String.format(getString(R.string.can_choose_pic_max_count), maxCount);
                    } else {
                        str = String.format(getString(R.string.choose_pic_max_count), maxCount);
                    }
                    ToastUtils2.showToast(activity, str);
                    cb.setChecked(false);
                    maskView.setVisibility(View.GONE);
                    return;
                }

                // The position indexes currentImages, the same list the adapter shows.
                ImageItem item = currentImages.get(position);
                if (isChecked) {
                    // Only adds the image if no selected item matches it already, so repeated
                    // check events do not add duplicates or inflate selectedCount.
                    if (findSelectedItem(item) == null) {
                        // A newly picked image inherits the current original-image choice so it
                        // matches the earlier picks.
                        if (canChooseOriginalImg == 1)
                            item.setUploadOriginal(uploadOriginal);
                        selectedImages.add(item);
                        selectedCount++;
                    }
                } else {
                    // Removes the stored instance returned by the lookup, which may be a different
                    // object with the same path.
                    ImageItem deletedItem = findSelectedItem(item);
                    if (deletedItem != null) {
                        selectedImages.remove(deletedItem);
                        selectedCount--;
                    }
                    maskView.setVisibility(View.GONE);
                }
                // Refreshes the OK button count and the original-size label after every change.
                updateConfirmButton();
            }

            @Override
            public boolean isItemChecked(ImageItem item) {
                return findSelectedItem(item) != null;
            }

            @Override
            public void onItemClick(int position) {
                // In single-choice mode the tapped image replaces the whole selection and the
                // screen finishes right away.
                if (singleChoose) {
                    ImageItem item = adapter.getItem(position);
                    selectedImages.clear();
                    selectedImages.add(item);
                    finishWithSelection();
                } else
                    openPreview(position);
            }

            @Override
            public void onCameraClick() {
                // The camera adds one more selected image, so it is blocked when the limit is
                // already reached.
                if (selectedImages.size() >= maxCount) {
                    String str = String.format(getString(R.string.choose_pic_max_count), maxCount);
                    ToastUtils2.showToast(activity, str);
                    return;
                }
                openCamera();
            }
        });
        originalCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // The new checkbox state is applied to every selected image, and the label shows
                // their total file size while checked.
                boolean isUploadOriginal = originalCheckBox.isChecked();
                setAllUploadOriginal(isUploadOriginal);
                if (isUploadOriginal) {
                    long originalSize = calcOriginalSize();
                    if (originalSize >= 0) {
                        String origSizeStr = TopicImageViewerFragment.formatFileSize(originalSize);
                        originalCheckBox.setText(getString(R.string.original_img) + "(" + origSizeStr + ")");
                    }
                } else {
                    originalCheckBox.setText(R.string.original_img);
                }
                // Kept so images checked later pick up the same setting in onItemChecked.
                uploadOriginal = isUploadOriginal;
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        okButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        folderLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Returns the matching item from selectedImages, or null; it first tries List.contains and
     * then falls back to comparing image paths, so an item passed back from the preview screen
     * still matches its grid entry.
     */
    public ImageItem findSelectedItem(ImageItem item) {
        if (selectedImages == null || selectedImages.isEmpty())
            return null;
        if (selectedImages.contains(item))
            return item;
        String imgName = item.getImagePath();
        for (ImageItem comp : selectedImages) {
            String compName = comp.getImagePath();
            if (imgName.equals(compName))
                return comp;
        }
        return null;
    }

    /**
     * Does nothing when nothing is selected; the checkbox state is still kept in uploadOriginal by
     * the caller.
     */
    private void setAllUploadOriginal(boolean isOriginal) {
        if (selectedImages == null || selectedImages.isEmpty())
            return;
        for (ImageItem item : selectedImages) {
            item.setUploadOriginal(isOriginal);
        }
    }


    private void initData() {
        imageBuckets = new ArrayList<>();
        currentImages = new ArrayList<>();
        selectedImages = new ArrayList<>();
        Bundle extra = getArguments();
        if (extra != null) {
            // Images chosen earlier by the caller, passed in so the picker opens with them already
            // selected.
            List<ImageItem> bmps = (List<ImageItem>) extra.getSerializable("selectedBmp");

            if (bmps != null && !bmps.isEmpty()) {
                selectedImages.addAll(bmps);
            }
            // initialSelectedCount remembers how many were preselected; updateConfirmButton uses
            // it to allow confirming an emptied selection.
            selectedCount = initialSelectedCount = selectedImages.size();
            // Falls back to the field default of 1 when the argument is absent.
            maxCount = extra.getInt(IMG_MAX_SIZE_KEY, maxCount);
            userCamera = extra.getBoolean("userCamera", false);
        }

        // Single-tap return is used only when maxCount is 1 and albumChooseMode is MODE_MULTIPLE;
        // every other combination shows checkboxes.
        if (maxCount == 1 && albumChooseMode == MODE_MULTIPLE) {
            singleChoose = true;
        } else {
            singleChoose = false;
        }

        // The adapter shares currentImages, so later changes to that list appear after the adapter
        // is refreshed.
        adapter = new ImageGridAdapter(activity.getApplicationContext(), currentImages);
        adapter.setShowCheckBox(!singleChoose);
        albumGrid.setAdapter(adapter);

        updateOriginalCheck();
    }

    /**
     * 进去的时候根据选中照片状况更新原始照片勾选状况
     */
    private void updateOriginalCheck() {
        // When the caller allows original images, the checkbox starts checked if any preselected
        // image was marked for original upload.
        if (canChooseOriginalImg == 1) {
            //判断当前选择照片是否有原图
            if (selectedImages != null && !selectedImages.isEmpty()) {
                for (ImageItem item : selectedImages) {
                    // The loop stops at the first marked image; if none is marked, uploadOriginal
                    // ends up false from the last item.
                    uploadOriginal = item.isUploadOriginal();
                    if (uploadOriginal)
                        break;
                }
            }
        }
        // When original images are not allowed, the checkbox keeps whatever uploadOriginal already
        // held.
        originalCheckBox.setChecked(uploadOriginal);
    }

    private void openPreview(int startPosition) {
        Intent intent = new Intent(activity, AlbumPreviewActivity.class);
        intent.putExtra("position", startPosition);
        // Folders of fewer than 1000 images are passed in the intent as a list; larger ones are
        // looked up again by the preview from the bucket id.
        if (currentImages.size() < 1000) {
            ArrayList<ImageItem> items = new ArrayList<>();
            items.addAll(currentImages);
            // Drops the trailing null camera cell so the preview receives only real images.
            if (!items.isEmpty() && items.get(items.size() - 1) == null) {
                items.remove(items.size() - 1);
            }
            intent.putExtra("showImgList", items);
        } else {//使用数据库查询
            intent.putExtra("isLoadImgsFromDB", true);
            // Uses the shared currentFolderIndex, so it must point at the folder currently on
            // screen.
            ImageBucket bucket = imageBuckets.get(currentFolderIndex);
            intent.putExtra("imgFolderId", bucket.getBucketId());
        }
        // Started through the activity, so the preview result is delivered to the activity rather
        // than directly to this fragment.
        intent.putExtra("selectedBmp", selectedImages);
        intent.putExtra("imgChooseMax", maxCount);
        intent.putExtra("canChooseOriginalImg", canChooseOriginalImg);
        activity.startActivityForResult(intent, REQUEST_PREVIEW_IMAGES);
    }

    public void updateConfirmButton() {
        // Enabled when something is selected, or when the caller preselected images and the user
        // has cleared them all, so that an empty selection can still be confirmed; for example 2
        // preselected and both unchecked gives 0, 0 and 2, which enables the button.
        boolean hasSelected = selectedCount > 0 || (selectedImages.size() == 0 && initialSelectedCount > 0);
        if (hasSelected) {
            okButton.setClickable(true);
            okButton.setTextColor(Color.WHITE);
            // The count is shown only when positive, giving labels like "sure(3)".
            if (selectedCount > 0)
                okButton.setText(getString(R.string.sure) + "(" + selectedCount + ")");
            else
                okButton.setText(getString(R.string.sure));
            okButton.setBackgroundResource(R.drawable.bg_rect_0099ff);
            originalCheckBox.setEnabled(true);
            originalCheckBox.setTextColor(0xff0099ff);
            // A negative size means the original checkbox is unchecked, so the label is left as it
            // is.
            long originalSize = calcOriginalSize();
            if (originalSize >= 0) {
                String origSizeStr = TopicImageViewerFragment.formatFileSize(originalSize);
                originalCheckBox.setText(getString(R.string.original_img) + "(" + origSizeStr + ")");
            }
        } else {
            // With nothing to confirm, the button is greyed out and the original option is
            // switched off and reset.
            okButton.setClickable(false);
            okButton.setTextColor(getResources().getColor(R.color.color_cccccc));
            okButton.setBackgroundResource(R.drawable.bg_rect_e9ebec);
            okButton.setText(getString(R.string.sure));
            originalCheckBox.setEnabled(false);
            originalCheckBox.setChecked(false);
            originalCheckBox.setTextColor(0xff333333);
            originalCheckBox.setText(R.string.original_img);
        }
    }

    /**
     * Returns -1 when the original checkbox is off, otherwise the summed byte length of the
     * selected local files.
     */
    private long calcOriginalSize() {
        long originalSize = -1;
        if (originalCheckBox.isChecked()) {
            originalSize = 0;
            for (ImageItem item : selectedImages) {
                // Images that come from the server have no local file, so they add nothing to the
                // total.
                if (item.isFromServer())
                    continue;
                File imgFile = new File(item.getImagePath());
                // File.length gives 0 for a missing file, so such entries do not break the sum.
                originalSize = originalSize + imgFile.length();
            }
        }
        return originalSize;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Both header buttons close the activity without setting a result.
        if (v == leftButton) {
            activity.finish();
        } else if (v == okButton) {
            finishWithSelection();
        } else if (v == folderLayout) {
            // The popup is built on first use, after layout, because its height is computed from
            // measured view heights.
            if (folderPopup == null)
                folderPopup = createFolderPopup(activity);
            if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            } else {
                showFolderPopup(v);
            }
        } else if (v == rightButton) {
            activity.finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void finishWithSelection() {
        // Cropping uses only the first selected image; with an empty selection nothing happens and
        // the screen stays open.
        if (needCrop) {//先裁剪
            if (selectedImages == null || selectedImages.isEmpty()) {
                return;
            }
            String imagePath = selectedImages.get(0).getImagePath();
            // The crop helper is given a file URI string, so plain paths get the scheme prefix.
            if (!imagePath.startsWith("file://")) {
                imagePath = "file://" + imagePath;
            }

            if (setOutputSize) {
                final String originalPath = imagePath;
                // The output size depends on the image width, which arrives through a callback, so
                // cropping starts from inside that callback.
                CropHelper.loadImageWidth(activity.getApplication(), imagePath, new CropHelper.SizeCallback() {
                    @Override
                    public void onWidthReady(int configWidth) {
                        int configHeight;
                        // Height follows the aspect ratio; for example aspectX 4, aspectY 3 and
                        // width 1200 give 1200 / (4/3) = 900.
                        if (aspectX == aspectY) {
                            configHeight = configWidth;
                        } else {
                            configHeight = (int) (configWidth / ((float) aspectX / aspectY));
                        }
                        // The returned output file is kept so the crop result handler can report
                        // its location.
                        cropOutputFile = CropHelper.cropImage(activity,
                                originalPath,
                                aspectX, aspectY,
                                configWidth, configHeight, REQUEST_CROP_IMAGE);
                    }
                });
            } else {
                cropOutputFile = CropHelper.cropImageWithRatio(activity, imagePath, aspectX, aspectY, REQUEST_CROP_IMAGE);
            }
        } else {//返回图片不用裁剪
            // Without cropping, the full selection goes back to the caller under "selectedBmp".
            Intent intent = new Intent();
            intent.putExtra("selectedBmp", selectedImages);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    public PopupWindow createFolderPopup(Context cxt) {
        View handle = LayoutInflater.from(cxt).inflate(R.layout.plugin_camera_image_file, null);
        // The popup fills the space between the header and the bottom bar; for example a 1920 px
        // root with a 150 px header and a 120 px bottom bar gives 1650 px.
        int headHeight = rootView.findViewById(R.id.headview).getHeight();
        int lyBottom = rootView.findViewById(R.id.lyBottom).getHeight();
        int shengHeight = rootView.getHeight();
        int curHeight = shengHeight - headHeight - lyBottom;
        final PopupWindow pop = new PopupWindow(handle, ViewGroup.LayoutParams.MATCH_PARENT,
                curHeight);
        ListView fileListView = (ListView) handle.findViewById(R.id.fileListView);
        // The folder list shows imageBuckets directly, so it reflects the buckets of the last
        // completed load.
        fileListView.setAdapter(new FolderAdapter(cxt, imageBuckets));
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Switches the grid to the tapped folder, then closes the popup.
                switchFolder(position);
                pop.dismiss();
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // A tap on the popup's outer view, outside the list, also closes it.
        handle.findViewById(R.id.pwFileView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                pop.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // A background drawable plus focusable and outside-touchable make taps outside the popup
        // dismiss it and give it a dimmed backdrop.
        pop.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        return pop;
    }

    private void showFolderPopup(View v) {
        folderPopup.showAsDropDown(v, 0, 0);
        DialogManager.getInstance().register(folderPopup);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the button state on each return to the screen, after returning from the
        // preview or the camera for example.
        updateConfirmButton();
    }

    public void switchFolder(int position) {
        // Picking the folder already shown does nothing, which also keeps the grid's scroll
        // position.
        if (currentFolderIndex == position)
            return;
        currentImages.clear();
        ImageBucket folder = imageBuckets.get(position);
        currentImages.addAll(folder.getImageList());
        curFolderText.setText(folder.getBucketName());
        // The camera cell is offered only in the "all pictures" bucket, whose id is "-1".
        if (userCamera && StringUtils.isEqual("-1", folder.getBucketId())) {
            currentImages.add(null);
        }
        scrollToLast();
        // Updated after the list is rebuilt so openPreview looks up the folder now on screen.
        currentFolderIndex = position;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PREVIEW_IMAGES && resultCode == Activity.RESULT_OK) {
            // backType 0 means the user went back to keep picking, and 1 means the user confirmed
            // in the preview.
            int backType = data.getIntExtra("backType", 0);
            ArrayList<ImageItem> list = (ArrayList<ImageItem>) data.getSerializableExtra("selectedImages");
            if (list != null) {
                // The preview's selection replaces the local one entirely, so its count is taken
                // from the new list size.
                selectedImages.clear();
                selectedImages.addAll(list);
                if (backType == 0) {
                    adapter.notifyDataSetChanged();
                    selectedCount = selectedImages.size();
                    updateOriginalCheck();
                    updateConfirmButton();
                } else if (backType == 1) {
                    finishWithSelection();
                }
            } else {
                // With no list returned, a confirm from the preview still finishes with the
                // current selection.
                if (backType == 1) {
                    finishWithSelection();
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                ImageItem imgItem = new ImageItem();
                imgItem.setTokenTime(System.currentTimeMillis());
                imgItem.setImagePath(cameraFile.getPath());
                // Inserts before the last element, which is the null camera cell, so the camera
                // cell stays at the end of the grid.
                currentImages.add(currentImages.size() - 1, imgItem);
                selectedImages.add(imgItem);
                scanCameraFile();//保存到相册中
                selectedCount++;
                updateConfirmButton();
                // The new photo is also added at the front of any bucket whose name contains
                // "topicimg", so it shows up there without reloading.
                addToTopicBucket(imgItem);
                // Rebuilds the adapter and scrolls to the end, where the new photo now sits.
                scrollToLast();
            }
        } else if (requestCode == REQUEST_CROP_IMAGE) {
            // Only reports the crop when a result arrived and an output file was recorded by
            // finishWithSelection.
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (cropOutputFile != null) {
                    returnCroppedImage(Uri.fromFile(cropOutputFile).toString());
                }
            }

        }
    }

    /**
     * Returns the cropped file's URI string under "cutImagePath" and closes the picker.
     */
    private void returnCroppedImage(String path) {
        Intent intent = new Intent();
        intent.putExtra("cutImagePath", path);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Copies the camera photo through FileSaver and asks the media scanner to index it, so it
     * appears in the gallery.
     */
    private void scanCameraFile() {
        new Thread() {
            @Override
            public void run() {
                // Skips the work if the activity is already closing.
                if (activity.isFinishing())
                    return;
                if (cameraFile.exists()) {
                    try {
                        imageManager.saveImage(activity, cameraFileName, cameraFile.getAbsolutePath());
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(cameraFile)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.run();
    }

    /**
     * Matches bucket names by substring, so every bucket whose name contains "topicimg" receives
     * the item.
     */
    private void addToTopicBucket(ImageItem item) {
        for (ImageBucket bucket : imageBuckets) {
            if (bucket.getBucketName().contains("topicimg")) {
                bucket.getImageList().add(0, item);
            }
        }
    }

    private void scrollToLast() {
        // Refreshes the adapter's items before the scroll so the new positions exist.
        adapter.resetItems();
        // Posted to the handler with a short delay, so the scroll runs after the refresh has been
        // handled, and it is skipped if the activity is finishing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing())
                    return;
                // For an empty list the position would be -1, so it is clamped to 0.
                int pos = currentImages.size() - 1;
                if (pos < 0)
                    pos = 0;
                albumGrid.scrollToPosition(pos);
            }
        }, 20);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the lists so the adapter and buckets let go of their image items; imageManager is
        // released and nulled, so it must not be used after this.
        selectedImages.clear();
        if (currentImages != null && !currentImages.isEmpty()) {
            currentImages.clear();
        }
        if (imageBuckets != null && !imageBuckets.isEmpty()) {
            imageBuckets.clear();
        }
        imageManager.release();
        imageManager = null;
    }

    /**
     * Sorts in place in ascending token time, oldest first; with times 300, 100 and 200 the order
     * becomes 100, 200, 300, so the newest photos end up at the bottom, where scrollToLast lands.
     */
    private void sortByTokenTime(List<ImageItem> list) {
        if (list == null || list.isEmpty())
            return;
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(@NonNull Object lhs, @NonNull Object rhs) {
                return compareByTokenTime((ImageItem) lhs, (ImageItem) rhs);
            }

            public int compareByTokenTime(ImageItem lhs, ImageItem rhs) {
                if (rhs.getTokenTime() == lhs.getTokenTime())
                    return 0;
                // Equal times compare as 0, so their order is left as the sort finds it.
                return rhs.getTokenTime() < lhs.getTokenTime() ? 1 : -1;
            }
        });
    }

    private void openCamera() {
        //检查sd卡是否可用
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // Each photo gets a name made of the current time down to milliseconds, such as a name
            // for 14:05:09.123, so shots taken in quick succession get distinct files.
            String imgDir = CropHelper.getImageDirectory();
            cameraFileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
            //存放照片的文件
            cameraFile = new File(imgDir, cameraFileName);
            //目录不存在，则创建
            if (!cameraFile.getParentFile().exists()) {
                // Creates the target directory if needed so the camera app can write the file.
                cameraFile.getParentFile().mkdirs();
            }
            //照片文件对应的Uri
            Uri contentUri = AppFileProvider.getUriForFile(getContext(),
                    "com.elnoren.mobile.henangongyedaxue.appFileProvider", cameraFile);
            //启动相机程序
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//android.media.action.IMAGE_CAPTURE  MediaStore.ACTION_IMAGE_CAPTURE
            intent.putExtra("orientation", 0);
            // The camera app writes the full-size photo to the provider URI of cameraFile instead
            // of returning a thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            // With no mounted external storage there is nowhere to save the photo, so only a
            // message is shown.
            ToastUtils2.showToast(activity, R.string.msg_no_sdcard);
        }
    }

    private void startLoadImages() {
        // Destroys any earlier loader first so initLoader creates a fresh one and the images are
        // queried again.
        loaderManager.destroyLoader(LOADER_ID_IMAGES);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_ID_IMAGES, null, new AlbumLoaderCallbacks());
    }

    /**
     * Raw LoaderCallbacks: the loader builds the bucket list in the background and
     * handleLoadResult applies it on the main thread.
     */
    public class AlbumLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            // The loaded data is expected to be the Result filled in by onLoadingInBackground.
            handleLoadResult(loader, (Result) data);
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The DataLoader's work is supplied by the listener below, which runs in the
            // background.
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnLoadingListener(new DataLoader.OnLoadingListener() {
                @Override
                public void onLoadingInBackground(DataLoader loader, Result result) {
                    // A null bucket list is treated as empty, so the "all pictures" bucket is
                    // still created.
                    List<ImageBucket> buckets = imageManager.getImageBuckets(false);
                    if (buckets == null) {
                        buckets = new ArrayList<>();
                    }

                    // Collects the images of every bucket into one list for the "all pictures"
                    // bucket.
                    List<ImageItem> list = new ArrayList<>();
                    for (ImageBucket bucket : buckets) {
                        List<ImageItem> tmp = bucket.getImageList();
                        list.addAll(tmp);
                    }

                    if (!list.isEmpty()) {
                        sortByTokenTime(list);
                    }
                    ImageBucket allBucket = new ImageBucket();
                    allBucket.setBucketId("-1");
                    allBucket.setBucketName(getString(R.string.common_all_picture));
                    allBucket.setImageList(list);
                    allBucket.setCount(list.size());
                    // Added last on purpose: handleLoadResult and switchFolder find the "all
                    // pictures" bucket at the end of the list and by its id "-1".
                    buckets.add(allBucket);

                    // A status of 1 marks the result as filled.
                    result.setStatus(1);
                    result.setData(buckets);
                }
            });
            return loader;
        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            // The loader is destroyed once its data is consumed, so a later startLoadImages
            // queries again.
            loaderManager.destroyLoader(loader.getId());
            if (result != null) {
                List buckets = (List) result.getData();
                // Buckets are replaced only when a result arrived; with a null result the previous
                // buckets are kept.
                imageBuckets.clear();
                if (buckets != null && !buckets.isEmpty())
                    imageBuckets.addAll(buckets);
            }
            currentImages.clear();
            if (!imageBuckets.isEmpty()) {
                // The last bucket is the "all pictures" bucket, which is shown first.
                ImageBucket bucket = imageBuckets.get(imageBuckets.size() - 1);
                currentImages.addAll(bucket.getImageList());
            }
            // The null entry is the camera cell and must stay last, which onActivityResult relies
            // on when inserting new photos.
            if (userCamera)
                currentImages.add(null);//可以拍照
            scrollToLast();
            // With no buckets this becomes -1, and switchFolder then treats any tapped position as
            // a change.
            currentFolderIndex = imageBuckets.size() - 1;
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

    }

    /**
     * Set by finishWithSelection when cropping starts and read when the crop result arrives; stays
     * null if no crop was started.
     */
    File cropOutputFile = null;

}
