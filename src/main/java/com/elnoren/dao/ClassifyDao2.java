/*
 * Declares the classify operations: get, delete and update are keyed by uuid, while isExist and
 * getUUID are keyed by name, and some lookups take an extra int type.
 */
package com.elnoren.dao;

import com.elnoren.document.Classify;

import java.util.List;

/**
 * The bookshelf's categories (classifys): look up, add, rename and delete them.
 */
public interface ClassifyDao2 {

    Classify get(String uuid);

    boolean isExist(String name);

    boolean isExist(Classify classify);

    boolean insertIfNotExist(Classify classify);

    boolean insert(Classify classify);

    boolean delete(String uuid);

    List<Classify> getCatalogs();

    List<Classify> getCatalogs(int type);

    boolean update(String uuid, String newName);

    String getUUID(String name);

    String getUUID(String name, int type);
}
