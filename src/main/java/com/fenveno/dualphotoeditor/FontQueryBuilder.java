/*
 * Keeps one family name and inserts it unchanged into a fixed query string; weight, italic and
 * best effort never vary, so every call to build returns the same text.
 */
package com.fenveno.dualphotoeditor;

/**
 * Builds the query that the Google Fonts provider takes for one family, at weight 400, upright,
 * best effort.
 */
public class FontQueryBuilder {
    private final String familyName;

    public FontQueryBuilder(String familyName) {
        this.familyName = familyName;
    }

    /**
     * E.g. "Lobster" gives name=Lobster&weight=400&italic=0&besteffort=true.
     */
    public String build() {
        return "name=" + familyName + "&weight=400&italic=0&besteffort=true";
    }
}
