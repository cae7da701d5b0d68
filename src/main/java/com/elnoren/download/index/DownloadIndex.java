/*
 * Keeps a per-download index file, dl.index inside directory/fileName, holding flags, completed
 * and total counts, url and local file name, and for segmented downloads each segment's position
 * and end. load reads an existing file and builds a SegmentedIndex or FreshIndex from the
 * segmented flag bit, while create on a new instance makes the folder and file. Once started on
 * the supplied executor, run rewrites the header every 500 ms until stop or pause sets stopped,
 * then closes the file and deletes it if asked. stopped, running and deleteOnStop are changed
 * under the instance lock to coordinate start, stop and the loop.
 */
package com.elnoren.download.index;

import android.util.Log;

import com.elnoren.core.util.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class DownloadIndex implements Task, IndexInfo {
	private static final String TAG = "a";
	
	public static final int TYPE_SEGMENTED = 0;
	public static final int TYPE_SINGLE = 1;
	
	private static final int VERSION = 1;//索引版本
	/**
	 * Layout: flags as a long at byte 0, completed and total as ints at bytes 8 and 12, then from
	 * byte 256 the url and file name as length-prefixed modified UTF-8, followed in segmented
	 * indexes by int pairs of position and end.
	 */
	static final int HEADER_OFFSET = 256; //偏移量
	
	/**
	 * Bit 1 of flags marks a segmented index; bit 0 marks a started download.
	 */
	final static int FLAG_SEGMENTED = 2;
	
	File directory;
	File indexFile;
	RandomAccessFile raf;
	
	int total; //总长度
	AtomicInteger completed; //已完成
	long flags = 0; //是否分片下载|是否开始下载
	
	String url; //下载地址
	String fileName; 
	ExecutorService executor;
	
	volatile boolean stopped = true;
	boolean deleteOnStop = false;
	boolean running = false;
	
	/**
	 * 读取索引
	 * @param directory 下载目录
	 * @param fileName 索引
	 * @param keepOpen 是否保持索引文件打开
	 * @return 索引, 不存在或读取失败时返回 null
	 */
	public static DownloadIndex load(File directory, String fileName, boolean keepOpen) {
		// Any missing file, unreadable header or short read returns null, and finally then closes
		// the file; on success the file stays open only when keepOpen is true. The returned index
		// has no executor, so setExecutor must be called before start.
		final File folder = new File(directory, fileName);
		if (!folder.exists()) {
			return null;
		}
			
		File indexFile = new File(folder, "dl.index");
		if (!indexFile.exists()) {
			return null;
		}
		
		RandomAccessFile raf;
		try {
			raf = new RandomAccessFile(indexFile, "rw");
		} catch (FileNotFoundException e) {
			return null;
		}
		
		String url;
		String localFilePath;
		long flags;
		AtomicInteger completed;
		int total;
		
		int segFlags;
		boolean loaded = false;
		
		try {
			try {
				flags = raf.readLong();
				completed = new AtomicInteger(raf.readInt());
				total = raf.readInt();
			} catch (IOException e) {
				return null;
			}
			
			try {
				raf.seek(HEADER_OFFSET);
			} catch (IOException e) {
				return null;
			}
			
			try {
				url = raf.readUTF();
				localFilePath = raf.readUTF();
			} catch (IOException e) {
				return null;
			}
			
			// The cast keeps the low 32 bits, which hold both flag bits.
			segFlags = (int)flags;
			
			DownloadIndex index = null;
			// A set FLAG_SEGMENTED bit selects SegmentedIndex; a cleared bit selects FreshIndex.
			if ((segFlags & FLAG_SEGMENTED) != 0) {
				int i = 0;
				// With one slot, at most one segment is read: the second pass fails on the array
				// index, leaving i at 1, or i stays 0 when the file ends right after the strings.
				Segment[] segments = new Segment[1];
				try {
					while (true) {
						Segment s = new Segment();
						s.position = new AtomicInteger(raf.readInt());
						s.end = raf.readInt();
						segments[i++] = s;
					}
				} catch (Exception ee) {
					// 读到文件末尾或分片数组已满时结束
				}
				SegmentedIndex ai = new SegmentedIndex();
				ai.segmentCount = i;
				ai.segments = segments;
				index = ai;
			} else {
				index = new FreshIndex();
			}
			
			index.url = url;
			index.fileName = localFilePath;
			index.flags = flags;
			index.completed = completed;
			index.total = total;
			index.indexFile = indexFile;
			index.directory = directory;
			index.raf = raf;
			
			loaded = true;
			return index;
		} finally {
			if (!keepOpen || !loaded) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 分片下载的索引文件操作
	 */
	static class SegmentedIndex extends DownloadIndex implements SegmentProgressInfo {
		private static final long serialVersionUID = 1L;

		private Segment[] segments = new Segment[1];
		private int segmentCount;//已分成的片数

		/**
		 * 以分片方式进行文件下载
		 * @param fileName
		 * @throws IOException 
		 */
		@Override
		void create(String fileName) throws IOException {
			// With length 0 and started false this only opens the file and sets the segmented bit;
			// no segment or header is written.
			createSegmented(fileName, 0, false);
		}
		
		/**
		 * 创建分片索引文件
		 * @param fileName
		 * @param length
		 * @param started
		 * @throws IOException
		 */
		private void createSegmented(String fileName, int length, boolean started) throws IOException {
			if (raf != null) {
				raf.close();
			}
			
			final File folder = new File(directory, fileName);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			
			indexFile = new File(folder, "dl.index");
			if (!indexFile.exists()) {
				indexFile.createNewFile();
			}
			
			raf = new RandomAccessFile(indexFile, "rw");
			
			completed = new AtomicInteger();
			total = length;
			
			if (started) {
				flags |= 1;
			}
			
			flags |= FLAG_SEGMENTED;
			
			//创建分片
			if (started) {
				// segSize is length + 1, so end is clamped to length and pos becomes length + 1,
				// ending the loop after one segment; length 1000 gives the segment 0 to 1000, and
				// length 0 gives 0 to 0.
				int segSize = length / 1 + 1;
				int end = segSize;
				int pos = 0;
				do {
					if (end > length) {
						end = length;
					}
					
					Segment segment = new Segment();
					segment.position = new AtomicInteger(pos);
					segment.end = end;
					
					segments[segmentCount++] = segment;
					
					pos = end + 1;
					end += segSize;
				} while (pos < length);
				writeHeader();
			}
		}
		
		boolean isStarted() {
			return (flags & 1) != 0;
		}
		
		@Override
		void writeHeader() throws IOException {
			synchronized (this) {
				raf.seek(0);
				raf.writeLong(flags);
				raf.writeInt(completed.get());
				raf.writeInt(total);
				raf.seek(HEADER_OFFSET);
				
				raf.writeUTF(url);
				raf.writeUTF(fileName);
				
				for (int i = 0; i < segmentCount; i++) {
					raf.writeInt(segments[i].position.get());
					raf.writeInt(segments[i].end);
				}
			}
		}
		
		@Override
		public int getCompleted() {
			return completed == null ? 0 : completed.get();
		}
		
		@Override
		public int getTotal() {
			return total;
		}
		
		@Override
		public int getType() {
			return TYPE_SEGMENTED;
		}
	}
	
	/**
	 * 单一的方式下载
	 */
	static class FreshIndex extends DownloadIndex implements ProgressInfo {
		
		@Override
		public int getTotal() {
			return total;
		}
		
		@Override
		public int getCompleted() {
			return completed == null ? 0 : completed.get();
		}
		
		@Override
		void create(String fileName) throws IOException {
			if (raf != null) {
				raf.close();
			}
			
			final File folder = new File(directory, String.valueOf(fileName));
			if (!folder.exists()) {
				folder.mkdirs();
			}
			
			indexFile = new File(folder, "dl.index");
			if (!indexFile.exists()) {
				indexFile.createNewFile();
			}
			
			raf = new RandomAccessFile(indexFile, "rw");
			
			completed = new AtomicInteger();
			total = 0;
			
			flags |= 1;
			
			writeHeader();
		}
		
		@Override
		void writeHeader() throws IOException {
			raf.seek(0);
			raf.writeLong(flags);
			raf.writeInt(completed.get());
			raf.writeInt(total);
			raf.seek(HEADER_OFFSET);
			
			raf.writeUTF(url);
			raf.writeUTF(fileName);
		}
		
		@Override
		public int getType() {
			return TYPE_SINGLE;
		}
	}
	
	/**
	 * (当前索引)更新文件大小和完成大小
	 */
	@Override
	public void run() {
		// writeHeader runs every 500 ms until stopped is seen, then close follows; the stopped
		// check and close hold the lock so start cannot submit a second run meanwhile.
		while (true) {
			synchronized (this) {
				if (stopped) {
					running = false;
					try {
						close(deleteOnStop);
					} catch (IOException e) {
						Log.e(TAG, e.getMessage(), e);
					}
					return;
				}
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// Interruption is only logged; the loop keeps running until stopped turns
				// true.
				Log.e(TAG, e.getMessage(), e);
			}
			// raf is null until create or load opens the index file, so until then the loop only
			// sleeps.
			try {
				if (raf != null) {
					writeHeader();
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}
	
	void start() {
		// The running check keeps a second start from submitting the task twice while it is
		// already running.
		synchronized (this) {
			// A stop followed by start before run sees the flag leaves running true, so no second
			// task is submitted and the old loop goes on with stopped false again.
			if (stopped) {
				stopped = false;
				if (!running) {
					running = true;
					executor.execute(this);
				}
			}
		}
	}
	
	void pause() {
		stop(false);
	}

	/**
	 * Only the first stop after a start records delete: after pause, a later stop(true) finds
	 * stopped already true and leaves deleteOnStop false, so the file is kept.
	 */
	synchronized void stop(boolean delete) {
		if (!stopped) {
			stopped = true;
			this.deleteOnStop = delete;
		}
	}
	
	/**
	 * Deletes only dl.index; its folder remains.
	 */
	void close(boolean delete) throws IOException {
		if (raf != null) {
			raf.close();
		}
		if (delete) {
			indexFile.delete();
		}
	}
	
	//===========================================================
	//   api
	//===========================================================
	
	public void setDirectory(File directory) {
		this.directory = directory;
	}
	
	public void setExecutor(ExecutorService threadPool) {
		this.executor = threadPool;
	}
	
	@Override
	public void setUrl(String url) {
		this.url = url == null ? "" : url;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName == null ? "" : fileName;
	}
	
	@Override
	public String getUrl() {
		return url;
	}
	
	abstract void writeHeader() throws IOException;

	abstract void create(String fileName) throws IOException;

	/**
	 * Returns true for every index; neither subclass overrides it.
	 */
	public boolean isResumable() {
		return true;
	}
	
	@Override
	public int getPriority() {
		return 5;
	}
	
	//===========================================================
	//   模型
	//===========================================================
	
	/**
	 * 分片
	 */
	private static class Segment {
		/**
		 * end is the segment's last offset, since createSegmented starts the next segment at end +
		 * 1.
		 */
		AtomicInteger position;
		int end;
	}
	
}
