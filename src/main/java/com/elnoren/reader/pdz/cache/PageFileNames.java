/*
 * Builds and parses page image file names made of a type prefix, a zero-padded page number and a
 * format suffix. formatPageFileName turns a type code, page number and format code into a name,
 * while getPageType and getPageNumber read the type and number back from a name. Any unrecognized
 * prefix is treated as the plain six-digit text page, type 6.
 */
package com.elnoren.reader.pdz.cache;

/**
 * PDZ 页面文件名称描述
 */
public class PageFileNames {

    /**
     * 产生页码图片文件名称 .
     * 
     * @param type 页面类型.
     * @param pageNumber 页码.
     * @param fileFormat 页面文件格式：0 为 .pdg，1 为 .png，2 为 .jpg，3 为 .bmp.
     */
    public static String formatPageFileName(int type, int pageNumber, int fileFormat) {
        String fileName;
        // An unknown fileFormat leaves the suffix empty, so the name has no extension.
        String suffix = "";
        if (fileFormat == 0) {
            suffix = ".pdg";
        } else if (fileFormat == 1) {
            suffix = ".png";
        } else if (fileFormat == 2) {
            suffix = ".jpg";
        } else if (fileFormat == 3) {
            suffix = ".bmp";
        }

        switch (type) {
            case 1:
                fileName = String.format("cov%03d%s", pageNumber, suffix);
                break;
            case 2:
                fileName = String.format("bok%03d%s", pageNumber, suffix);
                break;
            case 3:
                fileName = String.format("leg%03d%s", pageNumber, suffix);
                break;
            case 4:
                fileName = String.format("fow%03d%s", pageNumber, suffix);
                break;
            case 5:
                // Example: type 5, page 12, format 1 gives "!00012.png".
                fileName = String.format("!%05d%s", pageNumber, suffix); // !页码文件名称为五位
                break;
            case 6:
                fileName = String.format("%06d%s", pageNumber, suffix);
                break;
            case 8:
                fileName = String.format("att%03d%s", pageNumber, suffix);
                break;
            case 9:
                fileName = String.format("bac%03d%s", pageNumber, suffix);
                break;
            default:
                // Any type not listed above, including 7, is named like type 6.
                fileName = String.format("%06d%s", pageNumber, suffix);
        }
        return fileName;
    }

    /**
     * 页面文件类型（页面类型）
     */
    public static int getPageType(String fileName) {
        // Only 1, 2, 3, 4, 5, 6, 8 and 9 can be returned; names are matched by prefix alone, so
        // the digits that follow are not checked.
        int type = 6;
        if (fileName.startsWith("cov")) {
            type = 1;
        } else if (fileName.startsWith("bok")) {
            type = 2;
        } else if (fileName.startsWith("leg")) {
            type = 3;
        } else if (fileName.startsWith("fow")) {
            type = 4;
        } else if (fileName.startsWith("!")) {
            type = 5;
        } else if (fileName.startsWith("att")) {
            type = 8;
        } else if (fileName.startsWith("bac")) {
            type = 9;
        } else {
            // 剩余文件都当做文本页进行处理
            type = 6;
        }

        return type;
    }

    /**
     * 页面文件变种类型.（当前只区别默认文件和调整尺寸后的文件）
     */
    public static int getPageFileVariant(String fileName) {
        // An underscore at position 0 does not count; any later one marks the resized variant 51,
        // otherwise the result is 50.
        return fileName.indexOf("_") > 0 ? 51 : 50;
    }

    /**
     * 获取页码 .
     */
    public static int getPageNumber(String fileName) {
        int pageNumber;
        if (fileName.startsWith("cov") || fileName.startsWith("bok") || fileName.startsWith("leg")
                || fileName.startsWith("fow") || fileName.startsWith("att") || fileName.startsWith("bac")) {
            // Reads exactly three digits after the prefix, e.g. "bok012.png" gives 12, so a round
            // trip with formatPageFileName holds only for pages 0 to 999; a name that is too short
            // or not numeric there throws.
            pageNumber = Integer.parseInt(fileName.substring(3, 3 + 3));
        } else if (fileName.startsWith("!")) { // !页码文件名称为五位
            pageNumber = Integer.parseInt(fileName.substring(1, 1 + 5));
        } else {
            pageNumber = Integer.parseInt(fileName.substring(0, 0 + 6));
        }

        return pageNumber;
    }
}
