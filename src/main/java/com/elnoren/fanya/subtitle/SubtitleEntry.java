package com.elnoren.fanya.subtitle;

/**
 * Text defaults to an empty string rather than null.
 */
public class SubtitleEntry {
   public String text = "";
   public SubtitleStyle style;
   
   public ForwardOptionAdapter header;
   
   public GroupForwarder start,end;
}
