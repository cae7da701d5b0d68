/*
 * A public-field, serializable record of a folder's uuid, name and int type.
 */
package com.elnoren.document;

import java.io.Serializable;

/**
 * A bookshelf folder.
 */
public class Classify implements Serializable {

    private static final long serialVersionUID = 1L;

    public String uuid;
    public String name;
    public int type;
}
