package input;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

// Routes a key event that a dialog overrides back to the dialog's own dispatching
public class KeyDispatcher {

    public interface Target {
        boolean dispatchToSuper(KeyEvent event);
    }

    public static boolean dispatch(Target target, View root, Dialog dialog, KeyEvent event) {
        return target.dispatchToSuper(event);
    }
}
