/* Stand-in for DanmakuFlameMaster (not served): danmaku items, parsing and timing are kept; nothing is drawn (no renderer here). */
package master.flame.danmaku.danmaku.model;

public interface IDanmakus {
    interface Consumer<T> {
        /** Returns 0 to go on. */
        int accept(T item);
    }

    boolean addItem(BaseDanmaku item);

    boolean isEmpty();

    int size();

    BaseDanmaku first();

    BaseDanmaku last();

    void forEachSync(Consumer<? super BaseDanmaku> consumer);
}
