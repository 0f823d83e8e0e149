/* Stand-in for Fabric (io.fabric.sdk.android), a crash-reporting service: it keeps the kits it is given. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static final List<Kit> KITS = new ArrayList<Kit>();

    public static synchronized void with(Context context, Kit... kits) {
        KITS.addAll(Arrays.asList(kits));
    }

    public static synchronized List<Kit> getKits() {
        return new ArrayList<Kit>(KITS);
    }
}
