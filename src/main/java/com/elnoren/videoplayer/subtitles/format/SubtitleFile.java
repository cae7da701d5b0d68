/*
 * Holds one parsed subtitle document: metadata strings, parse status and error count, styles and
 * regions keyed by name, and cues kept in ascending order of their integer key. Each to...()
 * method hands this object to a new writer and returns its output, so every serialized form reads
 * these same public fields.
 */
package com.elnoren.videoplayer.subtitles.format;

import java.util.Hashtable;
import java.util.TreeMap;

public class SubtitleFile
{		
	// Meta-Data
	public String title = "";
	public String author = "";
	public String copyright = "";
	public String comment = "";
	public String language = "";
	
	// File data
	public String fileName = "";
	public boolean valid = true;
	public int errorCount = 0;
	public boolean hasErrors = false;
	
	// Content
	public Hashtable<String, Style> styles = new Hashtable<String, Style>();
	public Hashtable<String, Region> regions = new Hashtable<String, Region>();
	public TreeMap<Integer, Cue> cues = new TreeMap<Integer, Cue>(); // TreeMap and Integer: Sorted list of cues. 

	// Log of non fatal parsing errors
	public String errorHeader = "List of non fatal errors produced during parsing:\n\n";

	/**
	 * Protected, so instances come only from subclasses or code in this package.
	 */
	protected SubtitleFile()
	{
	}
	
	// Serializers:
	
	public String[] toPlainLines()
	{
		return (new PlainTextWriter().write(this));
	}
	
	public String[] toTimedLines()
	{
		return (new TimedTextWriter().write(this));
	}	
	
	public byte[] toBytes()
	{
		return (new BinaryWriter().write(this));
	}
	
	public String[] toSrtLines()
	{
		return (new SrtWriter().write(this));
	}
	
	public String[] toAssLines()
	{
		return (new AssWriter().write(this));
	}
	
	// Rebuilds the style table from the styles actually used by the cues
	protected void rebuildStyleIndex()
	{
		// Cues are walked in ascending key order and the first style seen for an id is kept; for
		// example, cues 100 and 200 that both use id "Default" keep the style object of cue 100.
		Hashtable<String, Style> styles = new Hashtable<String, Style>();
		
		for (Cue cue : cues.values())
		{
			if (cue.style != null)
			{
				// Each used style needs a non-null id, because Hashtable throws
				// NullPointerException on a null key.
				String name = cue.style.id;
				if (!styles.containsKey(name))
					styles.put(name, cue.style);
			}
		}
		
		this.styles = styles;
	}
}
