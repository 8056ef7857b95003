/*
 * Orders string pairs by their second value, ignoring case; a null pair on either side compares as
 * equal.
 */
package app.colorpicker;

import java.util.Comparator;

public final class IgnoreCaseComparator implements Comparator<kotlin.Pair<String, String>> {

    @Override
    public int compare(kotlin.Pair<String, String> pair1, kotlin.Pair<String, String> pair2) {
        if (pair1 == null || pair2 == null)
            return 0;
        else
            return pair1.getSecond().compareToIgnoreCase(pair2.getSecond());
    }
}
