/* Stand-in for DanmakuFlameMaster (not served): danmaku items, parsing and timing are kept; nothing is drawn (no renderer here). */
package master.flame.danmaku.danmaku.loader;

import master.flame.danmaku.danmaku.parser.IDataSource;

import java.io.InputStream;

public interface ILoader {
    void load(InputStream stream) throws IllegalDataException;

    IDataSource<?> getDataSource();
}
