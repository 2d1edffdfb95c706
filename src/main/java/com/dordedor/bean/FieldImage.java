package com.dordedor.bean;

/**
 * A picture taken on this device for a field visit: its id and local file path.
 */
public class FieldImage {

    private final int id;
    private final String link;

    public FieldImage(int id, String link) {
        this.id = id;
        this.link = link;
    }

    public String getLink() {
        return link;
    }
}
