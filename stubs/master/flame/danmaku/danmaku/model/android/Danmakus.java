/* Stand-in for DanmakuFlameMaster (not served): danmaku items, parsing and timing are kept; nothing is drawn (no renderer here). */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;

import java.util.ArrayList;
import java.util.List;

public class Danmakus implements IDanmakus {
    private final List<BaseDanmaku> items = new ArrayList<>();

    @Override
    public synchronized boolean addItem(BaseDanmaku item) {
        // Always true here, and adding the same item twice keeps it twice, whereas the library's
        // time-sorted set refuses a repeat and returns false.
        int i = items.size();
        while (i > 0 && items.get(i - 1).getTime() > item.getTime()) {
            i--;
        }
        items.add(i, item);
        return true;
    }

    @Override
    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public synchronized int size() {
        return items.size();
    }

    @Override
    public synchronized BaseDanmaku first() {
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public synchronized BaseDanmaku last() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    @Override
    public synchronized void forEachSync(Consumer<? super BaseDanmaku> consumer) {
        for (BaseDanmaku item : new ArrayList<>(items)) {
            // Any non-zero code only stops the loop; the library's remove codes also remove items.
            if (consumer.accept(item) != 0) {
                return;
            }
        }
    }

    /** The items whose time lies in [from, to). */
    public synchronized Danmakus sub(long from, long to) {
        Danmakus result = new Danmakus();
        for (BaseDanmaku item : items) {
            if (item.getTime() >= from && item.getTime() < to) {
                result.items.add(item);
            }
        }
        return result;
    }
}
