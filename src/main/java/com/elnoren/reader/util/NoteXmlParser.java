/*
 * Keeps a book's annotations in a DOM tree backed by an XML file (encoded GB2312), and moves them
 * between that tree and the reader's note layers. loadNotes must run first: it picks or restores
 * the file, records the save paths and parses the tree that every other method reads or edits.
 * parsePages turns each Page element into plain maps for a list. restorePageLayers builds
 * NoteLayer and TagLayer objects for one page and binds them to the shared NoteContainer. The
 * save, update and remove methods edit the tree and then write it back on a background thread
 * through a temp file that replaces the original.
 */
package com.elnoren.reader.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import com.elnoren.core.util.DensityUtil;
import com.elnoren.reader.bookreader.NoteListener;
import com.elnoren.reader.note.LiberalLine;
import com.elnoren.reader.note.NoteContainer;
import com.elnoren.reader.note.NoteFiles;
import com.elnoren.reader.note.NoteLayer;
import com.elnoren.reader.note.NoteLink;
import com.elnoren.reader.note.NotePopViewContainer;
import com.elnoren.reader.note.NoteView;
import com.elnoren.reader.note.TagLayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class NoteXmlParser {
	/**
	 * Set to true by loadNotes once the file is opened and parsed, even when the XML is malformed
	 * and document ends up null; it stays false if any other exception occurs during loading.
	 */
	private boolean loaded;
	private Context context;
	private NoteContainer noteContainer;
	private NotePopViewContainer popContainer;
	private NoteView noteView;
	private Paint paint;
	/**
	 * Scale factor shared by restorePageLayers, applyPenStyle and parseFreedomLine:
	 * restorePageLayers sets it for each annotation, and the other two read whatever value it last
	 * received.
	 */
	private float penScale;
	
	private DocumentBuilderFactory builderFactory;
	private DocumentBuilder documentBuilder;
	/**
	 * Null until loadNotes parses a file, and null again after a parse error; every reader and
	 * editor returns early or fails while it is null.
	 */
	public Document document;
	
	public ArrayList<NoteLayer> noteLayers;
	public ArrayList<TagLayer> tagLayers;
	public String bookId;
	
	private File noteDir;
	private String rootDir;
	/**
	 * Both paths are assigned only by loadNotes, so saveDocument writes nothing until a load has
	 * run.
	 */
	private String filePath;
	private String tempPath;
	
	/*常量-元素*/
	private final String lineTag = "Line";
	private final String highLightTag = "HighLight";
	private final String noteTag = "Note";
	private final String freedomLineTag = "FreedomLine";
	private final String linkTag = "Link";
	
	public final int bufferSize = 1024;
	public final String logTag = "Note4XmlParser";
    public final String noteExtension = ".ann";
	public final String tempExtension = ".temp";
	
	protected NoteListener noteListener;
	/**
	 * Ratio of view height to the page's stored height, set by restorePageLayers and then applied
	 * to every layer bound for that page.
	 */
	private float zoom;
	/**笔宽度*/
	private float strokeWidth = 5;
	/**
	 * One shared formatter, used both to write each annotation's "datetime" attribute and to parse
	 * it back in parsePages.
	 */
	private SimpleDateFormat dateFormat;
	
	public NoteXmlParser(Context context, NoteView noteView, NoteContainer noteContainer, NotePopViewContainer popContainer, String bookId) {
		
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		loaded = false;
		penScale = 1;
		this.context = context;
		this.noteContainer = noteContainer;
		this.popContainer = popContainer;
		this.noteView = noteView;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(false);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStyle(Paint.Style.FILL);
		this.bookId = bookId;
		try {
			// If no builder can be created, documentBuilder stays null; the parse in loadNotes
			// then throws, that exception is caught there, and loaded stays false.
			builderFactory = DocumentBuilderFactory.newInstance();
			documentBuilder = builderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			logError(e, "Note4XmlParser-constructor");
		}
	}
	
	/**
	 * Must be called before saveAsyncThenNotify, which calls the listener without a null check.
	 */
	public void setBookReader(NoteListener noteListener){
		this.noteListener = noteListener;
	}
	/**
	 * 加载笔记文件到内存
	 * @param noteFilePath 笔记文件路径
	 */
	public void loadNotes(String noteFilePath) {
		
		// A null or empty path leaves filePath, tempPath and the document unchanged.
		if (noteFilePath == null || "".equals(noteFilePath)) {
			return;
		}
		
		filePath = noteFilePath;
		
		File file = null;
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		FileInputStream is = null;
		try {
			file = new File(noteFilePath);
			// The temp file sits beside the note file and is named after the book id; saveDocument
			// writes here first and then renames the result over filePath.
			tempPath = file.getParent() + File.separator + bookId + tempExtension;
			// A missing or zero-length file is first restored from a backup copy; setRootDir and
			// setNoteDir should already have been called, because the restore paths are built from
			// them. Only if no backup exists is a fresh skeleton document written.
			boolean fileExist = file.exists() && file.length() != 0
									|| restoreFromBackup(file);
			if (!fileExist) {
				File fileD = file.getParentFile();
				if (!fileD.exists()) {
					fileD.mkdirs();
				}
				file.createNewFile();
				fos = new FileOutputStream(file);
				// The skeleton is written in gb2312 to match the encoding declared by
				// createEmptyDocumentXml and the encoding saveDocument uses.
				osw = new OutputStreamWriter(fos, "gb2312");
				String xmlContent = createEmptyDocumentXml();
				if (xmlContent != null) {
					osw.write(xmlContent);
					fos.flush();
					osw.flush();
				} else {
					return;
				}
			}
			is = new FileInputStream(file);
			// A malformed file does not abort the load: document becomes null, loaded still
			// becomes true, and the parse, restore and save methods then return without doing
			// anything.
			try {
				document = documentBuilder.parse(is);			
			} catch (SAXException e){
				document = null;
			}
			 loaded = true;
		} catch (Exception e) {
			// Any other failure, such as an I/O error or a null builder, is only logged, so loaded
			// keeps its previous value.
			logError(e, "loadDom");
		} finally {
			try {
				if (fos != null) fos.close();
				if (osw != null) osw.close();
				if (is != null) is.close();
			} catch (Exception e2) {
				
			}
		}
	}
	
	public boolean isLoaded() {
		return this.loaded;
	}
	
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	
	/**
	 * 从不同路径下的备份文件还原到文件中
	 */
	private boolean restoreFromBackup(File des) {
		// 先从根目录note文件夹恢复，失败再从noteDir恢复
		if (!restoreFromBookDir(des)) {
			// The root note folder is tried first; the per-book copy under noteDir is the
			// fallback.
			return restoreFromNoteDir(des);
		}
		return true;
	}
	
	/**
	 * 从noteDir下的备份文件恢复，同时还原到根目录note文件夹，然后删除备份
	 * @param des 目标ann文件
	 */
	private boolean restoreFromNoteDir (File des) {
		// The backup path is noteDir/<bookId>/note.ann.
		String src = noteDir.getAbsolutePath() + File.separator + bookId + File.separator + "note" + noteExtension;
		File file = new File(src);
		if (file.exists()) {
			NoteFiles.copyFile(file, des.getParentFile(), des.getName());
			String dirPath = rootDir + File.separator + "note";
			// The backup is also copied into rootDir/note and then deleted, so a later restore
			// finds it through restoreFromBookDir.
			NoteFiles.copyFile(file, new File(dirPath), des.getName());
			NoteFiles.deleteFile(file);
			return true;
		}
		return false;
	}
	
	/**
	 * 从固定根目录下note文件夹内备份文件恢复
	 * @param des 目标ann文件
	 */
	private boolean restoreFromBookDir (File des) {
		
		String fileName = bookId + noteExtension;
		// The backup path is rootDir/note/<bookId>.ann, and it is copied over the target under the
		// target's own name.
		File file = new File(rootDir + File.separator + "note" + File.separator + fileName);
		if (file.exists()) {
			NoteFiles.copyFile(file, des.getParentFile(), des.getName());
			return true;
		}
		return false;
	}

	/*************************************常规阅读*****************************************/

	public void parsePages(List<Map<String, Object>> list, Handler handler) {
		// For each usable Page, adds one map to list holding the page number, the type, a zoom
		// derived from the page height and one list per kind of annotation. A Page is skipped when
		// its Type is empty, its Height is zero or it has no child nodes. The handler gets an
		// empty message 0 after every map is added.
		if (document == null) return;
		NodeList pageElements = document.getElementsByTagName("Page");
		if (pageElements == null || 0 == pageElements.getLength()) return ;
		for (int i = 0; i < pageElements.getLength(); i++) {
			Element page = (Element) pageElements.item(i);
			String pageNum = page.getAttribute("PageNum");
			String typeAttr = page.getAttribute("Type");
			if (typeAttr == null || "".equals(typeAttr)) continue;
			int type = Integer.parseInt(typeAttr);
			float pageHeight = NoteNumbers.toInt(page.getAttribute("Height"));
			if (pageHeight == 0) continue;
			// Example: a stored Height of 206 gives zoomValue 103 / 206 = 0.5.
			float pageZoom = 103 / pageHeight;
			Map<String, Object> map = new HashMap<String, Object>();
			List<Map<String, Object>> lineList = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> lLineList = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> hLineList = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> tagList = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> linkList = new ArrayList<Map<String, Object>>();
			// 解析page元素基本信息
			
			long maxTime = 0;
			// Children include whitespace text nodes, which the instanceof check below passes
			// over.
			NodeList childNodes = page.getChildNodes();
			if (childNodes == null || 0 == childNodes.getLength())
				continue;
			for (int j = 0; j < childNodes.getLength(); j++) {
				Node file = childNodes.item(j);
				if (!(file instanceof Element))
					continue;
				Element fileElement = (Element) file;
				float sx = NoteNumbers.toFloat(fileElement.getAttribute("X"));
				float sy = NoteNumbers.toFloat(fileElement.getAttribute("Y"));
				float ex = sx
						+ NoteNumbers.toFloat(fileElement.getAttribute("Width"));
				float ey = sy
						+ NoteNumbers.toFloat(fileElement.getAttribute("Height"));
				//找出最新注记的时间
				String timeStr = fileElement.getAttribute("datetime");
				// An empty or malformed datetime only prints a stack trace; maxTime keeps the
				// newest time seen so far, and 0 means none of the entries parsed.
				try {
					long time = dateFormat.parse(timeStr).getTime();
					if (time > maxTime) {
						maxTime = time;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				String positionStr = fileElement.getAttribute("Relative");
				// 相对书籍原页的大小
				String[] strPosition = positionStr.split(",");
				// 注记高度为0时不解析该注记
				if (strPosition != null && strPosition.length == 3) {
					// "Relative" has the form "0,width,height", written when the annotation was
					// saved. An entry whose height is 0 is dropped, and any other format is used
					// without scaling.
					float fileHeight = NoteNumbers.toFloat(strPosition[2]);
					if (fileHeight == 0)
						continue;
					// 相对高度与页高不同时修正坐标
					if (fileHeight != pageHeight) {
						// Example: a page Height of 1000 with a Relative height of 500 gives 1000
						// / 500 * 2 = 4, so the bounds (10, 20)-(60, 40) become (40, 80)-(240,
						// 160).
						float fileZoom = pageHeight / fileHeight * 2;
						sx *= fileZoom;
						sy *= fileZoom;
						ex *= fileZoom;
						ey *= fileZoom;

					}
				}

				Map<String, Object> poi = new HashMap<String, Object>();
				poi.put("sx", sx);
				poi.put("sy", sy);
				poi.put("ex", ex);
				poi.put("ey", ey);
				
				String penWidthStr = fileElement.getAttribute("PenWidth");
				String colorStr = fileElement.getAttribute("Color");

				// penWidth and penColor are put in the map only when the attribute is present, so
				// consumers must handle a missing key.
				if (penWidthStr != null && !"".equals(penWidthStr)) {
					poi.put("penWidth", Float.parseFloat(penWidthStr));
				}

				if (colorStr != null && !"".equals(colorStr)) {
					// A stored Color of 255 (0x0000FF) becomes 0x80FF0000 through
					// reverseColorBytes.
					poi.put("penColor", reverseColorBytes(Integer.parseInt(colorStr)));
				}
				
				// Elements with an unknown tag still have their time counted in maxTime but go
				// into no list.
				if (lineTag.equals(fileElement.getTagName())) {
					lineList.add(poi);
				} else if (highLightTag.equals(fileElement.getTagName())) {
					hLineList.add(poi);
				} else if (freedomLineTag.equals(fileElement.getTagName())) {
					// The freedom line's points are scaled by the current penScale field rather
					// than by the fileZoom computed above.
					LiberalLine liberalLine = parseFreedomLine(fileElement, sx, sy);
					if (liberalLine != null) {
						poi.put("liberalL", liberalLine);
						lLineList.add(poi);
					}
				} else if (linkTag.equals(fileElement.getTagName())) {
					NoteLink link = parseLink(fileElement);
					poi.put("link", link);
					linkList.add(poi);
				} else if (noteTag.equals(fileElement.getTagName())) {
					String text = fileElement.getAttribute("Text");
					poi.put("content", text);
					tagList.add(poi);
				}
			}
			map.put("pageNum", pageNum);
			map.put("pageType", type);
			map.put("zoomValue", pageZoom);
			map.put("lines", lineList);
			map.put("liberalLs", lLineList);
			map.put("highLts", hLineList);
			map.put("notes", tagList);
			map.put("links", linkList);
			map.put("haszoomimg", true);
			// Milliseconds of the newest parsable datetime on the page, or 0.
			map.put("datetime", maxTime);
			list.add(map);
			if (handler != null) {
				handler.sendEmptyMessage(0);
			}
		}
	}
	
	public void restorePageLayers(String pageNum, String pageType, int x, int y) {
		
		if (document == null) return;
		if (noteContainer == null) return;
		if (noteView == null) return;
		NodeList pageElements = document.getElementsByTagName("Page");
		if (pageElements == null || 0 == pageElements.getLength()) return ;
		for (int i = 0; i < pageElements.getLength(); i++) {
			Element page = (Element) pageElements.item(i);
			String pn = page.getAttribute("PageNum");
			String tp = page.getAttribute("Type");
			// Both values are compared as strings, so "07" does not match "7".
			if (!pageNum.equals(pn) || !pageType.equals(tp)) continue ;
			// 解析page元素基本信息
			NodeList childNodes = page.getChildNodes();
			// A matching Page with no children stops the whole method, so later duplicate Pages
			// are not examined.
			if (childNodes == null || 0 == childNodes.getLength())
				return ;
			
			float pageWidth = NoteNumbers.toInt(page.getAttribute("Width"));
			float pageHeight = NoteNumbers.toInt(page.getAttribute("Height"));
			
			if (pageWidth == 0 || pageHeight == 0) continue;
			
			// Example: a view height of 1600 over a stored Height of 800 gives a zoom of 2.
			zoom = y/pageHeight;
			noteContainer.setmPageWidth((int)pageWidth);
			noteContainer.setmPageHeight((int)pageHeight);
			noteView.setmZoomCurValue(zoom);
			for (int j = 0; j < childNodes.getLength(); j++) {
				Node file = childNodes.item(j);
				if (!(file instanceof Element))
					continue;
				Element fileElement = (Element) file;
				float sx = NoteNumbers.toFloat(fileElement.getAttribute("X"));
				float sy = NoteNumbers.toFloat(fileElement.getAttribute("Y"));
				float ex = sx
						+ NoteNumbers.toFloat(fileElement.getAttribute("Width"));
				float ey = sy
						+ NoteNumbers.toFloat(fileElement.getAttribute("Height"));
				String positionStr = fileElement.getAttribute("Relative");
				// 相对书籍原页的大小
				String[] strPosition = positionStr.split(",");
				// 注记高度为0时不解析该注记
				if (strPosition != null && strPosition.length == 3) {
					// Unlike parsePages, this uses Float.parseFloat directly, so a non-numeric
					// height throws a NumberFormatException out of the method.
					float fileHeight = Float.parseFloat(strPosition[2]);
					if (fileHeight == 0)
						continue;
					// 相对高度与页高不同时修正坐标
					if (fileHeight != pageHeight) {
						// The scale is kept in the field so that applyPenStyle halves the pen
						// width and parseFreedomLine scales the points for this same element.
						penScale = pageHeight/fileHeight*2;
						sx *= penScale;
						sy *= penScale;
						ex *= penScale;
						ey *= penScale;
					} else {
						// Reset to 1 only when Relative has three parts; other elements keep the
						// previous element's scale.
						penScale = 1;
					}
				}

				// Runs before the tag branches because every branch binds the same shared paint,
				// and this call sets its stroke width and color.
				applyPenStyle(fileElement);
				
				// mode: 3直线, 4高亮, 5自由线, 6链接
				if (lineTag.equals(fileElement.getTagName())) {
					// A straight line is snapped to its longer axis. Example: (10, 20)-(110, 30)
					// spans 100 across and 10 down, so ey becomes 20 and the line is horizontal.
					if (Math.abs(ex - sx) > Math.abs(ey - sy)) {
						ey = sy;
					} else {
						ex = sx;
					}
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeCap(Paint.Cap.ROUND);
					NoteLayer layerLine = popNoteLayer();
					layerLine.mode = 3;
					bindLayer(page, fileElement, sx, sy, ex, ey, layerLine);
				} else if (highLightTag.equals(fileElement.getTagName())) {
					paint.setStyle(Paint.Style.FILL);
					paint.setStrokeCap(Paint.Cap.ROUND);
					NoteLayer layerHT = popNoteLayer();
					layerHT.mode = 4;
					bindLayer(page, fileElement, sx, sy, ex, ey, layerHT);
				} else if (freedomLineTag.equals(fileElement.getTagName())) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeCap(Paint.Cap.ROUND);
					LiberalLine liberalLine = parseFreedomLine(fileElement, sx, sy);
					if (liberalLine != null) {
						NoteLayer layerLineL = popNoteLayer();
						layerLineL.mode = 5;
						layerLineL.setmLiberalLine(liberalLine);
						bindLayer(page, fileElement, sx, sy, ex, ey, layerLineL);
					}
				} else if (linkTag.equals(fileElement.getTagName())) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeCap(Paint.Cap.ROUND);
					NoteLink link = parseLink(fileElement);
					NoteLayer layerL = popNoteLayer();
					layerL.mode = 6;
					layerL.setmNoteLink(link);
					bindLayer(page, fileElement, sx, sy, ex, ey, layerL);
				} else if (noteTag.equals(fileElement.getTagName())) {
					String text = fileElement.getAttribute("Text");
					// Tag layers come from a pool that is refilled when empty, the same pattern
					// popNoteLayer uses for note layers.
					if (noteContainer.tagLayerPool.empty()) {
						noteContainer.fillTagLayerPool();
					}
					TagLayer tagLayer = noteContainer.tagLayerPool.pop();
					tagLayer.element = fileElement;
					tagLayer.sourceElement = page;
					tagLayer.bind(sx, sy, sx
							+ DensityUtil.dipToPx(context, 40), sy
							+ DensityUtil.dipToPx(context, 40), zoom, text, noteContainer, popContainer, noteView);
					tagLayer.text = text;
					// The label is forced opaque. Example: 0x80FF0000 becomes 0xFFFF0000.
					tagLayer.label.setTextColor(paint.getColor() | 0XFF000000);

					noteContainer.tagLayerList.add(tagLayer);
					// Tags are placed at the page coordinates and scaled by the same zoom as the
					// note layers, with no offset.
					tagLayer.setScaleAndOffset(zoom, 0, 0);
				}
			}
		}
	}
	
	/**
	 * 解析超链接
	 * @param fileElement
	 */
	private NoteLink parseLink (Element fileElement) {
		
		// Both the hyperlink and the page target are read; which one is used depends on what
		// NoteLink.setLink makes of them.
		NoteLink link = new NoteLink(context);
		String relativePath = fileElement.getAttribute("Hyperlink");
		String content = fileElement.getAttribute("PageNum");
		int type = NoteNumbers.toInt(fileElement.getAttribute("PageType"));
		link.setLink(relativePath, type, NoteNumbers.toInt(content));
		link.setHandler(noteView.getmNoteHandler());
		return link;
	}
	
	/**
	 * 解析自由线数据
	 */
	private LiberalLine parseFreedomLine (Element fileElement, float sx, float sy) {
		
		// The points are parsed from two comma-separated lists and paired by index. Java's split
		// drops trailing empty strings, so the trailing comma that writeFreedomPoints writes adds
		// no extra point. The shorter list sets the number of points.
		LiberalLine ll = new LiberalLine();
		String pointX = fileElement.getAttribute("POINTX");
		String pointY = fileElement.getAttribute("POINTY");
		List<PointF> pts = new ArrayList<PointF>();
		String[] xArr = pointX.split(",");
		String[] yArr = pointY.split(",");
		int len = Math.min(xArr.length, yArr.length);
		// Starting at the origin means a first point within 5 units of (0, 0) on both axes is also
		// skipped.
		float lastX = 0;
		float lastY = 0;
		for (int i = 0; i < len; i++) {
			String sX = xArr[i];
			String sY = yArr[i];
			// 遇到空值即结束
			if (TextUtils.isEmpty(sX) || TextUtils.isEmpty(sY)) break;
			float pX = Float.parseFloat(sX);
			float pY = Float.parseFloat(sY);
			// 跳过与上一点过近的点
			if (Math.abs(lastX - pX) < 5 && Math.abs(lastY - pY) < 5) {
				continue;
			}
			lastX = pX;
			lastY = pY;
			pts.add(new PointF(pX * penScale, pY * penScale));
		}
		if (pts.size() > 0) {
			// The offset is measured from the scaled first point to the element's top-left corner.
			// If no points are parsed, no offset is set and the point list is empty.
			ll.setOffsetX(pts.get(0).x - sx);
			ll.setOffsetY(pts.get(0).y - sy);
		}
		ll.setPoints(pts);
		return ll;
	}
	
	/**
	 * 绑定layer
	 * @param controlFileElement page元素
	 * @param fileElement 注记元素
	 * @param sx
	 * @param sy
	 * @param ex
	 * @param ey
	 * @param layerMode
	 */
	private void bindLayer(Element controlFileElement, Element fileElement, float sx, float sy,
			float ex, float ey, NoteLayer layerMode) {

		// Keeping the annotation element and its Page lets removeNote detach the element and lets
		// updateNoteLocation rewrite it later.
		layerMode.element = fileElement;
		layerMode.backupElement = controlFileElement;
		layerMode.bindNote(sx, sy, ex, ey, noteView, paint, noteContainer, popContainer);
		noteContainer.noteLayerList.add(layerMode);

		// This runs after the layer is added to the list, using the zoom computed by
		// restorePageLayers.
		layerMode.applyZoom(zoom, 0, 0);
	}
	
	/**
	 * 将Notes的颜色数据转换成画布Paint的颜色确数据
	 * @param color
	 * @return
	 */
	public int reverseColorBytes(int color) {
		// Reverses the order of the low three bytes and sets alpha to 0x80; any incoming alpha is
		// dropped. Example: 0x00112233 gives 0x80332211. The method is its own inverse on the RGB
		// part, so it serves both for reading and for writing colors.
		int[] bColor = new int[3];
		for (int i = 0; i < 3; i++) {
			bColor[i] = color >> (i * 8) & 0xFF;
		}

		// Adding the bytes cannot carry into the alpha byte, because each one fits in its own
		// 8-bit slot.
		int newColor = 0X80000000;
		for (int i = 0; i < 3; i++) {
			newColor += bColor[i] << ((2 - i) * 8);
		}
		return newColor;
	}
	
	private NoteLayer popNoteLayer() {
		
		// The pool is refilled when empty, so a pop never hits an empty stack.
		if (noteContainer.noteLayerPool.empty()) {
			noteContainer.fillNoteLayerPool();
		}
		return noteContainer.noteLayerPool.pop();
	}
	
	/**
	 * 将注记笔的笔风格信息存入画笔
	 * @param fileElement 注记Element
	 */
	private void applyPenStyle(Element fileElement) {
		
		String penWidthStr = fileElement.getAttribute("PenWidth");
		String colorStr = fileElement.getAttribute("Color");

		if (penWidthStr != null && !"".equals(penWidthStr)) {
			float penWidth = Float.parseFloat(penWidthStr);
			// 坐标经过缩放时笔宽减半
			float n = 1;
			// Coordinates that were rescaled for this element also get half the stored pen width.
			// Example: PenWidth 8 with penScale 4 gives a stroke of 4.
			if (penScale != 1) {
				n = 0.5f;
			}
			strokeWidth = penWidth * n;
			paint.setStrokeWidth(strokeWidth);
		} else {
			// The default stroke of 5 is set on paint only; the strokeWidth field keeps its old
			// value.
			paint.setStrokeWidth(5);
		}

		if (colorStr != null && !"".equals(colorStr)) {
			int color = Integer.parseInt(colorStr);
			paint.setColor(reverseColorBytes(color));
		} else {
			// With no stored Color, the paint gets semi-transparent 0x800000FF.
			paint.setColor(0X800000FF);
		}
	}
	
	/**
	 * 保存NoteLayer到内存Note中
	 * @param nLayer
	 * @param tLayer
	 * @param pageNum
	 * @param pageType
	 * @param x
	 * @param y
	 */
	public synchronized void saveNoteEntry(NoteLayer nLayer, TagLayer tLayer,
			String pageNum, String pageType, String x, String y) {
		
		// Nothing is written when there is no document, no layer at all, an empty page number, or
		// a layer that is no longer active.
		if (document == null) return;
		if (nLayer == null && tLayer == null || pageNum == null || "".equals(pageNum)) {
			return;
		}
		
		if (nLayer != null && !nLayer.active) return;
		if (tLayer != null && !tLayer.active) return;
		
		NodeList pageElements = document.getElementsByTagName("Page");
		if (pageElements != null && 0 != pageElements.getLength()) {
			boolean pageAppended = false;
			// Every Page that matches gets its own copy of the entry, and the layer's element and
			// backupElement end up pointing at the last one appended.
			for (int i = 0; i < pageElements.getLength(); i++) {
				Element page = (Element) pageElements.item(i);
				String pn = page.getAttribute("PageNum");
				String tp = page.getAttribute("Type");
				if (pageNum.equals(pn) && pageType.equals(tp)) {
					pageAppended = true;
					appendNoteElements(nLayer, tLayer, page, x, y);
				}
			}
			// A new Page is created only when no Page matches; creating it also raises TotalPage
			// NUM by one.
			if (!pageAppended) {
				Element newPageElement = createPageElement(pageNum, pageType, x, y);
				getNotationElement().appendChild(newPageElement);
				appendNoteElements(nLayer, tLayer, newPageElement, x, y);
			}
		} else {
			Element newPageElement = createPageElement(pageNum, pageType, x, y);
			getNotationElement().appendChild(newPageElement);
			appendNoteElements(nLayer, tLayer, newPageElement, x, y);
		}
		// The edit exists only in memory until the background save writes it to disk.
		saveDocumentAsync();
	}
	
	/**
	 * 创建新的Page元素
	 * @param pageNum
	 * @param pageType
	 * @param x
	 * @param y
	 * @return
	 */
	public Element createPageElement(String pageNum, String pageType, String x,
			String y) {
		Element pageElement = document.createElement("Page");
		pageElement.setAttribute("Type", pageType);
		pageElement.setAttribute("PageNum", pageNum);
		pageElement.setAttribute("Insert", "0");
		pageElement.setAttribute("Width", x);
		pageElement.setAttribute("Height", y);
		
		// 去首节点的元素属性，设置TotalPage NUM的值。
		NodeList totalPageElements = document.getElementsByTagName("TotalPage");
		// Assumes the document has a TotalPage element with a numeric NUM, as the skeleton from
		// createEmptyDocumentXml does; the count is raised here even though the caller appends the
		// Page.
		Element totalPageElement = (Element) totalPageElements.item(0);
		int totalNum = Integer.parseInt(totalPageElement.getAttribute("NUM"));
		totalPageElement.setAttribute("NUM", String.valueOf(totalNum + 1));
		return pageElement;
	}
	
	/**
	 * 获取Notation元素
	 * @return 如果Notation非空，则返回notation元素，否则返回null
	 */
	public Element getNotationElement () {
		// Returns the first Notation element only.
		NodeList notations = document.getElementsByTagName("Notation");
		if (notations != null && 0 != notations.getLength()) {
			return (Element) notations.item(0);
		}
		return null;
	}
	
	/**
	 * 更新注记位置及xml内容
	 * @param nLayer
	 * @param tLayer
	 * @param p
	 */
	public synchronized void updateNoteLocation(NoteLayer nLayer, TagLayer tLayer, PointF p) {
		
		Element fileElement = null;
		if (nLayer != null && nLayer.element != null) {
			fileElement = nLayer.element;
			if (fileElement == null){
				return;
			}
			
			// The pen width is stored in page units. Example: a stroke of 10 at zoom 2 is stored
			// as "5.0".
			fileElement.setAttribute("PenWidth", String.valueOf(nLayer.paint.getStrokeWidth() / nLayer.getmZoomCurValue()));
			
			writeLayerAttributes(nLayer, dateFormat, fileElement, String.valueOf(noteContainer.getmPageWidth()),
					String.valueOf(noteContainer.getmPageHeight()));
			
			// writeLayerAttributes above has already refreshed Relative, the size, Color and
			// datetime; here only mode-specific data is rewritten.
			if (nLayer.mode == 5) {
				
				writeFreedomPoints(fileElement, nLayer);
				
			} else if (nLayer.mode == 6) {
				
				NoteLink noteLink = nLayer.getmNoteLink();
				// Link type 3 stores a page target and type 0 a hyperlink; each branch removes the
				// other's attributes so only one target stays. Other types leave the attributes as
				// they are.
				if (noteLink.getLinkType() == 3) {
					fileElement.removeAttribute("Hyperlink");
					fileElement.setAttribute("PageNum", String.valueOf(noteLink.getPageNum()));
					fileElement.setAttribute("PageType", String.valueOf(noteLink.getPageType()));
				} else if (noteLink.getLinkType() == 0) {
					
					fileElement.removeAttribute("PageNum");
					fileElement.removeAttribute("PageType");
					fileElement.setAttribute("Hyperlink", String.valueOf(noteLink.getHyperlink()));
				}
			}
		}
		// When both layers are given, the tag's element replaces the note layer's, so only the tag
		// element receives the new X and Y.
		if (tLayer != null && tLayer.element != null) {
			fileElement = tLayer.element;
			if (fileElement == null) return;
			
			fileElement.setAttribute("Text", tLayer.text);
			fileElement.setAttribute("Relative", "0," + noteContainer.getmPageWidth() + "," + noteContainer.getmPageHeight());
			fileElement.setAttribute("Color", String.valueOf(reverseColorBytes(tLayer.label.getTextColors()
					.getDefaultColor())));
		}
		if (fileElement == null) return;
		// The given point overwrites the X and Y that writeLayerAttributes just derived from the
		// layer bounds.
		fileElement.setAttribute("X", String.valueOf(p.x));
		fileElement.setAttribute("Y", String.valueOf(p.y));
		
		saveDocumentAsync();
	}
	
	/**
	 * 删除注记数据
	 * @param layer
	 * @param tagLayer
	 */
	public synchronized void removeNote(NoteLayer layer, TagLayer tagLayer) {
		
		// Each element is detached from the Page it was bound with; the Page itself stays even if
		// it is now empty, and TotalPage is not changed.
		if (layer != null && layer.element != null && layer.backupElement != null) {
			layer.backupElement.removeChild(layer.element);
		}
		if (tagLayer != null && tagLayer.element != null && tagLayer.sourceElement != null) {
			tagLayer.sourceElement.removeChild(tagLayer.element);
		}
		
		saveDocumentAsync();
	}
	
	/**
	 * 删除标注
	 * @param pageNum
	 * @param pageType
	 */
	public synchronized void removePage(String pageNum, String pageType) {
		
		if (document == null) return;
		if (noteContainer == null) return;
		if (noteView == null) return;
		NodeList pageElements = document.getElementsByTagName("Page");
		if (pageElements == null || 0 == pageElements.getLength()) return ;
		// The Page list from the DOM is live, so removing a match shifts the remaining items down
		// by one.
		for (int i = 0; i < pageElements.getLength(); i++) {
			Element page = (Element) pageElements.item(i);
			String pn = page.getAttribute("PageNum");
			String tp = page.getAttribute("Type");
			if (pageNum.equals(pn) && pageType.equals(tp)) {
				// If the removed Page is the one shown now, the note board is hidden and its
				// layers are cleared.
				page.getParentNode().removeChild(page);
				int pN = Integer.parseInt(pageNum);
				int TP = Integer.parseInt(pageType);
				// 删除的是当前显示的页时清空注记板
				if (TP == noteContainer.currentPageType && pN == noteContainer.currentPageNum) {
					// 使注记板不可见
					noteContainer.setVisibility(View.GONE);
					noteContainer.clearLayers();
				}
			}
		}
		
		// 去首节点的元素属性，设置TotalPage NUM的值。
		Element totalPageElement = (Element) document.getElementsByTagName("TotalPage").item(0);
		// NUM is lowered by one after the scan, whether or not a Page was removed.
		int totalNum = Integer.parseInt(totalPageElement.getAttribute("NUM"));
		totalPageElement.setAttribute("NUM", String.valueOf(totalNum - 1));
		saveDocumentAsync();
	}
	
	/**
	 * 清空所有标注信息
	 */
	public synchronized void clearAllPages() {
		
		if (document == null) return;
		NodeList pages = document.getElementsByTagName("Page");
		if (pages == null) return ;
		int len = pages.getLength();
		// Iterating from the end keeps the indexes of the live list valid while items are removed.
		for (int i = len - 1; i >= 0; i--) {
			Node item = pages.item(i);
			item.getParentNode().removeChild(item);
		}
		noteContainer.setVisibility(View.GONE);
		noteContainer.clearLayers();
		Element totalPageElement = (Element) document.getElementsByTagName("TotalPage").item(0);
		// The count is reset to 0 rather than lowered once per removed Page.
		totalPageElement.setAttribute("NUM", "0");
		saveDocumentAsync();
	}
	
	/**
	 * 删除最近一条注记
	 * @param pageNum
	 * @param pageType
	 */
	public synchronized void removeLastNote(String pageNum, String pageType) {
		Element pageElement = findPageElement(pageNum, pageType);
		if (pageElement == null)
			return;
		// The newest annotation is taken to be the Page's last child; a Note maps to the last tag
		// layer and anything else to the last note layer.
		if (pageElement.hasChildNodes()) {
			Node item = pageElement.getLastChild();
			if (item.getNodeName() == null)
				return;
			if (item.getNodeName().equals("Note")) {
				noteContainer.tagLayerList.getLast().delete();
			} else {
				noteContainer.noteLayerList.getLast().discard();
			}
			// This check only sees a change if the delete or discard call removed the child from
			// this Page; when the Page becomes empty it is removed and the count is lowered.
			if (!pageElement.hasChildNodes()) {
				// 去除page元素
				pageElement.getParentNode().removeChild(pageElement);
				// 去首节点的元素属性，设置TotalPage NUM的值。
				Element totalPageElement = (Element) document.getElementsByTagName("TotalPage").item(0);
				int totalNum = Integer.parseInt(totalPageElement.getAttribute("NUM"));
				totalPageElement.setAttribute("NUM", String.valueOf(totalNum - 1));
			}
		}
		saveDocumentAsync();
	}
	
	/**
	 * Returns the first matching Page, or null when there is no match or any of document,
	 * noteContainer and noteView is missing.
	 */
	private Element findPageElement(String pageNum, String pageType) {
		if (document == null)
			return null;
		if (noteContainer == null)
			return null;
		if (noteView == null)
			return null;
		NodeList pages = document.getElementsByTagName("Page");
		if (pages == null || 0 == pages.getLength())
			return null;
		for (int i = 0; i < pages.getLength(); i++) {
			Element pageElement = (Element) pages.item(i);
			String pn = pageElement.getAttribute("PageNum");
			String tp = pageElement.getAttribute("Type");
			if (pageNum.equals(pn) && pageType.equals(tp)) {
				return pageElement;
			}
		}
		return null;
	}
	
	/**
	 * 添加节点到Document
	 * @param nLayer
	 * @param tLayer
	 * @param pageElement
	 * @param x
	 * @param y
	 */
	private void appendNoteElements(NoteLayer nLayer, TagLayer tLayer,
			Element pageElement, String x, String y) {
		
		if (nLayer != null) {
			Element fileElement = null;
			// mode: 3直线, 1/4高亮, 5自由线, 6链接
			if (nLayer.mode == 3) {
				fileElement = document.createElement(lineTag);
				// The pen width is set before writeLayerAttributes, because a zero width or height
				// there copies this PenWidth value.
				fileElement.setAttribute("PenWidth",
						String.valueOf(nLayer.paint.getStrokeWidth() / nLayer.getmZoomCurValue()));
				// 写入文件位置
				writeLayerAttributes(nLayer, dateFormat, fileElement, x, y);
			} else if (nLayer.mode == 1) {
				fileElement = document.createElement(highLightTag);
				fileElement.setAttribute("PenWidth",
						String.valueOf(nLayer.paint.getStrokeWidth() / nLayer.getmZoomCurValue()));
				// 写入文件位置
				writeLayerAttributes(nLayer, dateFormat, fileElement, x, y);
				// Y is overwritten with minY minus half the stored pen width. Example: minY 50
				// with PenWidth 10 gives Y = 45.0.
				float pw = Float.parseFloat(fileElement.getAttribute("PenWidth"));
				fileElement.setAttribute("Y", String.valueOf(nLayer.minY - pw / 2));
			} else if (nLayer.mode == 4) {
				fileElement = document.createElement(highLightTag);
				writeLayerAttributes(nLayer, dateFormat, fileElement, x, y);
			} else if (nLayer.mode == 5) {
				fileElement = createFreedomLineElement(nLayer, dateFormat, x, y);
				if (fileElement != null) {
					writeFreedomPoints(fileElement, nLayer);
				}
			} else if (nLayer.mode == 6) {
				fileElement = createLinkElement(nLayer, dateFormat, x, y);
			}
			// An element is appended and bound to the layer only if its mode produced one; a link
			// layer without a NoteLink is not saved.
			if (fileElement != null) {
				pageElement.appendChild(fileElement);
				nLayer.element = fileElement;
				nLayer.backupElement = pageElement;
			}
		}
		if (tLayer != null) {
			Element fileElement = document.createElement(noteTag);
			// 写入文件位置
			fileElement
					.setAttribute("Relative", "0," + x + "," + y);
			fileElement.setAttribute("X", String.valueOf(tLayer.pageX));
			fileElement.setAttribute("Y", String.valueOf(tLayer.pageY));
			// A tag is stored as a fixed 72 by 72 box at the tag's page position.
			fileElement.setAttribute("Width", "72");
			fileElement.setAttribute("Height", "72");
			// The tag color is taken from noteView's current paint color, not from the tag's
			// label.
			fileElement.setAttribute("Color", String.valueOf(reverseColorBytes(noteView.paintColor)));
			fileElement.setAttribute("datetime", dateFormat.format(new Date()));
			fileElement.setAttribute("Text", tLayer.text);
			pageElement.appendChild(fileElement);
			tLayer.element = fileElement;
			tLayer.sourceElement = pageElement;
		}
	}
	
	/**
	 * 添加一条连接注记子元素
	 * @param layer
	 * @param format
	 * @param x
	 * @param y
	 * @return
	 */
	private Element createLinkElement(NoteLayer layer,
			SimpleDateFormat format, String x, String y) {
		
		// Returns null when the layer has no link, so the caller appends nothing.
		NoteLink link = layer.getmNoteLink();
		if (link == null) return null;
		
		Element fileElement = document.createElement(linkTag);
		// 写入文件位置
		writeLayerAttributes(layer, format, fileElement, x, y);
		
		fileElement.setAttribute("PenWidth",
				String.valueOf(layer.paint.getStrokeWidth() / layer.getmZoomCurValue()));
		
		// Types 0 and 1 store Hyperlink and type 3 stores PageNum and PageType; any other type
		// stores no target.
		if (link.getLinkType() == 0 || link.getLinkType() == 1) {
			fileElement.setAttribute("Hyperlink", link.getHyperlink());
		} else if (link.getLinkType() == 3) {
			fileElement.setAttribute("PageNum", String.valueOf(link.getPageNum()));
			fileElement.setAttribute("PageType", String.valueOf(link.getPageType()));
		}
		return fileElement;
	}
	
	/**
	 * 写入一条点数据到注记Element
	 * @param fileElement 注记Element
	 * @param layer 笔记图层
	 */
	private void writeFreedomPoints(Element fileElement, NoteLayer layer) {
		
		// Each value is followed by a comma, so "1.0,2.0," is written; parseFreedomLine's split
		// drops the trailing empty string.
		String pointXStr = "";
		String pointYStr = "";
		LiberalLine ll = layer.getmLiberalLine();
		List<PointF> ptfs = ll.getPoints();
		for (PointF ptf : ptfs) {
			pointXStr += String.valueOf(ptf.x) + ",";
			pointYStr += String.valueOf(ptf.y) + ",";
		}
		fileElement.setAttribute("POINTX", pointXStr);
		fileElement.setAttribute("POINTY", pointYStr);
	}
	
	/**
	 * 写入公共属性信息
	 * @param layer
	 * @param format
	 * @param fileElement
	 */
	private void writeLayerAttributes(NoteLayer layer,
			SimpleDateFormat format, Element fileElement, String x,
			String y) {

		// The size is taken from the layer's tracked bounds, in page units.
		float width = layer.maxX - layer.minX;
		float height = layer.maxY - layer.minY;
		// 写入文件位置
		fileElement
				.setAttribute("Relative", "0," + x + "," + y);
		int minX = (int) layer.minX;
		int minY = (int) layer.minY;
		// Mode 1 grows the box by half the pen width in page units on each side. Example: minX
		// 100, minY 50, stroke 20, zoom 2 gives X 95, Y 45, and a width 10 larger.
		if (layer.mode == 1) {
			minX = (int) (minX - layer.paint.getStrokeWidth()
					/ layer.getmZoomCurValue() / 2);
			minY = (int) (minY - layer.paint.getStrokeWidth()
					/ layer.getmZoomCurValue() / 2);
			width += layer.paint.getStrokeWidth() / layer.getmZoomCurValue();
			height += layer.paint.getStrokeWidth() / layer.getmZoomCurValue();
		}
		// X and Y are stored truncated to int, while Width and Height stay floats.
		fileElement.setAttribute("X", String.valueOf(minX));
		
		fileElement.setAttribute("Y", String.valueOf(minY));
		if (width != 0) {
			fileElement.setAttribute("Width", String.valueOf(width));
		} else {
			// A line of zero extent stores 0; other modes fall back to the PenWidth attribute, so
			// a single dot keeps a visible size.
			if (layer.mode == 3) {
				
				fileElement.setAttribute("Width", "0");
			} else {
				fileElement.setAttribute("Width",
						fileElement.getAttribute("PenWidth"));
			}
		}
		if (height != 0) {
			fileElement.setAttribute("Height", String.valueOf(height));
		} else {
			if (layer.mode == 3) {
				
				fileElement.setAttribute("Height", "0");
				
			} else {
				fileElement.setAttribute("Height",
						fileElement.getAttribute("PenWidth"));
			}
		}
		
		// The color goes through the same byte reversal used when reading, so saving and loading
		// give back the paint's RGB with alpha 0x80.
		fileElement.setAttribute("Color", String.valueOf(reverseColorBytes(layer.paint.getColor())));
		fileElement.setAttribute("datetime", format.format(new Date()));
	}
	
	/**
	 * 新建一条自由线注记Element
	 * @param layer 笔记图层
	 * @param format 格式
	 * @param x 当前页宽度
	 * @param y 当前页高度
	 * @return 返回新建的Element对象
	 */
	public Element createFreedomLineElement(NoteLayer layer,
			SimpleDateFormat format, String x, String y) {
		Element fileElement = document.createElement(freedomLineTag);
		// The pen width is stored in page units, as for the other modes.
		fileElement.setAttribute("PenWidth", String.valueOf(layer.paint.getStrokeWidth()/layer.getmZoomCurValue()));
		fileElement.setAttribute("Relative", "0," + x + "," + y);
		// Unlike writeLayerAttributes, X and Y keep their fractional part here.
		fileElement.setAttribute("X", String.valueOf(layer.minX));
		fileElement.setAttribute("Y", String.valueOf(layer.minY));
		fileElement.setAttribute("Width", String.valueOf(layer.maxX - layer.minX));
		fileElement.setAttribute("Height", String.valueOf(layer.maxY - layer.minY));
		fileElement.setAttribute("Color", String.valueOf(reverseColorBytes(layer.paint.getColor())));
		fileElement.setAttribute("datetime", format.format(new Date()));
		return fileElement;
	}
	
	/**
	 * 将Document对象保存到本地文件
	 */
	public void saveDocument() {
		// The lock serializes writes to the file even if two save threads start at once; the
		// edits of the DOM take it too, so none changes the tree while it is written.
		synchronized (this) {
			// Does nothing before a successful loadNotes, since both paths are set there.
			if (document == null ||filePath==null || tempPath == null) return;
			
			// The tree is written to the temp file first, so the note file is left as it was if
			// the write fails.
			File tempFile = new File(tempPath);
			File file = new File(filePath);
			
			Transformer transformer = null;
			FileOutputStream fos = null;
			try {
				transformer = TransformerFactory.newInstance().newTransformer();
				DOMSource dom = new DOMSource(document);
				if (!tempFile.exists()) {
					tempFile.createNewFile();
				}
				// The output encoding matches the gb2312 declared when the skeleton file was
				// created.
				fos = new FileOutputStream(tempFile);
				StreamResult sr = new StreamResult(fos);
				transformer.setOutputProperty(OutputKeys.ENCODING, "GB2312");
				transformer.transform(dom, sr);
			} catch (Exception e) {
				logError(e, "save");
				// A failed write removes the partial temp file, so the existence check below skips
				// the replacement.
				tempFile.delete();
			} finally {
				if (transformer!=null) {
					transformer.reset();
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e2) {
					}
				}
			}
			// The old file is deleted before the rename, and the rename's result is not checked.
			if (tempFile.exists()) {
				file.delete();
				tempFile.renameTo(file);
			}
		}
	}
	
	/**
	 * 创建空的信息的笔记XML文件
	 * @return 返回笔记XML文档字符串，失败时返回null
	 */
	private String createEmptyDocumentXml() {
		
		// Without a book id there is no SSnum value, so no skeleton is made and loadNotes returns
		// after creating an empty file.
		if (bookId == null)
			return null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		XmlSerializer serializer = null;
		StringWriter stringWriter = null;
		try {
			serializer = Xml.newSerializer();
			// 输出到字符串
			stringWriter = new StringWriter();
			serializer.setOutput(stringWriter);

			// The declared gb2312 encoding matches the writer loadNotes uses for this string.
			serializer.startDocument("gb2312", true);
			// 首节点-
			serializer.startTag("", "Notation");
			serializer.attribute("", "Version", "1.0");
				// 子节点Book

				serializer.startTag("", "Book");
					// 孙子级节点BookName
					serializer.startTag("", "BookName");
					serializer.attribute("", "value", "");
					serializer.endTag("", "BookName");
					// 孙子级节点Author
					serializer.startTag("", "Author");
					serializer.attribute("", "value", "");
					serializer.endTag("", "Author");
					// 孙子级节点Publisher
					serializer.startTag("", "Publisher");
					serializer.attribute("", "value", "");
					serializer.endTag("", "Publisher");
					// 孙子级节点PublishTime
					serializer.startTag("", "PublishTime");
					serializer.attribute("", "value", "");
					serializer.endTag("", "PublishTime");
					// 孙子级节点SSnum
					serializer.startTag("", "SSnum");
					serializer.attribute("", "value", bookId + "");
					serializer.endTag("", "SSnum");
				serializer.endTag("", "Book");
				
				// 子节点Noter

				serializer.startTag("", "Noter");
					// 孙子级节点UserID
					serializer.startTag("", "UserID");
					serializer.attribute("", "value", "");
					serializer.endTag("", "UserID");
					// 孙子级节点CreateTime
					serializer.startTag("", "CreateTime");
					serializer.attribute("", "value", format.format(new Date()));
					serializer.endTag("", "CreateTime");
					// 孙子级节点ModifyTime
					serializer.startTag("", "ModifyTime");
					serializer.attribute("", "value", "");
					serializer.endTag("", "ModifyTime");
				serializer.endTag("", "Noter");
				
				// 子节点TotalPage
				serializer.startTag("", "TotalPage");
				// TotalPage NUM starts at 0; createPageElement, removePage, removeLastNote and
				// clearAllPages keep it in step with the Page elements.
				serializer.attribute("", "NUM", 0 + "");
				serializer.endTag("", "TotalPage");
			serializer.endTag("", "Notation");
			serializer.endDocument();

		} catch (Exception e) {
			// On failure the writers are flushed and closed, and null tells the caller to stop.
			logError(e, "onCreate");
			try {
				if (serializer != null)
					serializer.flush();
				if (stringWriter != null) {
					stringWriter.flush();
					stringWriter.close();
				}
			} catch (IOException e2) {
				logError(e2, "onCreate");
			}
			return null;
		}
		return stringWriter.toString();
	}
			
	/**
	 * 只针对本内容的log输出器
	 * @param e 异常信息
	 * @param c 异常位置描述
	 */
	private void logError(Exception e, String c) {
		
		// Logs the exception once in full, then again line by line under the tag "Note4XmlParser:"
		// plus the location.
		Log.e(logTag, c, e);
		// Any exception thrown while writing these extra lines is caught and logged, so the error
		// logger never throws.
		try {
			Log.e(logTag + ":" + c, e.getMessage());
			StackTraceElement[] stck = e.getStackTrace();
			for (int i = 0; i < stck.length; i++) {
				Log.e(logTag + ":" + c, stck[i].toString());
			}
		} catch (Exception e2) {
			Log.e(logTag + ":" + "errorPrinter", e2.getMessage());
		}
	}
	
	/**
	 * Only the save threads write this flag; callers read it to skip starting a new save while one
	 * is running.
	 */
	private boolean saving = false;
	public void saveDocumentAsync() {
		if (!saving) {
			new Thread () {
				@Override
				public void run() {
					// The flag is set inside the new thread, so two calls in quick succession can
					// both start threads; the lock in saveDocument then makes the writes run one
					// after the other.
					saving = true;
					saveDocument();
					saving = false;
				}
			}.start();
		}
	}
	
	public void saveAsyncThenNotify(final int code) {
		if (!saving) {
			new Thread () {
				@Override
				public void run() {
					saving = true;
					saveDocument();
					saving = false;
					// The success callback runs on the background thread after the file has been
					// replaced.
					noteListener.onSaveNoteComplete(true, code);
				}
			}.start();
		} else {
			// When a save is already running, nothing is saved and the listener is told false at
			// once on the caller's thread.
			noteListener.onSaveNoteComplete(false, code);
		}
	}
	
	
	public File getNoteDir() {
		return noteDir;
	}

	/**
	 * Used by restoreFromNoteDir, so it should be set before loadNotes.
	 */
	public void setNoteDir(File noteDir) {
		this.noteDir = noteDir;
	}

	public String getRootDir() {
		return rootDir;
	}

	/**
	 * Used by both restore paths, so it should be set before loadNotes.
	 */
	public void setRootDir(String rootDir) {
		this.rootDir = rootDir;
	}
}
