package com.elnoren.library.network.parser;

import com.elnoren.library.network.retrofit.ResponseBodyParser;

/**
 * A ResponseBodyParser under the name some callers use.
 */
public abstract class ResponseParser<T> extends ResponseBodyParser<T> {
}
