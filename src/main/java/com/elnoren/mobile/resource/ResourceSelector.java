/*
 * Shows a one-level list dialog of folder targets and hands the picked (cfid, folder) pair to
 * whichever listeners were registered. show builds three index-aligned lists (folder resource,
 * cfid, name) from the root row plus the account's folder resources, dropping the current folder
 * and the resources being moved. The dialog's item click indexes those lists and calls deliver,
 * which fans the pair out to every non-null listener. Cancel and dismiss are reported separately.
 * Listeners and title must be set before show, since the dialog reads them when it fires.
 */
package com.elnoren.mobile.resource;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.ui.BaseFolderSelector;
import com.elnoren.mobile.resource.ui.FolderChooser;
import com.elnoren.mobile.resource.ui.FolderPicker;
import com.elnoren.mobile.resource.ui.FolderSelector;
import com.elnoren.mobile.resource.ui.ResourceSelectHelper;
import com.elnoren.mobile.resource.ui.ResourceSelection;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user to pick a folder of their resource library (the root or one of their folders),
 * for collecting or moving resources into it, and reports the choice as (cfid, folder resource):
 * cfid -1 and a null resource for the root.
 */
public class ResourceSelector {

    /**
     * Stands for the library root both in the folder filter and in the delivered pair.
     */
    private static final long ROOT_CFID = -1;

    private final Context context;
    private int titleRes = R.string.sub_moveToFolder;

    /**
     * Each field is set by its own setter. setSelectListener and the FolderSelector overload of
     * setOnResourceSelectListener both write selectListener, so the later call replaces the
     * earlier listener.
     */
    private FolderPicker.OnFolderSelectedListener folderPickerListener;
    private FolderSelector.ResourceSelectListener selectListener;
    private FolderSelector.CancelListener cancelListener;
    private BaseFolderSelector.ResourceSelectListener baseListener;
    private FolderChooser.OnFolderSelectedListener chooserListener;
    private FolderChooser.OnDismissListener dismissListener;
    private ResourceSelection.ResourceSelectListener selectionListener;
    private ResourceSelectHelper.ResourceSelectListener helperListener;

    public ResourceSelector(Context context) {
        this.context = context;
    }

    public void setTitle(int titleRes) {
        this.titleRes = titleRes;
    }

    /**
     * Same as setTitle.
     */
    public void setTitleRes(int titleRes) {
        setTitle(titleRes);
    }

    public void setOnFolderSelectedListener(FolderPicker.OnFolderSelectedListener listener) {
        this.folderPickerListener = listener;
    }

    public void setSelectListener(FolderSelector.ResourceSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnResourceSelectListener(FolderSelector.ResourceSelectListener listener) {
        this.selectListener = listener;
    }

    public void setOnResourceSelectListener(ResourceSelectHelper.ResourceSelectListener listener) {
        this.helperListener = listener;
    }

    public void setOnResourceSelectedListener(ResourceSelection.ResourceSelectListener listener) {
        this.selectionListener = listener;
    }

    public void setCancelListener(FolderSelector.CancelListener listener) {
        this.cancelListener = listener;
    }

    public void setListener(BaseFolderSelector.ResourceSelectListener listener) {
        this.baseListener = listener;
    }

    public void setFolderSelectedListener(FolderChooser.OnFolderSelectedListener listener) {
        this.chooserListener = listener;
    }

    public void setDismissListener(FolderChooser.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /** Offers the root and every folder of the current account. */
    public void show() {
        // Long.MIN_VALUE differs from -1, so the root row is added and no folder is filtered as
        // the current one.
        show(Long.MIN_VALUE, ROOT_CFID, false, false, null);
    }

    /**
     * Offers the root and the account's folders except the one the resources are in now
     * (currentCfid) and the moving resources themselves. The root is always cfid -1 here, so
     * rootCfid and the two flags, which callers pass as they are, change nothing.
     */
    public void show(long currentCfid, long rootCfid, boolean showRoot, boolean excludeCurrent, List<Resource> moving) {
        // The three lists grow together, so position i in names is also position i in cfids and
        // folders. The root row uses a null folder.
        final List<Resource> folders = new ArrayList<>();
        final List<Long> cfids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // When the resources already sit in the root (currentCfid -1), the root row is left out.
        // With currentCfid 5, the root comes first and the folder whose cfid is 5 is skipped.
        if (currentCfid != ROOT_CFID) {
            folders.add(null);
            cfids.add(ROOT_CFID);
            names.add(context.getString(R.string.note_root));
        }
        // An incomplete account offers only the root row, or an empty dialog when currentCfid is
        // -1.
        if (!AccountManager.getInstance().isAccountIncomplete()) {
            String owner = AccountManager.getInstance().getCurrentAccount().getUid();
            for (Resource folder : ResourceDao.getInstance(context).getByOwnerAndCata(owner, ResourceCata.CATA_17)) {
                FolderInfo info = ResourceUtils2.toFolderInfo(folder);
                // Folder resources whose content yields no FolderInfo are skipped too.
                if (info == null || info.getCfid() == currentCfid || isMoving(folder, moving)) {
                    continue;
                }
                folders.add(folder);
                cfids.add(info.getCfid());
                names.add(info.getFolderName());
            }
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index into the aligned lists.
                        deliver(cfids.get(which), folders.get(which));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Runs on back or an outside touch, not on an item tap.
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }
                })
                .create();
        // Set on the created dialog, so it runs after both an item tap and a cancel, since both
        // dismiss the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Same as the five-argument show.
     */
    public void showChooser(long currentCfid, long rootCfid, boolean showRoot, boolean excludeCurrent, List<Resource> moving) {
        show(currentCfid, rootCfid, showRoot, excludeCurrent, moving);
    }

    /**
     * A folder counts as moving only when its key and catalogue id both equal those of an entry. A
     * null key or cataid on the folder never matches, and null entries are ignored.
     */
    private static boolean isMoving(Resource folder, List<Resource> moving) {
        if (moving == null) {
            return false;
        }
        for (Resource r : moving) {
            if (r != null && folder.getKey() != null && folder.getKey().equals(r.getKey())
                    && folder.getCataid() != null && folder.getCataid().equals(r.getCataid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls every registered listener in this fixed order, so one tap can reach several of them.
     */
    private void deliver(long cfid, Resource folder) {
        if (folderPickerListener != null) {
            folderPickerListener.onFolderSelected(cfid, folder);
        }
        if (selectListener != null) {
            selectListener.onResourceSelected(cfid, folder);
        }
        if (baseListener != null) {
            baseListener.onFolderSelected(cfid, folder);
        }
        if (chooserListener != null) {
            chooserListener.onFolderSelected(cfid, folder);
        }
        if (selectionListener != null) {
            selectionListener.onResourceSelected(cfid, folder);
        }
        if (helperListener != null) {
            helperListener.onResourceSelected(cfid, folder);
        }
    }
}
