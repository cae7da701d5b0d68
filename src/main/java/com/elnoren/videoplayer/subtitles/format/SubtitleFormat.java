package com.elnoren.videoplayer.subtitles.format;

import java.io.IOException;
import java.io.InputStream;

/**
 * <b>SubtitleFormat</b> defines an interface for all supported subtitle formats.
 */
public interface SubtitleFormat
{
	/**
	 * Parses an input stream for subtitles in this format.<br/>
     * All unrecoverable errors should throw FatalParsingException and recoverable errors should be stored in the subtitle file errors lists.<br/>
	 * @param fileName the name of the subtitle file
	 * @param is an input stream to read from
	 * @return the parsed subtitle file
	 * @throws IOException if reading the stream fails
	 */
	public SubtitleFile parse(String fileName, InputStream is) throws IOException, FatalParsingException;	
	
	/**
	 * Returns Object rather than a fixed type, so each format picks its own output form; callers
	 * must know which format they hold to use the result.
	 */
	public Object serialize(SubtitleFile subtitleFile);
}
