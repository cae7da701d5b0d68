/*
 * Parses a GBK card script into a main name and a list of per-application entries, and carries the
 * result between components as a Parcelable. generateFromLandiBytes keeps the raw bytes and takes
 * the text inside the first MAIN_START(...) as the main name. It then splits every AID_START(...)
 * through AID_END block into an LDCardScriptFileEntry holding the AID name and its script body.
 * toLandiBytes returns null, so there is no encoding back to device bytes.
 */
package com.landicorp.android.band.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.landicorp.android.band.interfaces.LDTransferProtocol;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 脚本结构
 */
public class LDCardScriptFile implements Parcelable, LDTransferProtocol {
	private final String TAG = getClass().getSimpleName();
	// 主文件开始标签
	private String mMainName;

	// 主文件内容
	private byte[] mMainStartContent;
	// AID列表
	private List<LDCardScriptFileEntry> mFileEntrys;

	public String getMainName() {
		return mMainName;
	}
	
	public LDCardScriptFile(){
	}
	
	/**
	 * Reads the fields in writeToParcel's order, rebuilding the entries through
	 * LDCardScriptFileEntry.CREATOR.
	 */
	protected LDCardScriptFile(Parcel in) {
		mMainName = in.readString();
		mMainStartContent = in.createByteArray();
		mFileEntrys = in.createTypedArrayList(LDCardScriptFileEntry.CREATOR);
	}



	public byte[] getMainStartContent() {
		return mMainStartContent;
	}

	public void setMainStartContent(byte[] mainStartContent) {
		mMainStartContent = mainStartContent;
	}

	public List<LDCardScriptFileEntry> getFileEntrys() {
		return mFileEntrys;
	}

	public void setFileEntrys(List<LDCardScriptFileEntry> fileEntrys) {
		mFileEntrys = fileEntrys;
	}

	@Override
	public void generateFromLandiBytes(byte[] data) throws Exception {
		try {
			mMainStartContent = data;
			mFileEntrys = new ArrayList<LDCardScriptFileEntry>();
			// GBK decoding can raise UnsupportedEncodingException, an IOException, which the catch
			// below handles by resetting all three fields to null.
			String mainContent = new String(data, "GBK");

			// The lookbehind and lookahead keep only the text between "MAIN_START(" and the next
			// ")", so MAIN_START(PBOC) yields PBOC; with no match, mMainName keeps its previous
			// value.
			Matcher matcherMain = Pattern.compile(
					"(?<=(MAIN_START\\()).*?(?=\\))", Pattern.DOTALL)
					.matcher(mainContent);
			if (matcherMain.find()) {
				mMainName = matcherMain.group();
			}
			// Each match runs from AID_START up to, but not including, the next AID_END; text with
			// no closing AID_END produces no match.
			Matcher m = Pattern.compile("(AID_START).*?(?=(AID_END))",
					Pattern.DOTALL).matcher(mainContent);

			while (m.find()) {
				String str = m.group();
				Matcher start = Pattern.compile("AID_START\\(.*?\\)",
						Pattern.DOTALL).matcher(str);
				String startBegin = null;
				String scriptContent = null;
				// startBegin stays null when the block has no parenthesised name, and the
				// substring below then throws NullPointerException, which the IOException handler
				// does not catch.
				if (start.find()) {
					startBegin = start.group();
				}

				// The body is everything after the AID_START(...) header minus the match's last
				// character: "AID_START(A1)xyz;" gives "xyz".
				scriptContent = str.substring(startBegin.length(),
						str.length() - 1);

				// Pulls the bare AID name out of the header, the same way the main name is
				// extracted.
				Matcher matcher = Pattern.compile(
						"(?<=(AID_START\\()).*?(?=\\))", Pattern.DOTALL)
						.matcher(startBegin);
				String aidName = null;

				if (matcher.find()) {
					aidName = matcher.group();
				}

				LDCardScriptFileEntry fileEntry = new LDCardScriptFileEntry();
				fileEntry.setAidStartContent(aidName.getBytes("GBK"));
				fileEntry.setAidScriptContent(scriptContent.getBytes("GBK"));
				mFileEntrys.add(fileEntry);
			}

		} catch (IOException e) {
			mMainName = null;
			mMainStartContent = null;
			mFileEntrys = null;
		}

	}

	@Override
	public byte[] toLandiBytes() {
		return null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes in the order the parcel constructor reads.
		dest.writeString(mMainName);
		dest.writeByteArray(mMainStartContent);
        dest.writeTypedList(mFileEntrys);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<LDCardScriptFile> CREATOR = new Creator<LDCardScriptFile>() {
		@Override
		public LDCardScriptFile createFromParcel(Parcel in) {
			return new LDCardScriptFile(in);
		}

		@Override
		public LDCardScriptFile[] newArray(int size) {
			return new LDCardScriptFile[size];
		}
	};
}
