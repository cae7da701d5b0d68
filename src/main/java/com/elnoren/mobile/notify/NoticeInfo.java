/*
 * Holds one notice record, with its text, images, receivers, praise, replies, attachments and
 * approval data, and passes it between Android components as a Parcelable. Several list fields
 * have a paired JSON string. The getters for praise users, receivers and copied receivers
 * serialize their list with the shared Gson instance and cache the result in that string.
 * getList_attachment works the other way, parsing the attachment string into a list the first time
 * it is asked. The Parcel constructor and writeToParcel must handle the same fields in the same
 * order, and equality and hashing rest on id alone.
 */
package com.elnoren.mobile.notify;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.notify.bean.ApproveFlow;
import com.elnoren.mobile.notify.bean.ApproveNotice;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.gartetor.common.GsonProvider;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented

public class NoticeInfo implements Parcelable{
	private int id;				   		//主键
	private String title; 		   		//标题
	/**
	 * Not written by writeToParcel or read by the Parcel constructor, so a notice rebuilt from a
	 * Parcel always has this as null.
	 */
	private String toclazzs; 			//发送的班级
	private String content; 	   		//内容
	private List<TopicImage> imgs;		//图片
	private String imgStr;
	private int send_sign;				//发送成功标志
	private int count_all;				//接收群发信息总人数
	private int count_read;				//已读信息人数
	private long insertTime;	    	//插入时间
	private int isread;
	private String logo;
	private int createrId;
	private int createrPuid;
	private String createrName;
	private int proposer;
	private int isPraise;
	private int praise_count;
	private List<PraiseUser> praise_users;
	/**
	 * JSON of praise_users; getPraise_userStr overwrites it whenever praise_users is non-null, so
	 * a value given to the setter is returned only while the list is null.
	 */
	private String praise_userStr;
	private boolean praiseing;
	private int reply_count;
	private String tag;
	private ArrayList<Attachment> list_attachment;
	/**
	 * Raw attachment JSON, accepted either as an array or as a single object; getList_attachment
	 * turns it into list_attachment on first use.
	 */
	private String attachment;
	/**
	 * Nested replies of the same type, parceled recursively through this class's own CREATOR.
	 */
	private ArrayList<NoticeInfo> reply;
	private String replyStr;
	private int sourceType;
	private String shareUrl;
	private List<String> toNames;
	private int status;
	private int top;
	private ArrayList<NoticePersonnelInfo> receiverArray;
	/**
	 * Same caching rule as praise_userStr: getReceiverArrayStr replaces it with fresh JSON
	 * whenever receiverArray is non-null.
	 */
	private String receiverArrayStr;
	private ArrayList<NoticePersonnelInfo> tocc;
	/**
	 * Same caching rule as praise_userStr, driven by tocc in getToccStr.
	 */
	private String toccStr;
	/**
	 * Only a stored value, returned by getToNamesStr; it is not the name list that getToNameStr
	 * builds from receiverArray.
	 */
	private String toNameStr;
	private String idCode;
	private List<ApproveFlow> approveFlow;
	private int approveStatus;
	private ApproveNotice approveNotice;
	private String sourceUrl;
	private int isProcess; //是否处于审批流程中
	private int folderId; //文件夹ID
	private String uu_id;
	private String selPersonInfo;	// 选择接收人：
	private String selPersonInfoCs; // 选择抄送人：
	private String type_notice;	//类型
	private String letterMode; //通知方式

	public NoticeInfo(){
		praiseing = false;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; inserting, removing or
	 * reordering a read without the matching write shifts every later field and corrupts the
	 * object.
	 */
	protected NoticeInfo(Parcel in) {
		praiseing = false;
		id = in.readInt();
		logo = in.readString();
		title = in.readString();
		content = in.readString();
		// createTypedArrayList gives null when the writer wrote a null list, so list fields can
		// still be null after unparceling.
		imgs = in.createTypedArrayList(TopicImage.CREATOR);
		send_sign = in.readInt();
		createrId = in.readInt();
		createrPuid = in.readInt();
		proposer = in.readInt();
		count_all = in.readInt();
		count_read = in.readInt();
		insertTime = in.readLong();
		createrName = in.readString();
		toNames = in.createStringArrayList();
		isread = in.readInt();
		isPraise = in.readInt();
		praise_count = in.readInt();
		reply_count = in.readInt();
		praise_users = in.createTypedArrayList(PraiseUser.CREATOR);
		// The boolean travels as one byte, 1 for true and 0 for false, matching the writeByte in
		// writeToParcel.
		praiseing = in.readByte() != 0;
		list_attachment = in.createTypedArrayList(Attachment.CREATOR);
		attachment = in.readString();
		tag = in.readString();
		sourceType = in.readInt();
		shareUrl = in.readString();
		status = in.readInt();
		top = in.readInt();
		// Recursion through CREATOR rebuilds each reply as a full NoticeInfo, including its own
		// replies.
		reply = in.createTypedArrayList(CREATOR);
		receiverArray = in.createTypedArrayList(NoticePersonnelInfo.CREATOR);
		tocc = in.createTypedArrayList(NoticePersonnelInfo.CREATOR);
		approveFlow = in.createTypedArrayList(ApproveFlow.CREATOR);
		approveStatus = in.readInt();
		// The ApproveNotice class loader is passed so the nested Parcelable can be found when it
		// is read back.
		approveNotice = in.readParcelable(ApproveNotice.class.getClassLoader());
		sourceUrl = in.readString();
		isProcess = in.readInt();
		folderId = in.readInt();
		idCode = in.readString();
		praise_userStr = in.readString();
		imgStr = in.readString();
		receiverArrayStr = in.readString();
		toccStr = in.readString();
		toNameStr = in.readString();
		replyStr = in.readString();
		uu_id = in.readString();
		selPersonInfo = in.readString();
		selPersonInfoCs = in.readString();
		type_notice = in.readString();
		letterMode = in.readString();
	}

	public String getLetterMode() {
		return letterMode;
	}

	public void setLetterMode(String letterMode) {
		this.letterMode = letterMode;
	}

	public String getType_notice() {
		return type_notice;
	}

	public void setType_notice(String type_notice) {
		this.type_notice = type_notice;
	}
	public String getSelPersonInfo() {
		return selPersonInfo;
	}

	public void setSelPersonInfo(String selPersonInfo) {
		this.selPersonInfo = selPersonInfo;
	}

	public String getSelPersonInfoCs() {
		return selPersonInfoCs;
	}

	public void setSelPersonInfoCs(String selPersonInfoCs) {
		this.selPersonInfoCs = selPersonInfoCs;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public int getIsProcess() {
		return isProcess;
	}

	public void setIsProcess(int isProcess) {
		this.isProcess = isProcess;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public String getToclazzs() {
		return toclazzs;
	}
	public void setToclazzs(String toclazzs) {
		this.toclazzs = toclazzs;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public List<TopicImage> getImgs() {
		return imgs;
	}
	public void setImgs(List<TopicImage> imgs) {
		this.imgs = imgs;
	}
	public String getImgStr() {
		return imgStr;
	}
	public void setImgStr(String imgStr) {
		this.imgStr = imgStr;
	}
	public int getCreaterId() {
		return createrId;
	}
	public void setCreaterId(int createrId) {
		this.createrId = createrId;
	}
	public int getCreaterPuid() {
		return createrPuid;
	}
	public void setCreaterPuid(int createrPuid) {
		this.createrPuid = createrPuid;
	}

	public int getProposer() {
		return proposer;
	}
	public void setProposer(int proposer) {
		this.proposer = proposer;
	}
	public int getCount_all() {
		return count_all;
	}
	public void setCount_all(int count_all) {
		this.count_all = count_all;
	}
	public int getCount_read() {
		return count_read;
	}
	public void setCount_read(int count_read) {
		this.count_read = count_read;
	}
	public long getInsertTime() {
		return insertTime;
	}
	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public int getSend_sign() {
		return send_sign;
	}
	public void setSend_sign(int send_sign) {
		this.send_sign = send_sign;
	}
	public int getIsread() {
		return isread;
	}
	public void setIsread(int isread) {
		this.isread = isread;
	}
	public String getCreaterName() {
		return createrName;
	}
	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public int getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(int praise_count) {
		this.praise_count = praise_count;
	}

	public int getReply_count() {
		return reply_count;
	}

	public void setReply_count(int reply_count) {
		this.reply_count = reply_count;
	}

	public List<PraiseUser> getPraise_users() {
		return praise_users;
	}

	public void setPraise_users(List<PraiseUser> praise_users) {
		this.praise_users = praise_users;
	}

	/**
	 * Whenever praise_users is non-null, serializes the list again on every call and caches the
	 * JSON. Otherwise it returns whatever was last stored, which may be null.
	 */
	public String getPraise_userStr() {
		if(praise_users != null){
			praise_userStr = GsonProvider.getGson().toJson(praise_users);
		}
		return praise_userStr;
	}

	public void setPraise_userStr(String praise_userStr) {
		this.praise_userStr = praise_userStr;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public boolean isPraiseing() {
		return praiseing;
	}

	public void setPraiseing(boolean praiseing) {
		this.praiseing = praiseing;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getApproveStatus() {
		return approveStatus;
	}

	public void setApproveStatus(int approveStatus) {
		this.approveStatus = approveStatus;
	}

	public List<ApproveFlow> getApproveFlow() {
		return approveFlow;
	}

	public void setApproveFlow(List<ApproveFlow> approveFlow) {
		this.approveFlow = approveFlow;
	}

	public ApproveNotice getApproveNotice() {
		return approveNotice;
	}

	public void setApproveNotice(ApproveNotice approveNotice) {
		this.approveNotice = approveNotice;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public int getFolderId() {
		return folderId;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	public String getUu_id() {
		return uu_id;
	}

	public void setUu_id(String uu_id) {
		this.uu_id = uu_id;
	}

	public ArrayList<Attachment> getList_attachment() {
		// Parsing happens only while the list is still null and the string has text. Once the list
		// exists, later changes through setAttachment are not parsed again unless the list is set
		// back to null.
		if (null == list_attachment && !TextUtils.isEmpty(attachment)) {
			Type type = new TypeToken<ArrayList<Attachment>>() {}.getType();
			try {
				// First attempt reads the string as a JSON array, e.g. two objects in brackets
				// give a two-element list.
				list_attachment = GsonProvider.getGson().fromJson(attachment, type);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			// Reached when the array parse threw or produced null. The list is created empty, and
			// the string is then tried as a single object. For example, one bare object becomes a
			// one-element list. If that parse throws too, the method returns an empty list rather
			// than null.
			if (null == list_attachment) {
				list_attachment = new ArrayList<>();
				try {
					Attachment attachment1 = GsonProvider.getGson().fromJson(attachment, Attachment.class);
					list_attachment.add(attachment1);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		}
		// Null only when no list was set and the attachment string is null or empty.
		return list_attachment;
	}

	public void setList_attachment(ArrayList<Attachment> list_attachment) {
		this.list_attachment = list_attachment;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public ArrayList<NoticeInfo> getReply() {
		return reply;
	}

	public void setReply(ArrayList<NoticeInfo> reply) {
		this.reply = reply;
	}

	public String getReplyStr() {
		return replyStr;
	}

	public void setReplyStr(String replyStr) {
		this.replyStr = replyStr;
	}

	public void setReceiverArray(ArrayList<NoticePersonnelInfo> receiverArray) {
		this.receiverArray = receiverArray;
	}

	public ArrayList<NoticePersonnelInfo> getReceiverArray() {
		return receiverArray;
	}

	/**
	 * Re-serializes receiverArray on each call while it is non-null, caching the JSON the same way
	 * as getPraise_userStr.
	 */
	public String getReceiverArrayStr() {
		if(receiverArray != null){
			receiverArrayStr = GsonProvider.getGson().toJson(receiverArray);
		}
		return receiverArrayStr;
	}

	public void setReceiverArrayStr(String receiverArrayStr) {
		this.receiverArrayStr = receiverArrayStr;
	}

	public void setTocc(ArrayList<NoticePersonnelInfo> tocc) {
		this.tocc = tocc;
	}

	public ArrayList<NoticePersonnelInfo> getTocc() {
		return tocc;
	}

	/**
	 * Same pattern for tocc: fresh JSON while the list is non-null, otherwise the last stored
	 * string.
	 */
	public String getToccStr() {
		if(tocc != null){
			toccStr = GsonProvider.getGson().toJson(tocc);
		}
		return toccStr;
	}

	public void setToccStr(String toccStr) {
		this.toccStr = toccStr;
	}

	public List<String> getToNames() {
		return toNames;
	}

	/**
	 * Returns the stored toNameStr field as is; the similarly named getToNameStr instead joins
	 * names from receiverArray.
	 */
	public String getToNamesStr() {
		return toNameStr;
	}

	public void setToNamesStr(String string) {
		toNameStr = string;
	}

	/**
	 * Joins toNames with the single-character separator, e.g. ["A", "B"] gives "A、B". A null or
	 * empty list gives an empty string. A null element is appended by StringBuilder as the text
	 * "null".
	 */
	public String getNames() {
		StringBuilder stringBuilder = new StringBuilder();
		if(toNames != null && !toNames.isEmpty()) {
			for(String name : toNames) {
				stringBuilder.append(name).append("、");
			}
		}
		// Removes the trailing separator, which is one character, so deleting the last char is
		// enough; this is skipped when nothing was appended.
		if(stringBuilder.length() > 0)
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		return stringBuilder.toString();
	}

	/**
	 * Builds the receiver name list from receiverArray rather than from the toNameStr field. Null
	 * entries and entries whose name is null are skipped, so [A, null, B] gives "A、B".
	 */
	public String getToNameStr() {
		StringBuilder stringBuilder = new StringBuilder();
		if(receiverArray != null && receiverArray.size()>0) {
			for(int i=0;i < receiverArray.size();i++) {
				NoticePersonnelInfo noticePersonnelInfo = receiverArray.get(i);
				if(noticePersonnelInfo!=null){
					String name = noticePersonnelInfo.getName();
					if(name!=null) {
						stringBuilder.append(name).append("、");
					}
				}
			}
		}
		if(stringBuilder.length() > 0)
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		return stringBuilder.toString();
	}

	/**
	 * Same joining as getToNameStr, applied to the copied receivers in tocc.
	 */
	public String getToccName() {
		StringBuilder stringBuilder = new StringBuilder();
		if(tocc != null && tocc.size() > 0) {
			for(int i=0;i < tocc.size();i++) {
				NoticePersonnelInfo noticePersonnelInfo = tocc.get(i);
				if(noticePersonnelInfo!=null){
					String name = noticePersonnelInfo.getName();
					if(name!=null) {
						stringBuilder.append(name).append("、");
					}
				}
			}
		}
		if(stringBuilder.length() > 0)
			stringBuilder.deleteCharAt(stringBuilder.length() - 1);
		return stringBuilder.toString();
	}

	public void setToNames(List<String> names) {
		this.toNames = names;
	}

	/**
	 * Picks a display title by priority. A non-empty title wins, then the content, then a fixed
	 * image marker if any images exist, and otherwise a fixed default label.
	 */
	public String createTitle() {
		String t = "";
		if(!TextUtils.isEmpty(title)) {
			t = title;
		} else {
			if(!TextUtils.isEmpty(content)) {
				// Content longer than 50 chars is cut to its first 45 plus "...". For example, 60
				// chars give a 48-char title, while content of exactly 50 chars is returned whole.
				if(content.length() > 50) {
					t = content.substring(0, 45) + "...";
				} else {
					t = content;
				}
			} else {
				if(imgs != null && !imgs.isEmpty()) {
					t = "【图】";
				} else {
					t = "通知";
				}
			}
		}
		return t;
	}

	public static final Creator<NoticeInfo> CREATOR = new Creator<NoticeInfo>() {
		@Override
		public NoticeInfo createFromParcel(Parcel in) {
			return new NoticeInfo(in);
		}

		@Override
		public NoticeInfo[] newArray(int size) {
			return new NoticeInfo[size];
		}
	};

	/**
	 * Write order is the contract read back by the Parcel constructor, so any new field must be
	 * added at the same position in both.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(logo);
		dest.writeString(title);
		dest.writeString(content);
		dest.writeTypedList(imgs);
		dest.writeInt(send_sign);
		dest.writeInt(createrId);
		dest.writeInt(createrPuid);
		dest.writeInt(proposer);
		dest.writeInt(count_all);
		dest.writeInt(count_read);
		dest.writeLong(insertTime);
		dest.writeString(createrName);
		dest.writeStringList(toNames);
		dest.writeInt(isread);
		dest.writeInt(isPraise);
		dest.writeInt(praise_count);
		dest.writeInt(reply_count);
		dest.writeTypedList(praise_users);
		dest.writeByte((byte) (praiseing ? 1 : 0));
		// Written as currently held. If getList_attachment was never called, this is a null list,
		// and the attachment string written next lets the receiver parse it lazily.
		dest.writeTypedList(list_attachment);
		dest.writeString(attachment);
		dest.writeString(tag);
		dest.writeInt(sourceType);
		dest.writeString(shareUrl);
		dest.writeInt(status);
		dest.writeInt(top);
		dest.writeTypedList(reply);
		dest.writeTypedList(receiverArray);
		dest.writeTypedList(tocc);
		dest.writeTypedList(approveFlow);
		dest.writeInt(approveStatus);
		// Passes the caller's flags through to the nested ApproveNotice.
		dest.writeParcelable(approveNotice, flags);
		dest.writeString(sourceUrl);
		dest.writeInt(isProcess);
		dest.writeInt(folderId);
		dest.writeString(idCode);
		dest.writeString(praise_userStr);
		dest.writeString(imgStr);
		dest.writeString(receiverArrayStr);
		dest.writeString(toccStr);
		dest.writeString(toNameStr);
		dest.writeString(replyStr);
		dest.writeString(uu_id);
		dest.writeString(selPersonInfo);
		dest.writeString(selPersonInfoCs);
		dest.writeString(type_notice);
		dest.writeString(letterMode);
	}

	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Two notices are equal when their ids match, whatever else differs. Notices that keep the
	 * default id 0 all compare equal, so a HashSet holds only one of them.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		NoticeInfo that = (NoticeInfo) o;
		return id == that.id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
