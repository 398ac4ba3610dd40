package com.pelbevex.mylibs.json;

/**
 * One promoted app: its name and its package, which opens its store page.
 */
public class AdsObject {
    /**
     * JsonReader reads these keys, so changing them changes the JSON it accepts.
     */
    public static final String KEY_DATA = "data";
    public static final String KEY_NAME = "name";
    public static final String KEY_PACKAGE = "package";

    private String name;
    private String packageName;

    public AdsObject(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
