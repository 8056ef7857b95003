package app.colorpicker;

import java.util.Comparator;

public final class IgnoreCaseComparator implements Comparator<h.b> {

    @Override
    public int compare(h.b pair1, h.b pair2) {
        // A null on either side compares as equal.
        if (pair1 == null || pair2 == null)
            return 0;
        else
            return ((String) pair1.c).compareToIgnoreCase((String) pair2.c);
    }
}
