/*
 * Grid adapter for picking photos. Cells are squares a third of the screen width wide, and a
 * camera cell can be prepended to the list. In mode 1, each photo cell gets a shared click
 * listener that toggles its path in selectedPaths, shows a mask and check mark for selected
 * photos, caps the selection at maxSelect and notifies a SelectionListener. Other modes show
 * photos without a check mark.
 */
package com.elnoren.email.photopicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elnoren.email.R;
import com.elnoren.email.photopicker.util.DisplayUtil;
import com.elnoren.email.photopicker.util.ImageLoader;
import com.elnoren.email.photopicker.beans.Photo;
import com.elnoren.email.utils.ToastUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {

    /**
     * getViewTypeCount returns 2, so camera and photo cells are recycled separately.
     */
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_PHOTO = 1;

    private Context context;
    private List<Photo> photos;
    private List<String> selectedPaths;

    private boolean multiSelect = false;
    // 1 enables selecting photos by tapping them
    private int mode = 0;
    private View.OnClickListener clickListener;
    private SelectionListener selectionListener;
    private int itemSize;
    /**
     * Upper bound on selected paths: 9 unless setMaxSelect changes it.
     */
    private int maxSelect = 9;

    public PhotoAdapter(Context context, List<Photo> photos) {
        this.photos = photos;
        this.context = context;
        // Three columns share the screen width minus 4 dp of gaps. If dp2px returns 12 on a 1080
        // px screen, each cell is (1080 - 12) / 3 = 356 px, and integer division drops any
        // remainder.
        itemSize = (DisplayUtil.getScreenWidth(this.context) - DisplayUtil.dp2px(this.context, 4.0F)) / 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (getPhoto(position) != null && getPhoto(position).isCamera()) {
            return TYPE_CAMERA;
        }
        return TYPE_PHOTO;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return getPhoto(position);
    }

    public Photo getPhoto(int i) {
        if (photos == null || photos.size() == 0) {
            return null;
        }
        return photos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return photos.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (getItemViewType(i) == TYPE_CAMERA) {
            // The camera cell is inflated fresh each time with its tag cleared, so it never
            // carries a photo holder.
            view = LayoutInflater.from(context).inflate(R.layout.item_camera_layout, null);
            view.setTag(null);
            view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        } else {
            PhotoViewHolder holder;
            if (view == null) {
                holder = new PhotoViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_photo_layout, null);
                holder.photoImage = (ImageView) view.findViewById(R.id.imageview_photo);
                holder.checkMark = (ImageView) view.findViewById(R.id.checkmark);
                holder.mask = view.findViewById(R.id.mask);
                holder.wrapLayout = (FrameLayout) view.findViewById(R.id.wrap_layout);
                view.setTag(holder);
            } else {
                holder = (PhotoViewHolder) view.getTag();
            }
            // The loading image is set first so a recycled cell does not show the previous photo
            // while the new one loads.
            holder.photoImage.setImageResource(R.mipmap.ic_photo_loading);
            Photo photo = getPhoto(i);
            if (mode == 1) {
                holder.wrapLayout.setOnClickListener(clickListener);
                // The click listener reads this tag back to learn which photo was tapped. It is
                // attached to wrapLayout and finds the image, mask and check mark inside it.
                holder.photoImage.setTag(photo.getPath());
                holder.checkMark.setVisibility(View.VISIBLE);
                // Selection state is redrawn from selectedPaths on every bind, because a recycled
                // cell may have been marked for another photo.
                if (selectedPaths != null && selectedPaths.contains(photo.getPath())) {
                    holder.checkMark.setSelected(true);
                    holder.mask.setVisibility(View.VISIBLE);
                } else {
                    holder.checkMark.setSelected(false);
                    holder.mask.setVisibility(View.GONE);
                }
            } else {
                holder.checkMark.setVisibility(View.GONE);
            }
            ImageLoader.getInstance(context).display(photo.getPath(), holder.photoImage, itemSize, itemSize);
        }
        return view;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        if (this.multiSelect) {
            // Each call with true prepends another camera placeholder with a null path, so run it
            // once per photo list, and only on a non-null list.
            Photo photo = new Photo(null);
            photo.setIsCamera(true);
            photos.add(0, photo);
        }
    }

    public void setMaxSelect(int maxSelect) {
        this.maxSelect = maxSelect;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Returns the live list itself, which is null until setMode(1) is called.
     */
    public List<String> getSelectedPaths() {
        return selectedPaths;
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Mode 1 builds a new empty selection and listener, so calling setMode(1) again drops
        // earlier selections.
        if (this.mode == 1) {
            initClickListener();
        }
    }

    private void initClickListener() {
        selectedPaths = new ArrayList<>();
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                String imagePath = v.findViewById(R.id.imageview_photo).getTag().toString();

                if (selectedPaths.contains(imagePath)) {
                    v.findViewById(R.id.mask).setVisibility(View.GONE);
                    v.findViewById(R.id.checkmark).setSelected(false);
                    selectedPaths.remove(imagePath);
                } else {
                    // With the default cap of 9 and 9 already selected, tapping another unselected
                    // photo shows a toast and returns without notifying the listener.
                    if (selectedPaths.size() < maxSelect) {
                        selectedPaths.add(imagePath);
                        v.findViewById(R.id.mask).setVisibility(View.VISIBLE);
                        v.findViewById(R.id.checkmark).setSelected(true);
                    } else {
                        ToastUtil.show(context, R.string.msg_maxi_capacity);
                        // Exit is reported before the early return so each enter call is paired
                        // with an exit.
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                }
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        };
    }


    public interface SelectionListener {
        void onSelectionChanged();
    }

    private class PhotoViewHolder {
        private ImageView photoImage;
        private FrameLayout wrapLayout;
        private ImageView checkMark;
        private View mask;
    }

}
