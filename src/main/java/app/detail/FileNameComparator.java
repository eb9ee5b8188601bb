/*
 * Orders File objects by their absolute path strings using String.compareTo, so sorting is
 * lexicographic and case-sensitive.
 */
package app.detail;

import java.io.File;
import java.util.Comparator;

public final class FileNameComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        int iCompareTo = ((File) obj).getAbsolutePath().compareTo(((File) obj2).getAbsolutePath());
        return Integer.valueOf(iCompareTo);
    }
}
