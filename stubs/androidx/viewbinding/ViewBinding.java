// Stand-in for androidx.viewbinding (its AAR is not served here): what a generated binding class
// implements, giving its root view.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
