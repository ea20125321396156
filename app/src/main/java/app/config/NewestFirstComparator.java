/** EventLogger's order for pending flow files: newest first, so the prune past 30 drops the oldest. */
package app.config;

import java.io.File;
import java.util.Comparator;

public final class NewestFirstComparator implements Comparator<File> {
    /** Only kind 2, the pending-file order, is used. */
    public final int kind;

    public NewestFirstComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(File first, File second) {
        // The arguments are swapped so the larger lastModified sorts first. A missing file reports
        // 0 and sorts last.
        return Long.compare(second.lastModified(), first.lastModified());
    }
}
