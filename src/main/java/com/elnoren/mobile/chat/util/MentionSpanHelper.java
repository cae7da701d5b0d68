/*
 * Turns mention data into clickable, coloured spans inside message text. buildMentionSpannable
 * decodes a JSON list of AtToInfo, copies the text into a SpannableStringBuilder and passes both
 * to highlightMentions, which edits the builder in place. Each span posts an AtClickEvent on the
 * default EventBus when tapped.
 */
package com.elnoren.mobile.chat.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.elnoren.mobile.chat.event.AtClickEvent;
import com.elnoren.mobile.group.AtToInfo;
import com.gartetor.common.GsonProvider;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class MentionSpanHelper {

    // drops mentions with duplicate names, then for each display name highlights
    // its first occurrence; the first display name is replaced by "@name："
    public static void highlightMentions(SpannableStringBuilder ssb, List<AtToInfo> allMentions, final int color) {
        // Keeps the first mention for each name by comparing against every kept one, so the cost
        // grows quadratically with the number of mentions; getName must not return null.
        List<AtToInfo> mentions = new ArrayList<>();
        for (AtToInfo mention : allMentions) {
            boolean isExist = false;
            for (AtToInfo at : mentions) {
                if (mention.getName().equals(at.getName())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                mentions.add(mention);
            }
        }
        for (AtToInfo mention : mentions) {
            String[] displayNames = mention.getDisplayNames();
            // Index 0 of the display names is skipped. Index 1 is rewritten to @name：, and later
            // indexes keep their text and only gain the span.
            for (int i = 1; i < displayNames.length; i++) {
                String displayName = displayNames[i];
                int j = 0;
                // When indexOf finds nothing, j moves on one character and searches again until it
                // reaches the end, so an absent name leaves the text unchanged. A hit is handled
                // once and the loop breaks.
                while (j < ssb.length()) {
                    int pos = ssb.toString().indexOf(displayName, j);
                    if (pos >= 0) {
                        int startPos = pos;
                        int endPos = startPos + displayName.length();

                        String newName;
                        if (i == 1) {
                            newName = "@" + mention.getName() + "：";
                        } else {
                            newName = displayName;
                        }
                        ssb.replace(startPos, endPos, newName);

                        // Replacement can change the text length, so the span end comes from
                        // newName rather than from endPos.
                        ssb.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                EventBus.getDefault().post(new AtClickEvent());
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // A colour of 0 means none was given, and a fixed fallback colour
                                // is used.
                                if (color == 0) {
                                    ds.setColor(-16750900);
                                } else {
                                    ds.setColor(color);
                                }
                            }
                        }, startPos, startPos + newName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        break;
                    } else {
                        j  ++;
                    }

                }
            }
        }
    }

    public static Spannable buildMentionSpannable(Spannable content, String atText, int color) {
        // The TypeToken keeps the generic element type, so Gson builds AtToInfo objects.
        Type type = new TypeToken<ArrayList<AtToInfo>>() {

        }.getType();
        // atText must decode to a list, because the result is passed on and iterated directly.
        ArrayList<AtToInfo> mentions = GsonProvider.getGson().fromJson(atText, type);
        // The input Spannable is copied, so the caller's text is left unmodified.
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        highlightMentions(ssb, mentions, color);
        return ssb;
    }
}
