/*
 * Declares only a private nested value type that pairs a vertical scroll delta with a time and
 * prints both in toString.
 */
package com.elnoren.libdetailview;

public class SpeedTracker {
    private class SpeedItem {
        int deltaY;
        long time;

        public SpeedItem(int deltaY, long time) {
            this.deltaY = deltaY;
            this.time = time;
        }

        @Override
        public String toString() {
            return "SpeedItem{" +
                    "deltaY=" + deltaY +
                    ", time=" + time +
                    '}';
        }
    }
}
