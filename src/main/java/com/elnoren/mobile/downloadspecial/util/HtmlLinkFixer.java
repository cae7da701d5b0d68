/*
 * Removes prev and next anchors that point at missing files from a downloaded HTML page. Each
 * anchor's href is mapped to a path under DownloadPaths.ROOT_PATH, and the anchor is dropped if no
 * file exists there. The page is written back only when at least one anchor was removed. Jsoup
 * parses the page, and parse or write failures are printed rather than thrown, so callers get no
 * signal of failure.
 */
package com.elnoren.mobile.downloadspecial.util;

import com.elnoren.mobile.downloadcenter.download.DownloadPaths;
import com.gartetor.util.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 解决html中上一页和下一页链接指向不存在文件的问题，方法为移除相关的链接
 */

public class HtmlLinkFixer {

    /**
     * Only overwrites a file that already exists, and a missing file stays missing. FileWriter
     * truncates the file before the new content is written.
     */
    private static void writeFile(File file, String content) {

        if (!file.exists())
            return;

        BufferedWriter bw = null;
        FileWriter writer = null;
        try {
            writer = new FileWriter(file);
            bw = new BufferedWriter(writer);
            bw.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    // Flushing before close pushes the buffered text into the file; closing the
                    // BufferedWriter also closes the FileWriter it wraps.
                    bw.flush();
                    bw.close();
                }
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 移除html文件的上一页和下一页的链接中指向不存在的文件的跳转链接
     *
     * @param fileName 待处理的文件路径
     */
    public static void removeMissingLinks(String fileName) {

        File localFile = new File(fileName);
        if (!localFile.exists()) {
            return;
        }

        Document document = null;
        try {
            // With an empty base URI, attr("href") below yields the href exactly as written in the
            // page.
            document = Jsoup.parse(localFile, "UTF-8", "");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A parse failure leaves document null, and the file is not touched.
        if (document == null)
            return;

        Elements links = document.getElementsByTag("a");
        boolean hasChanged = false;
        for (Element a : links) {
            String id = a.attr("id");
            if (StringUtils.isEmpty(id))
                continue;

            //只处理上一页和下一页的链接
            if (!("prev".equals(id) || "next".equals(id))) {
                continue;
            }

            String href = a.attr("href");
            if (StringUtils.isEmpty(href))
                continue;


            // Every ".." anywhere in the href is removed. For example, "../12/chapters/34/a.html"
            // becomes "/12/chapters/34/a.html", which is then appended to ROOT_PATH.
            String localPath = DownloadPaths.ROOT_PATH + href.replace("..", "");
            File hrefFile = new File(localPath);

            //如果链接的文件不存在？移除之
            if (!hrefFile.exists()) {
                // links is a list built before the loop, so removing the element from the document
                // does not disturb the iteration.
                a.remove();
                //移除过链接标志为true
                hasChanged = true;
            }
        }

        //移除过链接，覆写个文件
        if (hasChanged) {
            // Serialises the whole modified document, replacing the original file content.
            writeFile(localFile, document.html());
        }
    }


    /**
     * Does the same steps as removeMissingLinks: parse, drop prev and next anchors whose files are
     * missing, and rewrite the file if anything changed.
     */
    private static void removeMissingLinksInFile(String fileName) {

        File localFile = new File(fileName);
        if (!localFile.exists()) {
            return;
        }

        Document document = null;
        try {
            document = Jsoup.parse(localFile, "UTF-8", "");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (document == null)
            return;

        Elements links = document.getElementsByTag("a");
        boolean hasChanged = false;
        for (Element a : links) {
            String id = a.attr("id");
            if (StringUtils.isEmpty(id))
                continue;

            //只处理上一页和下一页的链接
            if (!("prev".equals(id) || "next".equals(id))) {
                continue;
            }

            String href = a.attr("href");
            if (StringUtils.isEmpty(href))
                continue;


            String localPath = DownloadPaths.ROOT_PATH + href.replace("..", "");
            File hrefFile = new File(localPath);

            //如果链接的文件不存在？移除之
            if (!hrefFile.exists()) {
                a.remove();
                //移除过链接标志为true
                hasChanged = true;
            }
        }

        //移除过链接，覆写个文件
        if (hasChanged) {
            writeFile(localFile, document.html());
        }
    }


    /**
     * Runs removeMissingLinks on one fixed local file path.
     */
    public static void main(String[] args) {
        String fileName = "C:/Users/Administrator/Desktop/tmp/88094969/chapters/88094974/course_detail.html";
        removeMissingLinks(fileName);
    }
}
