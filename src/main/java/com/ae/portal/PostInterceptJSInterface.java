package com.ae.portal;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Static and atomic, so any thread can set or read the currency.
 */
public class PostInterceptJSInterface {
    /**
     * The currency the page switched to; the home page is loaded again with it.
     */
    public static final AtomicReference<String> currencyAtom = new AtomicReference<>();
}
