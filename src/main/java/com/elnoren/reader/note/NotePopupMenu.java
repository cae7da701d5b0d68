/*
 * Shows note actions for a reading screen: an action menu, a magnifier for text selection, a color
 * picker, a note-text dialog and a web-search chooser. Button taps become
 * NoteMenuListener.onMenuAction codes, and closing the dialog becomes an onNoteEdited call.
 * Placement reads anchorPoint and screenSize, which start at (0,0), and every callback
 * dereferences listener, so setListener must be called before any button or dialog is used.
 * showMenu picks the visible buttons from the menu type. The color and search buttons open
 * secondary popups whose choices come back through the same listener.
 */
package com.elnoren.reader.note;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.ResourceUtil;
import com.elnoren.core.util.DialogManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 笔记弹窗菜单 - 管理笔记相关的弹窗菜单和放大镜
 *
 * <p>功能：</p>
 * <ul>
 *   <li>笔记操作菜单（复制、高亮、笔记、搜索、全选、查看笔记、颜色、删除）</li>
 *   <li>选择文字放大镜</li>
 *   <li>颜色选择器</li>
 *   <li>网络搜索功能</li>
 *   <li>笔记标签编辑</li>
 * </ul>
 */
public class NotePopupMenu {
    private Context context;

    // ===== 菜单类型 =====
    public static final int MENU_SELECT = 1;          // 选中操作（高亮笔记）
    public static final int MENU_EDIT = 2;            // 编辑操作（选择文字）

    // ===== 搜索引擎类型 =====
    public static final int SEARCH_DEFAULT = 0;
    /**
     * These values are also the item positions in the search chooser, and are sent as param2 with
     * action (0, 3).
     */
    public static final int SEARCH_BAIDU = 1;
    public static final int SEARCH_GOOGLE = 2;

    // ===== UI 组件 =====
    private PopupWindow menuPopup;
    /**
     * The magnifier popup is built once and reused; the color popup is rebuilt every time the
     * picker opens.
     */
    private PopupWindow magnifierPopup;
    private PopupWindow colorPopup;

    private View anchorView;
    private ImageView magnifierImage;

    // ===== 状态 =====
    public int menuType;
    /**
     * Color code 0 to 4 from the last picker tap; it keeps its old value when the clicked view
     * matches no known id.
     */
    private int selectedColor;
    /**
     * Note the menu acts on; showMenu or setNoteIndex sets it, and it is read again when the color
     * or note-text callbacks fire.
     */
    private int noteIndex;
    /**
     * Gap in pixels between the touch point and the magnifier, 20 by default.
     */
    private int verticalOffset;
    /**
     * Text preloaded into the note-text dialog; null is shown as an empty field.
     */
    private String noteText = "";
    private Point anchorPoint;
    private Point screenSize;
    /**
     * When false, the select menu hides color and delete and relabels the view button.
     */
    private boolean editable = true;
    /**
     * True while the magnifier sits below the point, so the normal background is restored only
     * when it moves back above.
     */
    private boolean magnifierFlipped = false;

    // ===== 搜索引擎 =====
    public int searchEngine;

    // ===== 回调 =====
    private NoteMenuListener listener;

    // ===== 颜色选择器按钮 =====
    private ImageButton yellowButton;
    private ImageButton redButton;
    private ImageButton blueButton;
    private ImageButton greenButton;
    private ImageButton pinkButton;

    // ===== 菜单按钮 =====
    private Button copyButton;
    private Button highlightButton;
    private Button noteTextButton;
    private Button searchButton;
    private Button selectAllButton;
    private Button colorButton;
    private Button deleteButton;
    private Button viewNoteButton;

    /**
     * 回调接口
     */
    public interface NoteMenuListener {
        /**
         * 菜单操作回调
         */
        void onMenuAction(int action, int param1, int param2, int param3);

        /**
         * 笔记编辑完成回调
         */
        void onNoteEdited(int noteIndex, String text);
    }

    public NotePopupMenu(Context context) {
        this.context = context;
        // Starting menuType at -1 makes the first showMenu call count as a type change whatever
        // type is passed.
        initDefaults();
    }

    private void initDefaults() {
        menuType = -1;
        verticalOffset = 20;
        anchorPoint = new Point(0, 0);
        screenSize = new Point(0, 0);
    }

    // ===== 放大镜相关方法 =====

    /**
     * 显示放大镜
     * @param anchorView 锚点视图
     * @param magnifierBitmap 放大镜图片
     * @param centerX 放大中心 X
     * @param centerY 放大中心 Y
     */
    public void showMagnifier(View anchorView, Bitmap magnifierBitmap, int centerX, int centerY) {
        // Same as showMagnifierAt with no extra offset.
        showMagnifierAt(anchorView, magnifierBitmap, centerX, centerY, 0);
    }

    /**
     * 在指定位置显示放大镜
     * @param anchorView 锚点视图
     * @param magnifierBitmap 放大镜图片
     * @param centerX 放大中心 X
     * @param centerY 放大中心 Y
     * @param additionalOffset 附加偏移量
     */
    public void showMagnifierAt(View anchorView, Bitmap magnifierBitmap, int centerX, int centerY, int additionalOffset) {
        // The view is inflated once; later calls only swap the bitmap and move the window.
        if (magnifierPopup == null) {
            // 创建放大镜视图
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "note_magnifier_epub"), null);
            magnifierImage = view.findViewById(ResourceUtil.getResourceId(anchorView.getContext(), "id", "img_magnifier"));
            // -2 is WRAP_CONTENT, so the window takes the size of its layout.
            magnifierPopup = new PopupWindow(view, -2, -2);
        }

        // 设置圆角图片
        magnifierImage.setImageBitmap(roundCorners(magnifierBitmap, 3.0f));

        int noteImageHeight = 82;
        int offsetY = centerY - noteImageHeight - verticalOffset - additionalOffset;
        // The window is treated as 126 pixels wide and centered on centerX. It is clamped to 0 on
        // the left and then to screenSize.x - 126 on the right. With width 720 and centerX 700,
        // 637 becomes 594; centerX 30 gives -33, which becomes 0.
        int posX = centerX - 63;

        posX = Math.max(0, posX);
        posX = Math.min(posX, screenSize.x - 126);

        int posY;
        // It flips below when the room above the point is less than the 82-pixel image height. For
        // centerY 90, offset 20 and extra 0, 70 < 82, so posY = 90 + 82 + 20 = 192. For centerY
        // 300 it stays above at 300 - 82 - 20 = 198.
        if (centerY - verticalOffset - additionalOffset < noteImageHeight) {
            // 放大镜翻转到下方
            posY = centerY + noteImageHeight + verticalOffset + additionalOffset;
            magnifierFlipped = true;
            // The flipped background is set on every flipped call; the normal one is set only when
            // leaving the flipped state.
            magnifierImage.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "note_copymagnifier_plus"));
        } else {
            posY = offsetY;
            if (magnifierFlipped) {
                magnifierFlipped = false;
                magnifierImage.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "note_copymagnifier"));
            }
        }

        // The popup is registered with DialogManager only when first shown; while it is showing,
        // update just moves it, and -1 keeps the current width and height.
        if (!magnifierPopup.isShowing()) {
            magnifierPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, posX, posY);
            DialogManager.getInstance().register(magnifierPopup);
        } else {
            magnifierPopup.update(posX, posY, -1, -1);
        }
    }

    /**
     * 关闭放大镜
     */
    public void dismissMagnifier() {
        if (magnifierPopup != null && magnifierPopup.isShowing()) {
            magnifierPopup.dismiss();
        }
    }

    // ===== 笔记标签对话框 =====

    /**
     * 显示笔记标签编辑对话框
     */
    private void showNoteTagDialog() {
        // A new dialog is built on every call, so the text field always starts from noteText.
        Dialog dialog = new Dialog(context, ResourceUtil.getResourceId(context, "style", "myNoteDialogEp"));
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "note_tag_edt_epub"), null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Fixed window size in pixels with 0.9 window alpha.
        params.width = 445;
        params.height = 356;
        params.alpha = 0.9f;
        window.setAttributes(params);

        final TextView textView = (TextView) view.findViewById(ResourceUtil.getResourceId(context, "id", "noteTagText"));
        textView.setEnabled(true);
        if (noteText != null) {
            textView.setText(noteText);
        } else {
            textView.setText("");
        }

        // Any dismissal, including a touch outside, reports the current text. noteIndex is read
        // from the field at that moment, not when the dialog opened.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Editable editable = textView.getEditableText();
                listener.onNoteEdited(noteIndex, editable.toString());
            }
        });

        dialog.show();
        DialogManager.getInstance().register(dialog);
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    // ===== 菜单显示方法 =====

    /**
     * 显示笔记菜单
     * @param anchorView 锚点视图
     * @param type 菜单类型（MENU_SELECT 或 MENU_EDIT）
     * @param noteIndex 笔记索引
     */
    public void showMenu(View anchorView, int type, int noteIndex) {
        // The index and anchor are stored first; the color picker reads anchorView later as its
        // parent.
        this.noteIndex = noteIndex;
        this.anchorView = anchorView;

        // Changing the type drops the old popup so a new one is built around a fresh layout; the
        // same type reuses the existing popup.
        if (this.menuType != type) {
            this.menuPopup = null;
        }
        this.menuType = type;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A layout is inflated on every call, and the button fields below are pointed at this new
        // view.
        View view = inflater.inflate(ResourceUtil.getResourceId(context, "layout", "book_note_menu_popup_pdf"), null);

        // 初始化按钮
        copyButton = (Button) view.findViewById(ResourceUtil.getResourceId(context, "id", "btn_copy"));
        highlightButton = (Button) view.findViewById(ResourceUtil.getResourceId(context, "id", "btn_highlight"));
        noteTextButton = (Button) view.findViewById(ResourceUtil.getResourceId(context, "id", "btn_note_text"));
        searchButton = (Button) view.findViewById(ResourceUtil.getResourceId(context, "id", "btn_search"));
        selectAllButton = (Button) view.findViewById(ResourceUtil.getResourceId(context, "id", "btn_select_all"));
        viewNoteButton = (Button) view.findViewById(ResourceUtil.getResourceId(context, "id", "btn_view_note_text"));
        colorButton = (Button) view.findViewById(ResourceUtil.getResourceId(context, "id", "btn_color"));
        deleteButton = (Button) view.findViewById(ResourceUtil.getResourceId(context, "id", "btn_delete"));

        // Click listeners are bound only when a new popup is created.
        if (menuPopup == null) {
            menuPopup = new PopupWindow(view, -2, -2);
            bindMenuListeners();
        }

        int posX, posY;

        // The select menu offers view, color and delete, and hides copy, highlight, note and
        // search.
        if (type == MENU_SELECT) {
            // 高亮笔记菜单
            copyButton.setVisibility(View.GONE);
            highlightButton.setVisibility(View.GONE);
            noteTextButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            colorButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            viewNoteButton.setVisibility(View.VISIBLE);

            // In read-only mode only the view button stays, relabeled with the
            // view_note_text_no_edit string if that string is not empty.
            if (!editable) {
                colorButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                String text = context.getString(ResourceUtil.getResourceId(context, "string", "view_note_text_no_edit"));
                if (text != null && text.length() > 0) {
                    viewNoteButton.setText(text);
                }
            }

            // Fixed offsets up and left of the anchor, not clamped to the screen; MENU_EDIT below
            // uses the same approach with larger offsets.
            posX = anchorPoint.x - 30;
            posY = anchorPoint.y - 60;
        } else if (type == MENU_EDIT) {
            // 编辑菜单
            copyButton.setVisibility(View.GONE);
            highlightButton.setVisibility(View.GONE);
            noteTextButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
            colorButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.VISIBLE);
            viewNoteButton.setVisibility(View.GONE);

            posX = anchorPoint.x - 40;
            posY = anchorPoint.y - 70;
        } else {
            // 默认菜单
            posX = Math.max(0, anchorPoint.x - 95);
            posY = Math.max(0, anchorPoint.y - 60);
            posX = Math.min(posX, screenSize.x - 250);
        }

        // Registered with DialogManager on every call, not only when first created.
        menuPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, posX, posY);
        DialogManager.getInstance().register(menuPopup);
    }

    /**
     * 关闭菜单
     */
    public void dismissMenu() {
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
    }

    // ===== 属性设置 =====

    public void setAnchorPoint(Point point) {
        this.anchorPoint = point;
    }

    public void setScreenSize(Point size) {
        this.screenSize = size;
    }

    public void setListener(NoteMenuListener listener) {
        this.listener = listener;
    }

    // ===== 内部回调通知 =====

    private void notifyAction(int id, int param) {
        listener.onMenuAction(id, param, 0, 0);
    }

    private void notifyActionWithValue(int id, int param1, int param2) {
        listener.onMenuAction(id, param1, param2, 0);
    }

    private void notifyColor(int color, int index) {
        // Color reports use action 0 with param1 5, param2 the note index and param3 the color
        // code.
        listener.onMenuAction(0, 5, index, color);
    }

    // ===== 按钮监听器绑定 =====

    private void bindMenuListeners() {
        // Action codes sent: (0,0) copy, (0,1) highlight, (0,3) search, (0,4) select all, (0,5)
        // color, (0,6) delete, and (1,2) view note. The note and search buttons open dialogs, and
        // the color button opens the picker, before anything is reported.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every handler brackets its work with matching enter and exit instrumentation
                // calls.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                notifyAction(0, 0);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        highlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                notifyAction(0, 1);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        noteTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showNoteTagDialog();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showSearchDialog();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                notifyAction(0, 4);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        viewNoteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The view-note action is reported before the dialog opens, so the listener sees
                // it first.
                notifyAction(1, 2);
                showNoteTagDialog();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                showColorPicker(anchorView);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                notifyAction(0, 6);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    // ===== 搜索功能 =====

    /**
     * 显示搜索网站选择对话框
     */
    private void showSearchDialog() {
        Resources resources = context.getResources();
        // Each array index equals its SEARCH_* constant, so the tapped position is the engine
        // code.
        String[] searchOptions = new String[3];
        searchOptions[SEARCH_DEFAULT] = resources.getString(ResourceUtil.getResourceId(context, "string", "search_web_zhizhen"));
        searchOptions[SEARCH_BAIDU] = resources.getString(ResourceUtil.getResourceId(context, "string", "search_web_baidu"));
        searchOptions[SEARCH_GOOGLE] = resources.getString(ResourceUtil.getResourceId(context, "string", "search_web_google"));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String searchTitle = resources.getString(ResourceUtil.getResourceId(context, "string", "search_web_title"));
        builder.setTitle(searchTitle);
        builder.setItems(searchOptions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positions 0, 1 and 2 map to the same engine value; any other position leaves 0.
                // The choice is kept in searchEngine, which buildSearchUrl reads later.
                searchEngine = 0;
                if (which != 0) {
                    if (which != 1) {
                        if (which == 2) {
                            searchEngine = 2;
                        }
                    } else {
                        searchEngine = 1;
                    }
                } else {
                    searchEngine = 0;
                }
                notifyActionWithValue(0, 3, searchEngine);
            }
        });

        // builder.show creates and displays the dialog, which is then registered with
        // DialogManager.
        AlertDialog alertDialog = builder.show();
        DialogManager.getInstance().register(alertDialog);
    }

    /**
     * 截取前 8 个字符并按 GB2312 编码搜索文本
     */
    private String encodeSearchText(String text) {
        // Only the first 8 characters are kept, so "abcdefghij" becomes "abcdefgh" before being
        // URL-encoded as GB2312 bytes.
        if (text.length() > 8) {
            text = text.substring(0, 8);
        }
        try {
            return URLEncoder.encode(text, "GB2312");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If the charset is unavailable, the truncated text is returned unencoded.
            return text;
        }
    }

    /**
     * 构建搜索 URL
     */
    private String buildSearchUrl(String query) {
        // A null or empty query returns null. An engine value outside 0 to 2 matches no case and
        // returns "".
        if (query != null && query.length() > 0) {
            String encodedQuery = encodeSearchText(query);
            String searchUrl = "";

            // Each case appends the encoded query to that engine's fixed base URL.
            switch (searchEngine) {
                case SEARCH_DEFAULT:
                    searchUrl = "";
                    searchUrl = searchUrl + "http://search-portal.example/kn/search.jhtml?ec=gb2312&sw=";
                    searchUrl = searchUrl + encodedQuery;
                    searchUrl = searchUrl + "&channel=search";
                    break;
                case SEARCH_BAIDU:
                    searchUrl = "";
                    searchUrl = searchUrl + "http://www.baidu.com/s?wd=";
                    searchUrl = searchUrl + encodedQuery;
                    break;
                case SEARCH_GOOGLE:
                    searchUrl = "";
                    searchUrl = searchUrl + "http://www.google.com.hk/search?q=";
                    searchUrl = searchUrl + encodedQuery;
                    break;
            }
            return searchUrl;
        }
        return null;
    }

    /**
     * 执行搜索
     */
    public void search(String query) {
        String url = buildSearchUrl(query);
        // Both null and "" skip the launch; otherwise an ACTION_VIEW intent opens the URL in
        // whatever activity handles it.
        if (url != null && !url.equals("")) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            this.context.startActivity(intent);
        }
    }

    // ===== 图像处理 =====

    /**
     * 添加圆角效果
     */
    private static Bitmap roundCorners(Bitmap bitmap, float radius) {
        // Null input gives null, and an OutOfMemoryError while allocating is logged and also gives
        // null; the magnifier then shows no image.
        if (bitmap == null) {
            return null;
        }

        Bitmap roundedBitmap = null;
        try {
            roundedBitmap = Bitmap.createBitmap(
                    bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.e("NotePopMenu", "get round corner bitmap error: " + e.toString());
            return null;
        }

        Canvas canvas = new Canvas(roundedBitmap);
        Paint paint = new Paint();
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The source is scaled into a fixed 118x64 region at the top left, whatever its own size.
        Rect dst = new Rect(0, 0, 118, 64);
        RectF rectF = new RectF(src);

        paint.setAntiAlias(true);
        // The canvas is cleared to transparent and an opaque rounded rectangle is drawn as a mask.
        // SRC_IN then keeps bitmap pixels only inside that mask, which clips the corners to the
        // given radius.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(-12434878);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        // A final color fill is blended over the whole canvas using the default blend mode.
        canvas.drawColor(541213250);

        return roundedBitmap;
    }

    /**
     * 裁剪放大镜区域
     */
    public Bitmap cropMagnifier(Bitmap bitmap, int centerX, int centerY) {
        // Uses the default centering, with no magnifier size.
        return cropMagnifierAt(bitmap, centerX, centerY, null);
    }

    /**
     * 裁剪放大镜区域
     */
    public Bitmap cropMagnifierAt(Bitmap bitmap, int centerX, int centerY, Point magnifierSize) {
        if (bitmap == null) {
            return null;
        }

        int startX;
        int startY;

        // With a size, the start shifts by half of (113 + size): size (10, 10) gives centerX - 61
        // and centerY - 35. Without one, it shifts by 56 and 30, about half the 113x61 patch.
        if (magnifierSize != null) {
            startX = centerX - (113 + magnifierSize.x) / 2;
            startY = centerY - (61 + magnifierSize.y) / 2;
        } else {
            startX = centerX - 56;
            startY = centerY - 30;
        }

        // Clamping keeps the 113x61 patch inside the bitmap. The bitmap must be at least 113 wide
        // and 61 high, or the offset goes negative and createBitmap rejects it.
        int x = Math.min(Math.max(0, startX), bitmap.getWidth() - 113);
        int y = Math.min(Math.max(0, startY), bitmap.getHeight() - 61);

        Bitmap croppedBitmap = null;
        try {
            // An OutOfMemoryError here leaves the result null.
            croppedBitmap = Bitmap.createBitmap(bitmap, x, y, 113, 61);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return croppedBitmap;
    }

    // ===== 颜色选择器 =====

    /**
     * 显示颜色选择器
     */
    private void showColorPicker(View parent) {
        // The action menu closes first, so only the picker is on screen.
        dismissMenu();

        View view = LayoutInflater.from(context).inflate(
                ResourceUtil.getResourceId(context, "layout", "note_color_epub_dlg"), null);

        yellowButton = view.findViewById(ResourceUtil.getResourceId(context, "id", "mNoteColorDlgToYel"));
        redButton = view.findViewById(ResourceUtil.getResourceId(context, "id", "mNoteColorDlgToRed"));
        blueButton = view.findViewById(ResourceUtil.getResourceId(context, "id", "mNoteColorDlgToBlu"));
        greenButton = view.findViewById(ResourceUtil.getResourceId(context, "id", "mNoteColorDlgToGrn"));
        pinkButton = view.findViewById(ResourceUtil.getResourceId(context, "id", "mNoteColorDlgToPink"));

        LinearLayout layout = view.findViewById(ResourceUtil.getResourceId(context, "id", "note_color_win_back"));
        layout.setBackgroundResource(ResourceUtil.getResourceId(context, "drawable", "epub_lum_back"));

        // One shared listener tells the five buttons apart by view id.
        ColorPickListener listener = new ColorPickListener();
        yellowButton.setOnClickListener(listener);
        redButton.setOnClickListener(listener);
        blueButton.setOnClickListener(listener);
        greenButton.setOnClickListener(listener);
        pinkButton.setOnClickListener(listener);

        colorPopup = new PopupWindow(view, -2, -2);
        colorPopup.setBackgroundDrawable(new ColorDrawable(686869));
        // Focusable, so the picker takes input focus while shown.
        colorPopup.setFocusable(true);

        // Placed at the anchor x and 60 pixels above the anchor y, with no screen clamping.
        int posX = anchorPoint.x;
        int posY = anchorPoint.y - 60;
        colorPopup.showAtLocation(parent, Gravity.NO_GRAVITY, posX, posY);
        DialogManager.getInstance().register(colorPopup);
    }

    /**
     * 颜色选择监听器
     */
    @NBSInstrumented
    class ColorPickListener implements View.OnClickListener {
        public ColorPickListener() {
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Ids are resolved by name on each click. Green maps to 2 and blue to 3, unlike the
            // order the buttons are looked up in.
            int resourceId = v.getId();
            if (ResourceUtil.getResourceId(context, "id", "mNoteColorDlgToYel") == resourceId) {
                selectedColor = 0;
            } else if (ResourceUtil.getResourceId(context, "id", "mNoteColorDlgToRed") == resourceId) {
                selectedColor = 1;
            } else if (ResourceUtil.getResourceId(context, "id", "mNoteColorDlgToGrn") == resourceId) {
                selectedColor = 2;
            } else if (ResourceUtil.getResourceId(context, "id", "mNoteColorDlgToBlu") == resourceId) {
                selectedColor = 3;
            } else if (ResourceUtil.getResourceId(context, "id", "mNoteColorDlgToPink") == resourceId) {
                selectedColor = 4;
            }
            // The color is reported even when no id matched, using the previous selectedColor, and
            // then the picker closes.
            notifyColor(selectedColor, noteIndex);
            if (colorPopup != null && colorPopup.isShowing()) {
                colorPopup.dismiss();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    // ===== 其他 =====

    public int getNoteIndex() {
        return noteIndex;
    }

    public void setNoteIndex(int noteIndex) {
        this.noteIndex = noteIndex;
    }
}
