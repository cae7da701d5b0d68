/*
 * Represents one chapter or unit node of a course outline, filled from JSON by JsonBeanMapper. Its
 * parseJsonData hook maps the nested card and attachment objects into Card and Attachment lists,
 * and appendUrlParms supplies the query suffix naming those card fields. Tree links, listPosition,
 * expansion and show status are set by callers. parentKnowledge is transient, so serialization
 * leaves it out.
 */
package com.elnoren.fanya.common.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class Knowledge extends BaseGearBean {

	public int layer;					// 节点深度
	public String parentnodeid;			// 父节点ID
	public String name;					// 节点名称
	public long lastmodifytime;			// 修改时间
	public int indexorder;				// 节点顺序
	public String status;
	public long begintime;				// 开放开始时间
	public String description;
	public String label;				// 章节号
	public long createtime;

	public int jobcount;				// 单元下总作业数

	public int jobfinishcount;			// 已做任务点数

	/******统计方面*******/
	public int jobUnfinishedCount = 0;	// 未做任务点数
	public int clickcount = 0;			// 点击量
	public int openlock = 0;			// 解锁量

	public List<Card> cardList;

	public int listPosition; // 章节位置，由外部排序确定
	public transient Knowledge parentKnowledge; // 父节点

	public ArrayList<Knowledge> childList = new ArrayList<Knowledge>();

	private boolean isExpanded;

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	/**
	 * Skips sorting for null or single-item lists; the order comes from Card's own comparison.
	 */
	public void sortCards() {
		if (cardList != null && cardList.size() >= 2) {
			Collections.sort(cardList);
		}
	}

	// 节点显示状态
	private KnowledgeShowStatus showStatus = KnowledgeShowStatus.LOCK;

	public KnowledgeShowStatus getShowStatus() {
		return showStatus;
	}

	public void setShowStatus(KnowledgeShowStatus showStatus) {
		this.showStatus = showStatus;
	}

	// 单元中的附件
	public ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();

	private static final long serialVersionUID = 4040005071813716923L;

	@Override
	public void parseJsonData() {
		JsonBeanMapper<Card> cardMapper = new JsonBeanMapper<Card>(Card.class);
		JsonBeanMapper<Attachment> attachMapper = new JsonBeanMapper<Attachment>(Attachment.class);
		JSONObject object = getJsonData();
		if (object != null) {
			// parseListField returns null when a key is absent, so both lists can become null
			// here, including the attachmentList that started as an empty list.
			cardList = cardMapper.parseListField(object, "card"); //提供此方法注意应与对应接口所需要解析的字段一致
			attachmentList = attachMapper.parseListField(object, "attachment");
		}
	}

	@Override
	public String appendUrlParms() {
		//提供此方法注意应与对应接口所需要解析的字段一致
		JsonBeanMapper<Card> cardMapper = new JsonBeanMapper<Card>(Card.class);
		String fieldQueryString = cardMapper.buildFieldQuery();
		// Yields text of the form ,card.fields(names).contentcard(all), where names are Card's
		// supported public field names joined by commas.
		return ",card.fields(" + fieldQueryString + ").contentcard(all)";
	}
}
