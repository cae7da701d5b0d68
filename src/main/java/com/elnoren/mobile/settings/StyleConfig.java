/*
 * Maps the app's colour-style indexes to colour resources and holds a global current style that
 * callers read to pick the theme colour.
 */
package com.elnoren.mobile.settings;

import com.elnoren.mobile.R;
import com.gartetor.util.LogUtil;

/**
 * 类名：StyleConfig 风格配置类，定义了色调
 *
 */
public class StyleConfig {

    /**
     * Set by callers, and 0 (blue) until assigned. Values outside 0 to 6 make getCurrentColor fall
     * back to defaultStyle.
     */
    public static int currentStyle;


    public static int defaultStyle = 6;


    public static final int STYLE_INDEX_0 = 0;//蓝色调
    public static final int STYLE_INDEX_1 = 1;//绿色调
    public static final int STYLE_INDEX_2 = 2;//黄色调
    public static final int STYLE_INDEX_3 = 3;//红色调
    public static final int STYLE_INDEX_4 = 4;//紫色调
    public static final int STYLE_INDEX_5 = 5;//粉色调
    public static final int STYLE_INDEX_6 = 6;//灰色调

    /**
     * Parallel to styleColors: index n in both arrays is style n, so adding a style means adding
     * an entry to both arrays at the same position.
     */
    private static final int[] styleIndexes = new int[]{STYLE_INDEX_0,
            STYLE_INDEX_1, STYLE_INDEX_2, STYLE_INDEX_3, STYLE_INDEX_4, STYLE_INDEX_5, STYLE_INDEX_6};
    private static final int[] styleColors = new int[]{R.color.blue_style, R.color.green_style, R.color.yellow_style
            , R.color.red_style, R.color.purple_style, R.color.pink_style, R.color.gray_style};

    private static final String tag = StyleConfig.class.getSimpleName();


    /**
     * 获取当前的色调
     */
    public static int getCurrentColor() {
        if (currentStyle < styleColors.length && currentStyle >= 0) {
            return styleColors[currentStyle];
        } else {
            LogUtil.log(tag, "MY_STYLE out of index! current style is:" + currentStyle);
            return styleColors[defaultStyle];
        }
    }

    /**
     * 获取风格配置个数
     */
    public static int getStyleCount() {
        return styleIndexes.length;
    }

    /**
     * 根据风格标识获取色调
     */
    public static int getColor(int style) {
        // Unlike getCurrentColor, this has no range check, so a style outside 0 to 6 throws
        // ArrayIndexOutOfBoundsException.
        return styleColors[style];
    }

}
