package com.elnoren.fanya.subtitle;

/**
 * The style a subtitle entry is shown in (SubtitleEntry.style); nothing reads its attributes.
 */
public class SubtitleStyle {
}
