/*
 * Mutable holder for a subtitle's text, empty by default, its style, a header, and start and end.
 */
package com.elnoren.fanya.subtitle;

import com.elnoren.mobile.forward.ForwardOptionAdapter;
import com.elnoren.mobile.forward.GroupForwarder;

public class SubtitleEntry {
   public String text = "";
   public SubtitleStyle style;
   
   public ForwardOptionAdapter header;
   
   public GroupForwarder start,end;
}
