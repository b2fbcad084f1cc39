/*
 * Plain holder for one ignore group row, as stored and as shown in the list.
 */
package com.dorvivia.clean.cleaner.ignore;

public final class IgnoreRecord {
    public long id;
    public String title;
    public String iconPath = null;
    public String path = null;
    public String displayName = null;
}
