/*
 * Holds one list row: name and status are fixed at construction, while url stays null until
 * setUrl, which AppClickListener's intent needs.
 */
package com.eltaria.flash.light;

public final class ListEntry {
    private String name;
    private String status;
    private String url;

    public ListEntry(String name, String status) {
        this.name = name;
        this.status = status;
    }

    public final String getName() {
        return this.name;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getUrl() {
        return this.url;
    }
}
