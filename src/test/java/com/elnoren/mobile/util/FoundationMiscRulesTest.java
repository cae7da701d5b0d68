/*
 * Checks small shared helpers: search highlighting, null-safe collection checks and the lower-case
 * MD5 hash. It also covers book type and title by extension, typed preference storage and
 * certificate parameter parsing. The last check is image compression to fixed heights. Each test
 * calls a static helper or a plain object with literal input and asserts the exact output. Only
 * the image test writes a file, a temporary JPEG.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.elnoren.document.Book;
import com.elnoren.util.CertParamParser;
import com.elnoren.util.StringHasher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Rules of the foundation helpers that list screens, bookshelf and signed requests rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundationMiscRulesTest {

    @Test
    public void highlightMarksEveryOccurrenceIgnoringCase() {
        // "Math" starts at 0 and "MATH" at 9 in the text. The query is lower case, so both matches
        // show that case is ignored.
        SpannableStringBuilder text = HighlightUtil.highlight("Math and MATH notes", "math");
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(9, text.getSpanStart(spans[1]));
        // The second span ends at 13, so it covers exactly the four letters 9 to 12.
        assertEquals(13, text.getSpanEnd(spans[1]));
    }

    @Test
    public void textOutsideASearchScreenIsShownPlain() {
        Context context = RuntimeEnvironment.getApplication();
        TextView view = new TextView(context);
        // Text shown outside a search screen gets no highlight spans.
        HighlightUtil.setText(view, "plain title");
        assertEquals("plain title", view.getText().toString());
        CharSequence shown = view.getText();
        // Either a plain string or a Spanned without colour spans passes, so the check does not
        // depend on which type setText stores.
        assertTrue(!(shown instanceof Spanned)
                || ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class).length == 0);
    }

    @Test
    public void collectionsAreEmptyWhenNullOrWithoutItems() {
        // A null collection counts as empty, as does one with no items.
        assertTrue(CollectionUtils.isEmpty(null));
        assertTrue(CollectionUtils.isEmpty(new ArrayList<String>()));
        assertFalse(CollectionUtils.isEmpty(Arrays.asList("a")));
        assertTrue(CollectionUtils.isNotEmpty(Arrays.asList("a")));
    }

    @Test
    public void hashIsLowerCaseHexMd5() {
        // This is the standard MD5 digest of "abc" in lower-case hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringHasher.hash("abc"));
    }

    @Test
    public void bookTypeFollowsTheExtension() {
        // ".EPUB" in capitals still gives type 5, so the extension match ignores case. ".pdz"
        // gives 0 and an unknown extension gives -1.
        assertEquals(5, Book.getBookType(".EPUB"));
        assertEquals(0, Book.getBookType(".pdz"));
        assertEquals(-1, Book.getBookType(".xyz"));
        Book book = new Book();
        book.title = "Algebra.pdf";
        assertEquals("Algebra", book.getTitleWithoutExt());
        // A title whose dot is followed by "2 notes" comes back unchanged, so a dot on its own is
        // not taken as an extension.
        book.title = "v1.2 notes";
        assertEquals("v1.2 notes", book.getTitleWithoutExt());
    }

    @Test
    public void preferencesKeepTypesAndFallBackToDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // A key never stored returns the given default.
        assertEquals("none", PreferenceUtils.get(context, "missing_key", "none"));
        PreferenceUtils.put(context, "flag", true);
        PreferenceUtils.put(context, "time", 42L);
        // Booleans and longs come back as the type they were stored with, using the default's type
        // as the guide.
        assertTrue(PreferenceUtils.<Boolean>get(context, "flag", false));
        assertEquals(42L, (long) PreferenceUtils.get(context, "time", 0L));
        // PreferenceUtil.putInt and PreferenceUtils.getInt must share the same store for the 3 to
        // be read back.
        PreferenceUtil.putInt(context, "count", 3);
        assertEquals(3, PreferenceUtils.getInt(context, "count", 0));
        PreferenceUtils.remove(context, "count");
        assertFalse(PreferenceUtils.contains(context, "count"));
    }

    @Test
    public void certParamsAreReadIgnoringKeyCase() {
        CertParamParser parser = new CertParamParser();
        // Pairs are split on both ";" and "&". Keys are then looked up in any case: "VER" answers
        // "ver" and "un" answers "UN".
        parser.parse("VER=2;un=reader&type=1");
        assertEquals("2", parser.getValue("ver"));
        assertEquals("reader", parser.getValue("UN"));
        assertEquals("1", parser.getValue("type"));
        // A key not in the string gives null.
        assertEquals(null, parser.getValue("unit"));
    }

    /**
     * Native graphics mode makes the bitmap really encode and decode, so the sizes read back are
     * the file's actual dimensions.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageAskedForAtAnotherSizeAfterItsUploadCopyGetsThatSize() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        photo.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The source is 1600 by 1200, and index 1 of getImageSize is the height, 1200 for the
            // original.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The upload copy is scaled to a height of 720. The following call at 360 must not be
        // answered with that earlier copy.
        assertEquals(720, ImageCompressUtil.getImageSize(ImageCompressUtil.compress(photo.getPath()))[1]);
        assertEquals(360, ImageCompressUtil.getImageSize(ImageCompressUtil.compressImageToSize(photo.getPath(), 360, 60))[1]);
        // prepareOriginal keeps the full 1200 height.
        assertEquals(1200, ImageCompressUtil.getImageSize(ImageCompressUtil.prepareOriginal(photo.getPath()))[1]);
    }
}
