/*
 * Turns bracketed emoticon codes in chat text, such as "[微笑]" or "[:D]", into drawable spans, and
 * supplies the item list for an emoticon picker panel. A static initializer fills an ordered map
 * from each bracketed code to a SmileItem. It also fills a panel list into which a delete item is
 * inserted at every 28th slot. The getSmiledText overloads and getSmiledTextWithGif scan text with
 * patternSmile, look each match up in the map and place a span over it; getImageSpan picks and
 * caches a scaled bitmap per item and size flag. Items with a raw "_gif" resource can instead be
 * shown as GifSpans that ask their TextView to redraw on each frame, and endIsSmile tests whether
 * text ends with a known code.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.elnoren.core.AppContextHolder;
import com.elnoren.core.ResourceUtil;
import com.elnoren.mobile.chat.widget.gif.GifDatas;
import com.elnoren.mobile.chat.widget.gif.GifDrawable;
import com.elnoren.mobile.chat.widget.gif.GifSpan;
import com.gartetor.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@NBSInstrumented
public class SmileUtils {
    /**
     * Keyed by the full bracketed code, e.g. "[:D]", so a regex match can be looked up directly;
     * insertion order follows initSmileCache. Only entries added with isInMap true land here, so
     * the panel's "[del]" items are never turned into images.
     */
    private static final LinkedHashMap<String, SmileItem> mapAllSmile = new LinkedHashMap<>();
    /**
     * Panel order of items: every entry added with isInPanel true, plus a "[del]" item in each
     * 28th slot (indices 27, 55, ...) and one closing the last, partly filled page. The ee_ codes
     * are map-only and don't appear here.
     */
    public static final List<SmileItem> listPanelSmile = new ArrayList<>();
    /**
     * Matches an opening bracket, one to four characters that aren't a closing bracket, and a
     * closing bracket, e.g. "[doge]" or "[嘘...]". A code whose inner part is longer than four
     * characters would never be matched, so new map entries must stay within that limit. Matches
     * that aren't map keys, such as "[abc]", are skipped by the callers.
     */
    public static final Pattern patternSmile = Pattern.compile("\\[[^\\]]{1,4}\\]");
    /**
     * The getSmiledText overloads and getSmiledTextWithGif put their spans on the new Spannable
     * this factory builds from the given text, not on the text passed in.
     */
    private static final Spannable.Factory spannableFactory = Spannable.Factory
            .getInstance();

    static {
        // Runs when the class is first used; initSmileCache reads resources through
        // AppContextHolder, so that holder must already have a context by then.
        initSmileCache();
    }

    private static void addPattern(Map<String, Integer> map, String smile, int resource) {
        map.put(smile, resource);
    }

    /**
     * replace existing spannable with smiles
     */
    public static void addSmiles(Context context, Spannable spannable, int sizeFlag) {
        // The loop below only adds and removes spans and never edits characters, so the matcher's
        // offsets stay valid while spans change.
        Matcher matcher = patternSmile.matcher(spannable);
        SmileItem smileItem = null;
        int start;
        int end;
        ImageSpan imageSpan;
        ImageSpan[] imageSpans;
        boolean allRemove = true;
        while (matcher.find()) {
            // Reset for each match so that one blocked code doesn't stop later codes from getting
            // a span.
            allRemove = true;
            // Exact lookup on the whole match, brackets included; a bracketed word with no entry
            // gets no span.
            smileItem = mapAllSmile.get(matcher.group());
            if (smileItem != null) {
                start = matcher.start();
                end = matcher.end();
                // ImageSpans returned for this range, e.g. from an earlier pass over the same
                // spannable. Those lying wholly inside the match are removed so the new span isn't
                // stacked on an old one; the first one reaching outside the match ends the check,
                // and no new span is set for this code.
                imageSpans = spannable.getSpans(start, end, ImageSpan.class);
                for (int i = 0; i < imageSpans.length; i++) {
                    imageSpan = imageSpans[i];
                    int spanStart = spannable.getSpanStart(imageSpan);
                    int spanEnd = spannable.getSpanEnd(imageSpan);
                    if (spanStart >= start && spanEnd <= end) {
                        spannable.removeSpan(imageSpan);
                    } else {
                        allRemove = false;
                        break;
                    }
                }
                if (allRemove) {
                    // EXCLUSIVE_EXCLUSIVE keeps text typed directly before or after the code out
                    // of the span.
                    spannable.setSpan(getImageSpan(context, smileItem, sizeFlag),
                            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Returns a SmileSpan for one code. Flags 2 and 1 build a square bitmap (14 dp or 25 dp per
     * side) once per SmileItem and reuse it afterwards; any other flag passes only the resource id
     * to SmileSpan.
     */
    private static SmileSpan getImageSpan(Context context, SmileItem smileItem, int size) {
        if (size == 2) {
            // The scaled bitmap is cached on the shared SmileItem and reused by every later span
            // of that item at this size. It is therefore sized with the density of the first
            // context passed in. The full-size decode is recycled because only the scaled copy is
            // kept, unless scaling returned the decode itself.
            if (smileItem.smallBitmap == null) {
                Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), smileItem.resId);
                int dp = DensityUtils.dp2px(context, 14);
                // Scaled to a square whatever the drawable's aspect ratio; filter false means no
                // bilinear filtering.
                Bitmap tempBitmap = Bitmap.createScaledBitmap(bitmap, dp, dp, false);
                if (tempBitmap != bitmap) {
                    bitmap.recycle();
                }
                smileItem.smallBitmap = tempBitmap;
            }
            return new SmileSpan(context, smileItem.smallBitmap);
        }

        if (size == 1) {
            // Same scheme as flag 2 but at 25 dp and cached in largeBitmap, so one item can hold
            // both sizes at once; 25 dp is also the size SmileItem.getGifDatas uses for animated
            // frames.
            if (smileItem.largeBitmap == null) {
                Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(context.getResources(), smileItem.resId);
                int dp = DensityUtils.dp2px(context, 25);
                Bitmap tempBitmap = Bitmap.createScaledBitmap(bitmap, dp, dp, false);
                if (tempBitmap != bitmap) {
                    bitmap.recycle();
                }
                smileItem.largeBitmap = tempBitmap;
            }
            return new SmileSpan(context, smileItem.largeBitmap);
        }

        // Nothing is cached in this case; each call creates a span from resId alone.
        return new SmileSpan(context, smileItem.resId);
    }

    /**
     * Works like getSmiledText with flag 1, but checks all DynamicDrawableSpans and, for items
     * whose gifResId is above zero, places an animated GifSpan instead of a still bitmap. view
     * receives the redraw requests for animated frames, while context is used only for still
     * spans.
     */
    public static Spannable getSmiledTextWithGif(final Context context, CharSequence text, final TextView view) {
        final Spannable spannable = spannableFactory.newSpannable(text);
        SmileItem smileItem = null;
        int start;
        int end;
        DynamicDrawableSpan dynamicDrawableSpan;
        DynamicDrawableSpan[] DynamicDrawableSpans;
        boolean allRemove = true;
        Matcher matcher = patternSmile.matcher(spannable);
        while (matcher.find()) {
            allRemove = true;
            smileItem = mapAllSmile.get(matcher.group());
            if (smileItem != null) {
                start = matcher.start();
                end = matcher.end();
                // DynamicDrawableSpan covers ImageSpan, GifSpan and SmileSpan alike, so spans that
                // text already carries from an earlier call are replaced whether animated or
                // still.
                DynamicDrawableSpans = spannable.getSpans(start, end, DynamicDrawableSpan.class);
                for (int i = 0; i < DynamicDrawableSpans.length; i++) {
                    dynamicDrawableSpan = DynamicDrawableSpans[i];
                    int spanStart = spannable.getSpanStart(dynamicDrawableSpan);
                    int spanEnd = spannable.getSpanEnd(dynamicDrawableSpan);
                    if (spanStart >= start && spanEnd <= end) {
                        spannable.removeSpan(dynamicDrawableSpan);
                    } else {
                        allRemove = false;
                        break;
                    }
                }
                if (allRemove) {
                    // gifResId comes from the lookup of a raw "<drawable name>_gif" resource in
                    // addToSmileMap; only a value above zero is treated as an animation, and
                    // getGifDatas opens it as a raw resource.
                    if (smileItem.gifResId > 0) {
                        // Each match gets its own GifDrawable, but all of them share the item's
                        // lazily built GifDatas, so the raw resource is opened once per item.
                        GifDrawable gifDrawable = new GifDrawable(smileItem.getGifDatas());
                        dynamicDrawableSpan = new GifSpan(gifDrawable, new GifDrawable.OnFrameUpdateListener() {
                            @Override
                            public void onFrameUpdate() {
                                // Called for each frame; a redraw is posted only while the view's
                                // activity isn't destroyed and ChatUiState.isActive is false for
                                // that context. postInvalidate is the form of invalidate that may
                                // be called off the main thread.
                                if (!ActivityUtils.isActivityDestroyed(view.getContext())) {
                                    boolean isChatFront = ChatUiState.isActive(view.getContext());
                                    if (!isChatFront) {
                                        view.postInvalidate();
                                    }
                                }
                            }
                        });
                    } else {
                        // Still fallback at flag 1, i.e. the cached 25 dp bitmap.
                        dynamicDrawableSpan = getImageSpan(context, smileItem, 1);
                    }
                    spannable.setSpan(dynamicDrawableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannable;
    }

    /**
     * Defaults to flag 1, the 25 dp bitmaps.
     */
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return getSmiledText(context, text, false);
    }

    /**
     * isLargeSize true selects flag 2, which getImageSpan scales to 14 dp, smaller than the 25 dp
     * of flag 1.
     */
    public static Spannable getSmiledText(Context context, CharSequence text, boolean isLargeSize) {
        int sizeFlag = isLargeSize ? 2 : 1; //0为原来尺寸，1是25，2是14
        Spannable spannable = spannableFactory.newSpannable(text);
        addSmiles(context, spannable, sizeFlag);
        return spannable;
    }

    /**
     * Passes sizeFlag straight through; values other than 1 and 2 give spans built from the
     * resource id without caching.
     */
    public static Spannable getSmiledText(Context context, CharSequence text, int sizeFlag) {
        Spannable spannable = spannableFactory.newSpannable(text);
        addSmiles(context, spannable, sizeFlag);
        return spannable;
    }

    /**
     * Builds a span for a single item without regex matching: the whole of smileItem.text,
     * brackets included, is covered by a plain ImageSpan from resId, with no scaling and no bitmap
     * cache.
     */
    public static Spannable getSmiledText(Context context, SmileItem smileItem) {
        Spannable spannable = spannableFactory.newSpannable(smileItem.text);
        ImageSpan imageSpan = new ImageSpan(context, smileItem.resId);
        int end = smileItem.text.length();
        spannable.setSpan(imageSpan, 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Checks whether cs ends with any bracketed code in mapAllSmile, or with any public field of
     * this class whose name starts with "ee_".
     * Such fields are read with a null receiver and cast to String, so each must be a static
     * String.
     */
    public static boolean endIsSmile(CharSequence cs) {
        Field[] fields = SmileUtils.class.getFields();//获得类的所有访问为public的属性(包含父类),这里是获得类的所有public声明的属性
        try {
            for (Field f : fields) {
                if (f.getName().startsWith("ee_")) {
                    String value = (String) f.get(null);
                    if (cs.toString().endsWith(value)) {
                        return true;
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // Failure is only printed; control falls through to the map check below.
            e.printStackTrace();
        }
        // Linear scan over every key; e.g. "ok[微笑]" ends with "[微笑]" and returns true, while text
        // ending in "[del]" doesn't, since that code is never put in the map. A code followed by a
        // trailing space also gives false.
        for (String key : mapAllSmile.keySet()) {
            if (cs.toString().endsWith(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills mapAllSmile and listPanelSmile; the emptiness check means a second call adds nothing.
     * Map insertion order and panel order both follow the order of the calls below.
     */
    private static void initSmileCache() {
        if (!mapAllSmile.isEmpty()) {
            return;
        }

        // These codes go into the map only (isInPanel false), so they become images in text but
        // aren't offered in the panel list.
        addToSmileMap("):", R.drawable.ee_1, true, false);
        addToSmileMap(":D", R.drawable.ee_2, true, false);
        addToSmileMap(";)", R.drawable.ee_3, true, false);
        addToSmileMap(":-o", R.drawable.ee_4, true, false);
        addToSmileMap(":p", R.drawable.ee_5, true, false);
        addToSmileMap("(H)", R.drawable.ee_6, true, false);
        addToSmileMap(":@", R.drawable.ee_7, true, false);
        addToSmileMap(":s", R.drawable.ee_8, true, false);
        addToSmileMap(":$", R.drawable.ee_9, true, false);
        addToSmileMap(":(", R.drawable.ee_10, true, false);
        addToSmileMap(":'(", R.drawable.ee_11, true, false);
        addToSmileMap(":|", R.drawable.ee_12, true, false);
        addToSmileMap("(a)", R.drawable.ee_13, true, false);
        addToSmileMap("8o|", R.drawable.ee_14, true, false);
        addToSmileMap("8-|", R.drawable.ee_15, true, false);
        addToSmileMap("+o(", R.drawable.ee_16, true, false);
        addToSmileMap("<o)", R.drawable.ee_17, true, false);
        addToSmileMap("|-)", R.drawable.ee_18, true, false);
        addToSmileMap("*-)", R.drawable.ee_19, true, false);
        addToSmileMap(":-#", R.drawable.ee_20, true, false);
        addToSmileMap(":-*", R.drawable.ee_21, true, false);
        addToSmileMap("^o)", R.drawable.ee_22, true, false);
        addToSmileMap("8-)", R.drawable.ee_23, true, false);
        addToSmileMap("(|)", R.drawable.ee_24, true, false);
        addToSmileMap("(u)", R.drawable.ee_25, true, false);
        addToSmileMap("(S)", R.drawable.ee_26, true, false);
        addToSmileMap("(*)", R.drawable.ee_27, true, false);
        addToSmileMap("(#)", R.drawable.ee_28, true, false);
        addToSmileMap("(R)", R.drawable.ee_29, true, false);
        addToSmileMap("({)", R.drawable.ee_30, true, false);
        addToSmileMap("(})", R.drawable.ee_31, true, false);
        addToSmileMap("(k)", R.drawable.ee_32, true, false);
        addToSmileMap("(F)", R.drawable.ee_33, true, false);
        addToSmileMap("(W)", R.drawable.ee_34, true, false);
        addToSmileMap("(D)", R.drawable.ee_35, true, false);

        // From here every entry goes into both the map and the panel. Panel positions follow the
        // call order, not the resource numbers; e.g. expression_093 comes directly after
        // expression_055.
        addToSmileMap("微笑", R.drawable.expression_001, true, true);
        addToSmileMap("撇嘴", R.drawable.expression_002, true, true);
        addToSmileMap("色", R.drawable.expression_003, true, true);
        addToSmileMap("发呆", R.drawable.expression_004, true, true);
        addToSmileMap("得意", R.drawable.expression_005, true, true);
        addToSmileMap("流泪", R.drawable.expression_006, true, true);
        addToSmileMap("害羞", R.drawable.expression_007, true, true);
        addToSmileMap("闭嘴", R.drawable.expression_008, true, true);
        addToSmileMap("睡觉", R.drawable.expression_009, true, true);
        addToSmileMap("大哭", R.drawable.expression_010, true, true);
        addToSmileMap("尴尬", R.drawable.expression_011, true, true);
        addToSmileMap("发怒", R.drawable.expression_012, true, true);
        addToSmileMap("调皮", R.drawable.expression_013, true, true);
        addToSmileMap("呲牙", R.drawable.expression_014, true, true);
        addToSmileMap("惊讶", R.drawable.expression_015, true, true);
        addToSmileMap("难过", R.drawable.expression_016, true, true);
        addToSmileMap("酷", R.drawable.expression_017, true, true);
        addToSmileMap("冷汗", R.drawable.expression_018, true, true);
        addToSmileMap("抓狂", R.drawable.expression_019, true, true);
        addToSmileMap("吐", R.drawable.expression_020, true, true);
        addToSmileMap("偷笑", R.drawable.expression_021, true, true);
        addToSmileMap("可爱", R.drawable.expression_022, true, true);
        addToSmileMap("白眼", R.drawable.expression_023, true, true);
        addToSmileMap("傲慢", R.drawable.expression_024, true, true);
        addToSmileMap("饥饿", R.drawable.expression_025, true, true);
        addToSmileMap("困", R.drawable.expression_026, true, true);
        addToSmileMap("惊恐", R.drawable.expression_027, true, true);
        addToSmileMap("流汗", R.drawable.expression_028, true, true);
        addToSmileMap("憨笑", R.drawable.expression_029, true, true);
        addToSmileMap("大兵", R.drawable.expression_030, true, true);
        addToSmileMap("奋斗", R.drawable.expression_031, true, true);
        addToSmileMap("咒骂", R.drawable.expression_032, true, true);
        addToSmileMap("疑问", R.drawable.expression_033, true, true);
        addToSmileMap("嘘...", R.drawable.expression_034, true, true);
        addToSmileMap("晕", R.drawable.expression_035, true, true);
        addToSmileMap("折磨", R.drawable.expression_036, true, true);
        addToSmileMap("衰", R.drawable.expression_037, true, true);
        addToSmileMap("骷髅", R.drawable.expression_038, true, true);
        addToSmileMap("敲打", R.drawable.expression_039, true, true);
        addToSmileMap("再见", R.drawable.expression_040, true, true);
        addToSmileMap("擦汗", R.drawable.expression_041, true, true);
        addToSmileMap("抠鼻", R.drawable.expression_042, true, true);
        addToSmileMap("鼓掌", R.drawable.expression_043, true, true);
        addToSmileMap("糗大了", R.drawable.expression_044, true, true);
        addToSmileMap("坏笑", R.drawable.expression_045, true, true);
        addToSmileMap("左哼哼", R.drawable.expression_046, true, true);
        addToSmileMap("右哼哼", R.drawable.expression_047, true, true);
        addToSmileMap("哈欠", R.drawable.expression_048, true, true);
        addToSmileMap("鄙视", R.drawable.expression_049, true, true);
        addToSmileMap("委屈", R.drawable.expression_050, true, true);
        addToSmileMap("快哭了", R.drawable.expression_051, true, true);
        addToSmileMap("阴险", R.drawable.expression_052, true, true);
        addToSmileMap("亲亲", R.drawable.expression_053, true, true);
        addToSmileMap("吓", R.drawable.expression_054, true, true);
        addToSmileMap("可怜", R.drawable.expression_055, true, true);
        addToSmileMap("奸笑", R.drawable.expression_093, true, true);
        addToSmileMap("笑哭", R.drawable.expression_099, true, true);
        addToSmileMap("皱眉", R.drawable.expression_095, true, true);
        addToSmileMap("doge", R.drawable.expression_110, true, true);
        addToSmileMap("泪奔", R.drawable.expression_111, true, true);
        addToSmileMap("无奈", R.drawable.expression_112, true, true);
        addToSmileMap("托腮", R.drawable.expression_113, true, true);
        addToSmileMap("惊喜", R.drawable.expression_114, true, true);
        addToSmileMap("骚扰", R.drawable.expression_115, true, true);
        addToSmileMap("我最美", R.drawable.expression_116, true, true);
        addToSmileMap("卖萌", R.drawable.expression_117, true, true);
        addToSmileMap("喷血", R.drawable.expression_118, true, true);
        addToSmileMap("红包", R.drawable.expression_119, true, true);

        addToSmileMap("嘿哈", R.drawable.expression_091, true, true);
        addToSmileMap("捂脸", R.drawable.expression_092, true, true);
        addToSmileMap("机智", R.drawable.expression_094, true, true);
        addToSmileMap("耶", R.drawable.expression_096, true, true);

        addToSmileMap("菜刀", R.drawable.expression_056, true, true);
        addToSmileMap("西瓜", R.drawable.expression_057, true, true);
        addToSmileMap("啤酒", R.drawable.expression_058, true, true);
        addToSmileMap("篮球", R.drawable.expression_059, true, true);
        addToSmileMap("乒乓", R.drawable.expression_060, true, true);
        addToSmileMap("咖啡", R.drawable.expression_061, true, true);
        addToSmileMap("饭", R.drawable.expression_062, true, true);
        addToSmileMap("猪头", R.drawable.expression_063, true, true);
        addToSmileMap("玫瑰", R.drawable.expression_064, true, true);
        addToSmileMap("凋谢", R.drawable.expression_065, true, true);
        addToSmileMap("示爱", R.drawable.expression_066, true, true);
        addToSmileMap("爱心", R.drawable.expression_067, true, true);
        addToSmileMap("心碎", R.drawable.expression_068, true, true);
        addToSmileMap("蛋糕", R.drawable.expression_069, true, true);
        addToSmileMap("闪电", R.drawable.expression_070, true, true);
        addToSmileMap("炸弹", R.drawable.expression_071, true, true);
        addToSmileMap("刀", R.drawable.expression_072, true, true);
        addToSmileMap("足球", R.drawable.expression_073, true, true);
        addToSmileMap("瓢虫", R.drawable.expression_074, true, true);
        addToSmileMap("便便", R.drawable.expression_075, true, true);
        addToSmileMap("月亮", R.drawable.expression_076, true, true);
        addToSmileMap("太阳", R.drawable.expression_077, true, true);
        addToSmileMap("礼物", R.drawable.expression_078, true, true);
        addToSmileMap("拥抱", R.drawable.expression_079, true, true);
        addToSmileMap("强", R.drawable.expression_080, true, true);
        addToSmileMap("弱", R.drawable.expression_081, true, true);
        addToSmileMap("握手", R.drawable.expression_082, true, true);
        addToSmileMap("胜利", R.drawable.expression_083, true, true);
        addToSmileMap("抱拳", R.drawable.expression_084, true, true);
        addToSmileMap("勾引", R.drawable.expression_085, true, true);
        addToSmileMap("拳头", R.drawable.expression_086, true, true);
        addToSmileMap("差劲", R.drawable.expression_087, true, true);
        addToSmileMap("爱你", R.drawable.expression_088, true, true);
        addToSmileMap("NO", R.drawable.expression_089, true, true);
        addToSmileMap("OK", R.drawable.expression_090, true, true);

        addToSmileMap("开心", R.drawable.expression_097, true, true);
        addToSmileMap("生病", R.drawable.expression_098, true, true);
        addToSmileMap("吐舌头", R.drawable.expression_100, true, true);
        addToSmileMap("无辜", R.drawable.expression_101, true, true);
        addToSmileMap("惊吓", R.drawable.expression_102, true, true);
        addToSmileMap("伤心", R.drawable.expression_103, true, true);
        addToSmileMap("斜眼", R.drawable.expression_104, true, true);
        addToSmileMap("开心鬼", R.drawable.expression_105, true, true);
        addToSmileMap("祈祷", R.drawable.expression_106, true, true);
        addToSmileMap("力量", R.drawable.expression_107, true, true);
        addToSmileMap("喝彩", R.drawable.expression_108, true, true);
        addToSmileMap("钱", R.drawable.expression_109, true, true);

        // Closes a partly filled last page with a delete item. Example: at a final size of 28, 28
        // % 28 is 0 because addToSmileMap already appended that page's "del", so none is added
        // here; at size 30 one more is appended.
        if (listPanelSmile.size() % 28 != 0) {
            addToSmileMap("del", R.drawable.delete_expression, false, true);
        }
    }

    /**
     * Derives the animated resource by name: the drawable's entry name plus "_gif", e.g.
     * expression_001 looks for a raw resource expression_001_gif.
     */
    private static void addToSmileMap(String string, int resId, boolean isInMap, boolean isInPanel) {
        Context context = AppContextHolder.getContext();
        String resName = context.getResources().getResourceEntryName(resId);
        int gifResId = ResourceUtil.getRawResId(AppContextHolder.getContext(), resName + "_gif");
        addToSmileMap(string, resId, gifResId, isInMap, isInPanel);
    }

    /**
     * Builds the item and registers it. When a panel add brings the list to 27, 55, ... entries
     * (size + 1 a multiple of 28), this recurses once to append "del", which lands in the page's
     * last slot. The size is then a multiple of 28, so the recursive call doesn't trigger again.
     */
    private static void addToSmileMap(String string, int resId, int gifResId, boolean isInMap, boolean isInPanel) {
        SmileItem smileItem = new SmileItem();
        // Keys and display text carry the brackets, e.g. "微笑" becomes "[微笑]", the form
        // patternSmile matches.
        String finalString = "[" + string + "]";
        smileItem.text = finalString;
        // Pattern.quote makes brackets and characters such as ( ) * | $ in codes like "[(|)]"
        // match literally.
        smileItem.pattern = Pattern.compile(Pattern.quote(finalString));
        smileItem.resId = resId;
        smileItem.gifResId = gifResId;
        // isInMap false, used for "del", keeps the code out of text conversion and out of
        // endIsSmile.
        if (isInMap) {
            mapAllSmile.put(finalString, smileItem);
        }
        if (isInPanel) {
            listPanelSmile.add(smileItem);
            if ((listPanelSmile.size() + 1) % 28 == 0) {
                addToSmileMap("del", R.drawable.delete_expression, false, true);
            }
        }
    }

    /**
     * One emoticon: its bracketed text, still drawable, optional raw GIF id, and per-size bitmap
     * caches filled by getImageSpan. Map and panel list hold the same instances, so cached bitmaps
     * and GifDatas are reused by every span built from an item.
     */
    public static class SmileItem {
        public int resId;
        public int gifResId;
        public Pattern pattern;
        public String text;
        public Bitmap smallBitmap;
        public Bitmap largeBitmap;

        private GifDatas gifDatas;

        /**
         * Builds the GIF data at most once, from the raw resource gifResId sized to 25 dp with the
         * application context. gifResId must name a raw resource; the only caller here,
         * getSmiledTextWithGif, calls this only when gifResId is above zero.
         */
        public GifDatas getGifDatas() {
            if (gifDatas == null) {
                int dp = DensityUtils.dp2px(AppContextHolder.getContext(), 25);
                gifDatas = new GifDatas(AppContextHolder.getContext().getResources().openRawResource(gifResId), dp);
            }
            return gifDatas;
        }
    }
}
