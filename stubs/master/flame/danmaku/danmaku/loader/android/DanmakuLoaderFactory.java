/* Stand-in for DanmakuFlameMaster (not served): danmaku items, parsing and timing are kept; nothing is drawn (no renderer here). */
package master.flame.danmaku.danmaku.loader.android;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.JSONSource;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Only the acfun tag gives a loader here, and a new one each call; DanmakuFlameMaster also answers
 * "bili" and hands back one shared loader per tag.
 */
public class DanmakuLoaderFactory {
    /** Loads a JSON array of danmakus. */
    public static final String TAG_ACFUN = "acfun";

    public static ILoader create(String tag) {
        if (!TAG_ACFUN.equals(tag)) {
            return null;
        }
        return new ILoader() {
            private JSONSource source;

            @Override
            public void load(InputStream stream) throws IllegalDataException {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = stream.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    source = new JSONSource(new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8)));
                } catch (IOException | JSONException e) {
                    throw new IllegalDataException("not a JSON array of danmakus", e);
                }
            }

            @Override
            public IDataSource<?> getDataSource() {
                return source;
            }
        };
    }
}
