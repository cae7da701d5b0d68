package com.elnoren.reader.net;

/**
 * The reader's cookie store: the same contract as the network library's store (save the cookies a
 * response sets, load those a request sends), so one implementation serves both.
 */
public interface CookieStore extends com.elnoren.library.network.okhttp.CookieStore {
}
