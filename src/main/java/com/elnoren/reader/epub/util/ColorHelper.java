/*
 * Maps a reader style and a color index to a color selector resource id. Style 3 reads from the
 * night table, and every other style reads from the light table.
 */
package com.elnoren.reader.epub.util;

import com.elnoren.reader.R;

public class ColorHelper {

    public static final String COLOR_INDEX_KEY = "colorIndex";

    private static int[] LIGHT_COLORS = new int[]{R.color.lib_reader_color_selector_light_red,
            R.color.lib_reader_color_selector_green,
            R.color.lib_reader_color_selector_light_blue,
            R.color.lib_reader_color_selector_lib_purple};
    private static int[] NIGHT_COLORS = new int[]{R.color.lib_reader_color_selector_light_red_night,
            R.color.lib_reader_color_selector_green_night,
            R.color.lib_reader_color_selector_light_blue_night,
            R.color.lib_reader_color_selector_lib_purple_night};

    public enum COLOR {
        ZERO, ONE, TWO, THREE
    }

    /**
     * colorIndex must be 0 to 3, because both tables hold four entries in the same order. For
     * example, index 2 picks the third entry of whichever table the style selects. Any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    public static int getColorRes(int style, int colorIndex) {
        //style 为 3 时是夜间模式
        if (style == 3) {
            return NIGHT_COLORS[colorIndex];
        } else {
            return LIGHT_COLORS[colorIndex];
        }
    }
}
