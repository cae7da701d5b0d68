/* Stand-in for the ksyun live streamer (not served): no camera push or streaming service here; a started stream fails at once. */
package com.ksyun.media.streamer.kit;

public class ImgTexFilterMgt {
    private int filter;

    public void setFilter(GLRender render, int filter) {
        this.filter = filter;
    }
}
