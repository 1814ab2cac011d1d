/*
 * Sorts files by the number in their names, so CPU policy directories come out in numeric order.
 */
package sorting;

import java.io.File;
import java.util.Comparator;

/** Kind 1 orders CPU policy directories ("policy0", "policy4", "policy10") by their number. */
public final class KindComparator implements Comparator<Object> {
    public final int kind;

    public KindComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        return Integer.compare(policyNumber((File) a), policyNumber((File) b));
    }

    public static int policyNumber(File dir) {
        // Every non-digit is removed, so "policy10" gives 10 and sorts after "policy4". A name
        // with no digits gives -1 and sorts first.
        String digits = dir.getName().replaceAll("\\D", "");
        return digits.isEmpty() ? -1 : Integer.parseInt(digits);
    }
}
