package com.elnoren.libhtmleditor.dao;

import com.elnoren.libhtmleditor.db.EditorTableSchema;

/**
 * The editor drafts table as the note DB registers it (DbConfig.noteTables); its schema is
 * {@link EditorTableSchema}, which EditorDataStore reads and writes.
 */
public class HtmlEditorTable extends EditorTableSchema {
}
