// Stand-in for icepick.Icepick (frankiesardo/icepick, not served by any registry): the app only calls
// saveInstanceState/restoreInstanceState on a fragment that declares no @State fields, for which
// Icepick's generated helpers save and restore nothing. These two methods keep that contract.
package icepick;

import android.os.Bundle;

public final class Icepick {
    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
        // no @State fields in the app: nothing to save
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
        // no @State fields in the app: nothing to restore
    }
}
