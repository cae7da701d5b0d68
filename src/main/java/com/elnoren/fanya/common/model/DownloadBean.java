/*
 * Describes one file download: source URL, download id, target file, display name and file type.
 */
package com.elnoren.fanya.common.model;

import java.io.File;
import java.io.Serializable;

public class DownloadBean implements Serializable{

	private static final long serialVersionUID = -3641786438543912102L;
	
	public String downloadUrl;// 下载链接
	
	public long downloadId;// 下载id
	
	public File filePath;// 下载路径
	
	public String docName;// 文件名
	
	public String fileType;// 文件类型
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o != null){
			if(o.getClass().equals(DownloadBean.class)){
				DownloadBean temp = (DownloadBean) o;
				if(downloadUrl != null && filePath != null && 
						downloadUrl.equals(temp.downloadUrl) && filePath.equals(temp.filePath)){
					result = true;
				}
			}
		}
		return result;
	}

}
