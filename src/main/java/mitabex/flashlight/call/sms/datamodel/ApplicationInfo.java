/*
 * Holds only the package name of a chosen app. Gson stores it under the field name, so renaming
 * the field would stop older saved lists from loading their names.
 */
package mitabex.flashlight.call.sms.datamodel;

/**
 * An app picked for notification flashes, as stored in the "apps_list" JSON. Two entries are equal
 * when their package names are, so a saved app is found again with contains().
 */
public class ApplicationInfo {
    private String packageName;

    public ApplicationInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        // Label and icon play no part, so the same package always matches, whichever row it came
        // from.
        return o instanceof ApplicationInfo && packageName.equals(((ApplicationInfo) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
