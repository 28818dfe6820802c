/*
 * A page of a folder's entries as read from a storage reply: the base result and message plus
 * data, which holds one Item per folder or file.
 */
package com.elnoren.mobile.dalnetia.bean;

import java.util.List;

/**
 * A page of folders and files.
 */
public class CloudListResponse extends CloudBaseResponse {

    private List<Item> data;

    public List<Item> getData() {
        return data;
    }

    /**
     * Each Item names an entry by residstr and name; isFile tells a file from a folder, and size
     * is a long.
     */
    public static class Item {
        private String residstr;
        private String name;
        private boolean isfile;
        private long size;

        public String getResidstr() {
            return residstr;
        }

        public String getName() {
            return name;
        }

        public boolean isFile() {
            return isfile;
        }

        public long getSize() {
            return size;
        }
    }
}
