/*
 * Comparator whose ordering rule is picked by a. A value of 0 delegates to SurfaceSorter for
 * session output configs, 1 calls a CelebrationHelper with both items and unboxes its Number
 * result, and anything else compares by an array of key selectors held in b.
 */
package androidx.camera.core.internal.compat.workaround;

import androidx.camera.core.impl.SessionConfig;

import com.obvetro.grownup.ui.celebration.CelebrationHelper;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function1;

public final class a_2 implements Comparator {
    public final int a;
    public final Object b;

    public a_2(int i, Object obj) {
        this.a = i;
        this.b = obj;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.a) {
            case 0:
                return SurfaceSorter.a((SurfaceSorter) this.b, (SessionConfig.OutputConfig) obj, (SessionConfig.OutputConfig) obj2);
            case 1:
                return ((Number) ((CelebrationHelper) this.b).invoke(obj, obj2)).intValue();
            default:
                // Compare by each selector in turn; the first non-equal result decides.
                Function1[] function1Arr = (Function1[]) this.b;
                // An empty array returns 0, so every pair counts as equal; compareValues ranks a
                // null key below any non-null one. Example: keys (2, "b") against (2, "a") tie on
                // the first selector and return a positive result on the second.
                for (Function1 selector : function1Arr) {
                    int result = ComparisonsKt.compareValues((Comparable) selector.invoke(obj), (Comparable) selector.invoke(obj2));
                    if (result != 0) {
                        return result;
                    }
                }
                return 0;
        }
    }
}
