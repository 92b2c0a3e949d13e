/*
 * Stand-in for the upgrade library's InfoFile: a file of a package that tells
 * about it (release notes, licence), named in the package file.
 */
package com.netbotz.upgrade.model;

public class InfoFile {

    private final String type;
    private final String name;

    public InfoFile(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
