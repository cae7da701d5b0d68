package com.selnevio.util;

import android.content.Context;

/**
 * The rounded-corner transformation under the name the note rows use; see
 * {@link RoundCornerTransform}.
 */
public class RoundedCornersTransformation extends RoundCornerTransform {

    public RoundedCornersTransformation(Context context, int radiusDp) {
        super(context, radiusDp);
    }
}
