package com.dorvivia.clean.cleaner;

/**
 * Kind of junk a scanner finds. The name is the key stored in the Record and IgnoreFile tables.
 */
public enum JunkType {
    SystemCache,
    AppCache,
    AppData,
    TempFile,
    AD,
    Log,
    APK;

    public CleanType getCleanType() {
        for (CleanType cleanType : CleanType.values()) {
            if (cleanType.junkTypes.contains(this)) {
                return cleanType;
            }
        }
        return null;
    }
}
