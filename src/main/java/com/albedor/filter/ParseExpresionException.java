/*
 * Checked error raised when a filter cannot render its SQL or JSON.
 */
package com.albedor.filter;

import java.io.Serializable;

public class ParseExpresionException extends Exception implements Serializable {

    public ParseExpresionException(String msg) {
        super(msg);
    }
}
