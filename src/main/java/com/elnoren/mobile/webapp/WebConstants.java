package com.elnoren.mobile.webapp;

public class WebConstants {
    /**
     * js中声明的常量
     */
    public final static int CODE_FF00 = 65280;
    /**
     * Consecutive from CODE_FF00: CODE_FF01 = 65281 = 0xFF00 + 1, up to CODE_FF07 = 65287.
     */
    public final static int CODE_FF01 = 65281;
    public final static int CODE_FF02 = 65282;
    public final static int CODE_FF03 = 65283;
    public final static int CODE_FF04 = 65284;
    public final static int CODE_FF05 = 65285;
    public final static int CODE_FF06 = 65286;
    public final static int CODE_FF07 = 65287;



    /**
     * 65535 = 0xFFFF, the largest unsigned 16-bit value, separate from the FF00 to FF07 run.
     */
    public final static int CODE_FFFF = 65535;

    /**
     * action type
     */
    public static class ActionCodes {
        /**
         *='A': 打开新页面
         */
        public final static int ACTION_A = 40960;

        /**
         * ='B': 返回页面
         */
        public final static int ACTION_B = 40961;

        /**
         * ='C': 刷新页面
         */
        public final static int ACTION_C = 40962;

        /**
         * ='D': 打开二级菜单
         */
        public final static int ACTION_D = 40963;

        /**
         * ='E': 初始化
         */
        public final static int ACTION_E = 40964;

        /**
         * ='F': 获取首页数据
         */
        public final static int ACTION_F = 40965;

        /**
         * ='G': 前台显示提示信息
         */
        public final static int ACTION_G = 40966;

        /**
         * ='H': 打开活动
         */
        public final static int ACTION_H = 40967;

        /**
         * ='I':推送到图书馆
         */
        public final static int ACTION_I = 40968;

        /**
         *  ='J': 未读信息
         */
        public final static int ACTION_J = 40969;

        /**
         * ='K': Url重定向
         */
        public final static int ACTION_K = 40970;

        /**
         * ='L': 清除站点产生的缓存
         */
        public final static int ACTION_L = 40971;

        /**
         * ='M': 再次跳转
         */
        public final static int ACTION_M = 40972;
    }

    /**
     * 字符类型
     */
    public static class CharCodes{
        /**
         * ='A':表示不显示 文件下载，返回消息
         */
        public final static int CHAR_A = 65;

        /**
         * ='B':表示不显示 文件和 视频下载，返回消息
         */
        public final static int CHAR_B = 66;

        /**
         * ='C':表示不显示 “收藏” 和 “分享” 按钮
         */
        public final static int CHAR_C = 67;

        /**
         * ='D':pdf 阅读器阅读本地文件
         */
        public final static int CHAR_D = 68;

        /**
         * ='E':文档查看器带下载提示
         */
        public final static int CHAR_E = 69;

        /**
         * 'F':图片预览，参数title = 图片名称，url = 预览地址，type = 1 ，
         */
        public final static int CHAR_F = 70;

        /**
         * ='G':图片预览，参数imgUrl = 用不同分辨率拼接的URL地址，type= 1
         */
        public final static int CHAR_G = 71;

        /**
         * ='H':图片带下载预览，参数imgUrl = 用不同分辨率拼接的URL地址，type= 1 ，content = 下载地址
         */
        public final static int CHAR_H = 72;

        /**
         * ='I':带 ssid 的 pdf 书籍阅读器
         */
        public final static int CHAR_I = 73;

        /**
         * ='P':工具栏，刷新
         */
        public final static int CHAR_P = 80;

        /**
         * ='Q':工具栏，打印
         */
        public final static int CHAR_Q = 81;

        /**
         * ='R':工具栏，复制链接
         */
        public final static int CHAR_R = 82;

        /**
         * ='S':工具栏，用外部浏览器打开
         */
        public final static int CHAR_S = 83;
        /**
         * ='T':工具栏，退出（关闭当前页面）
         */
        public final static int CHAR_T = 84;
        /**
         * ='U':（在类则社区中使用）
         */
        public final static int CHAR_U = 85;
        /**
         * ='V':工具栏，分享
         */
        public final static int CHAR_V = 86;

    }
}
