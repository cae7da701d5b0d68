/* Stand-in for DanmakuFlameMaster (not served): danmaku items, parsing and timing are kept; nothing is drawn (no renderer here). */
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {
    public IllegalDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
