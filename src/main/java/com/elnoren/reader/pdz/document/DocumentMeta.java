/*
 * Base bean for a document's name, URL, description and file type, with plain getters and setters;
 * DocumentDetails extends it with layout and certificate fields.
 */
package com.elnoren.reader.pdz.document;

/*
 * Document meta data ( name, url, description, type )
 */
public class DocumentMeta {

    private String name;
    private String url;
    private String description;
    //File type
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
