/*
 * Turns a millisecond duration into an h:mm:ss style string. format splits the duration into whole
 * hours, minutes and seconds. appendHours, appendMinutes and appendSeconds then write those in
 * that order into one StringBuilder, and each picks between a bare leading number and ":" plus two
 * digits by whether the builder is still empty. The Format constant sets hour padding and whether
 * minutes show when there are no hours; hours do not wrap at 24.
 */
package com.elnoren.library.util;

import java.util.concurrent.TimeUnit;

public class TimeUtil {

    public enum Format {
        T, TT, T_TT, TT_TT
    }

    private TimeUtil() {
    }

    /**
     * A null format matches no entry of Format.values() and becomes T; each real constant is
     * returned unchanged.
     */
    private static Format normalizeFormat(Format format) {
        boolean found = false;
        for (Format value : Format.values()) {
            if (value == format) found = true;
        }
        if (!found) format = Format.T;
        return format;
    }

    /**
     * 根据毫秒数 返回时分秒 的字符串
     *
     * @param ms     毫秒时间数
     * @param format 输出格式
     */
    public static String format(long ms, Format format) {
        // Negative input is clamped, so -500 ms formats like 0 ms and gives "0".
        if (ms < 0) ms = 0;
        format = normalizeFormat(format);

        // For example, 3,725,999 ms gives 1 hour, 2 minutes and 5 seconds; the leftover 999 ms is
        // dropped, never rounded up.
        long hours = TimeUnit.MILLISECONDS.toHours(ms);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(ms - TimeUnit.HOURS.toMillis(hours));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(ms - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));

        StringBuilder builder = new StringBuilder();
        appendHours(builder, hours, format);
        appendMinutes(builder, minutes, format);
        appendSeconds(builder, seconds, format);
        // For 3,725,000 ms, T and T_TT give "1:02:05", and TT and TT_TT give "01:02:05".
        return builder.toString();
    }

    /**
     * 添加时
     *
     * @param sb      目标
     * @param hours   时
     * @param format  时间格式
     * @return sb
     */
    private static StringBuilder appendHours(StringBuilder sb, long hours, Format format) {

        // Zero hours writes nothing, which leaves the builder empty for the later helpers. TT and
        // TT_TT pad to two digits, but 100 hours still gives "100".
        if (format == Format.T) {
            if (hours > 0) {
                sb.append(hours);
            }
        } else if (format == Format.TT) {
            if (hours > 0) {
                sb.append(String.format("%02d", hours));
            }
        } else if (format == Format.T_TT) {
            if (hours > 0) {
                sb.append(hours);
            }
        } else if (format == Format.TT_TT) {
            if (hours > 0) {
                sb.append(String.format("%02d", hours));
            }
        } else {
            if (hours > 0) {
                sb.append(hours);
            }
        }

        return sb;
    }

    /**
     * 添加分
     *
     * @param sb      目标
     * @param minutes 分
     * @param format  时间格式
     * @return sb
     */
    private static StringBuilder appendMinutes(StringBuilder sb, long minutes, Format format) {
        // Once hours are written, every format appends ":" and two minute digits. With no hours, T
        // and TT skip zero minutes, so 5,000 ms reaches appendSeconds with an empty builder.
        if (format == Format.T) {
            if (sb.length() > 0) {
                sb.append(String.format(":%02d", minutes));
            } else {
                if (minutes > 0) sb.append(minutes);
            }
        } else if (format == Format.TT) {
            if (sb.length() > 0) {
                sb.append(String.format(":%02d", minutes));
            } else {
                if (minutes > 0) sb.append(String.format("%02d", minutes));
            }
        } else if (format == Format.T_TT) {
            // T_TT always writes the minutes, so 5,000 ms gives "0:05", and TT_TT gives "00:05".
            if (sb.length() > 0) {
                sb.append(String.format(":%02d", minutes));
            } else {
                sb.append(minutes);
            }
        } else if (format == Format.TT_TT) {
            if (sb.length() > 0) {
                sb.append(String.format(":%02d", minutes));
            } else {
                sb.append(String.format("%02d", minutes));
            }
        } else {
            if (sb.length() > 0) {
                sb.append(String.format(":%02d", minutes));
            } else {
                if (minutes > 0) {
                    sb.append(minutes);
                }
            }
        }
        return sb;
    }

    /**
     * 添加秒
     *
     * @param sb      目标
     * @param seconds 秒
     * @param format  时间格式
     * @return sb
     */
    private static StringBuilder appendSeconds(StringBuilder sb, long seconds, Format format) {

        // Seconds are never padded when nothing was written before them, in any format: TT turns
        // 5,000 ms into "5" but 65,000 ms into "01:05".
        if (format == Format.T) {
            if (sb.length() > 0) {
                sb.append(String.format(":%02d", seconds));
            } else {
                sb.append(seconds);
            }
        } else if (format == Format.TT) {
            if (sb.length() > 0) {
                sb.append(String.format(":%02d", seconds));
            } else {
                sb.append(seconds);
            }
        } else if (format == Format.T_TT) {
            if (sb.length() > 0) {
                sb.append(String.format(":%02d", seconds));
            } else {
                sb.append(seconds);
            }
        } else if (format == Format.TT_TT) {
            if (sb.length() > 0) {
                sb.append(String.format(":%02d", seconds));
            } else {
                sb.append(seconds);
            }
        } else {
            if (sb.length() > 0) {
                sb.append(String.format(":%02d", seconds));
            } else {
                sb.append(seconds);
            }
        }
        return sb;
    }
}
