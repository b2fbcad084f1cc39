package com.dorvivia.clean.cleaner.scan.model.export;

import java.io.Serializable;

/**
 * A found junk path as the screens get it; the id is what cleanSelected takes back.
 */
public class ExportJunkInfo implements Serializable {
    public Integer id;
    public String path;
    public long size;
}
