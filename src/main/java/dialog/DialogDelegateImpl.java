package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

// A ThemedDialog's delegate: puts content and title into the dialog's Window and runs its menu and lifecycle
public class DialogDelegateImpl implements DialogDelegate {

    public int themeResId;

    private final Context context;
    private final Window window;
    private final DialogCallback callback;
    private CharSequence title;

    // dialog is the one the delegate works for; it reaches it through its Window and callback
    public DialogDelegateImpl(Context context, Window window, Dialog dialog, DialogCallback callback) {
        this.context = context;
        this.window = window;
        this.callback = callback;
    }

    @Override
    public void addContent(View view, ViewGroup.LayoutParams params) {
        window.addContentView(view, params);
        callback.onSupportContentChanged();
    }

    @Override
    public <T extends View> T findViewOf(int id) {
        return window.findViewById(id);
    }

    @Override
    public void invalidateMenu() {
        window.invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    @Override
    public void onPreCreate() {
        if (themeResId != 0) {
            context.setTheme(themeResId);
        }
    }

    // A title given before the dialog was created shows on it
    @Override
    public void onPostCreate() {
        if (title != null) {
            window.setTitle(title);
        }
    }

    @Override
    public void onStopped() {
        window.closeAllPanels();
    }

    // The next show builds the options menu anew
    @Override
    public void onDismissed() {
        window.invalidatePanelMenu(Window.FEATURE_OPTIONS_PANEL);
    }

    @Override
    public void setContentLayout(int layoutResId) {
        window.setContentView(layoutResId);
        callback.onSupportContentChanged();
    }

    @Override
    public void setContentView(View view) {
        window.setContentView(view);
        callback.onSupportContentChanged();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        window.setContentView(view, params);
        callback.onSupportContentChanged();
    }

    @Override
    public void setTitleText(CharSequence title) {
        this.title = title;
        window.setTitle(title);
    }
}
