/*
 * Serializable description of a mail attachment: its name, local path, declared byte size, an
 * optional content id with an inline flag, and a stream. Sizes are turned into display text
 * through convertStorage.
 */
package com.elnoren.email.bean;

import com.elnoren.email.utils.AddressUtils;
import com.elnoren.email.utils.FileHelper;
import com.elnoren.email.utils.FileUtils2;

import java.io.InputStream;
import java.io.Serializable;

public class Attachment implements Serializable{
	
	private boolean isCid;
	
	private String filePath;

	private String fileName;
	
	private long attachSize; 
	
	private String cid;

	private InputStream inputStream;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String name) {
		this.fileName = name;
	}

	/**
	 * Prefers the real size of an existing local file. If the path points to no file, the declared
	 * attachSize is used; otherwise the result stays "0".
	 */
	public String getFileSize() {
		String fs = "0";
		if (!AddressUtils.isEmpty(filePath)&& FileHelper.fileExists(filePath)) {
			fs = convertStorage(FileUtils2.getFileSize(filePath));
		}else if(!FileHelper.fileExists(filePath)){
			fs = convertStorage(attachSize);
		}
		return fs;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}
	
	/**
	 * Picks the largest unit the size reaches. For example, 1536 gives 1536/1024 = 1.5 → "1.5 KB",
	 * 150 MiB gives "150 MB" because values above 100 drop the decimal, and 500 gives "500 B".
	 */
	public static String convertStorage(long size) {
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;
		if (size >= gb) {
			return String.format("%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			float f = (float) size / mb;
			return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
		} else if (size >= kb) {
			float f = (float) size / kb;
			return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
		} else
			return String.format("%d B", size);
	}
	
	/**
	 * Keeps at most the last eight characters, so "report.docx" shows as "ort.docx". A null or
	 * empty name gives an empty string.
	 */
	public String getShowName(){
		String fileNameShow = "";
		if(this.fileName != null && this.fileName.length() > 0){
			if(this.fileName.length() <= 8){
				fileNameShow = this.fileName;
			}else{
				fileNameShow = this.fileName.substring(this.fileName.length()-8);
			}
		}
		return  fileNameShow;
	}

	public boolean isCid() {
		return isCid;
	}

	public void setCid(boolean isCid) {
		this.isCid = isCid;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}
	
	/**
	 * A size of 0 is treated as unknown and returns an empty string instead of "0 B".
	 */
	public String getAttachSize() {
		if(attachSize != 0){
			return convertStorage(attachSize);
		}else{
			return "";
		}
		
	}
	
	public long getLongAttachSize(){
		return attachSize;
	}
	
	public void setAttachSize(long attachSize) {
		this.attachSize = attachSize;
	}
	
	
}
