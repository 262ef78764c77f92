/*
 * Unchecked exception that wraps another throwable as its cause, so callers need not declare it.
 */
package com.brilazo.stockpal.picture;

public class PictureException extends RuntimeException {
    public PictureException(Throwable throwable) {
        super(throwable);
    }
}
