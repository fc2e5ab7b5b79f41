/*
 * A Dialog that passes content, view lookup, title, menu and lifecycle calls to a lazily created
 * DialogDelegateImpl, and key events to KeyDispatcher. getDelegate builds the delegate on first
 * use from the dialog's context and window. The constructor already calls it, so the delegate
 * exists before any override runs. A theme id of 0 is replaced by the theme that the current
 * theme's dialogTheme attribute points to. keyCallback lets KeyDispatcher fall back to Dialog's
 * own dispatch.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ralrivia.wzpfzsq.R;

import input.KeyDispatcher;

public class ThemedDialog extends Dialog implements DialogCallback {

    /**
     * May be null until getDelegate runs, so other code should go through getDelegate.
     */
    public DialogDelegateImpl delegate;

    // Hands key events back to Dialog's own dispatching
    public final KeyDispatcher.Target keyCallback = new KeyDispatcher.Target() {
        @Override
        public final boolean dispatchToSuper(KeyEvent event) {
            return ThemedDialog.this.superDispatchKeyEvent(event);
        }
    };

    public ThemedDialog(Context context, int themeResId) {
        // The theme is resolved twice, once for the Dialog and once stored on the delegate, so
        // both see the same id.
        super(context, resolveDialogTheme(context, themeResId));
        ((DialogDelegateImpl) getDelegate()).themeResId = resolveDialogTheme(context, themeResId);
        // Runs during construction, before onCreate, which calls onPostCreate again.
        getDelegate().onPostCreate();
    }

    public final DialogDelegate getDelegate() {
        if (delegate == null) {
            // The window is available here because the Dialog constructor has already run. The
            // constructor's cast relies on this type.
            delegate = new DialogDelegateImpl(getContext(), getWindow(), this, this);
        }
        return delegate;
    }

    public static int resolveDialogTheme(Context context, int themeResId) {
        if (themeResId == 0) {
            TypedValue outValue = new TypedValue();
            // If the attribute is missing, resourceId stays 0.
            context.getTheme().resolveAttribute(R.attr.dialogTheme, outValue, true);
            themeResId = outValue.resourceId;
        }
        return themeResId;
    }

    @Override
    public final void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContent(view, params);
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // The delegate is told only after the Dialog itself has been dismissed.
        getDelegate().onDismissed();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        return KeyDispatcher.dispatch(keyCallback, getWindow().getDecorView(), this, event);
    }

    @Override
    public final <T extends View> T findViewById(int id) {
        return getDelegate().findViewOf(id);
    }

    @Override
    public final void invalidateOptionsMenu() {
        getDelegate().invalidateMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Delegate setup brackets super.onCreate: pre-create before it, post-create after it.
        getDelegate().onPreCreate();
        super.onCreate(savedInstanceState);
        getDelegate().onPostCreate();
    }

    @Override
    public final void onStop() {
        super.onStop();
        getDelegate().onStopped();
    }

    @Override
    public final void onSupportActionModeFinished() {}

    @Override
    public final void onSupportActionModeStarted() {}

    @Override
    public final void onSupportContentChanged() {}

    @Override
    public final void setContentView(int layoutResId) {
        getDelegate().setContentLayout(layoutResId);
    }

    @Override
    public final void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public final void setTitle(int titleId) {
        super.setTitle(titleId);
        // The resource is resolved to text because the delegate takes a CharSequence.
        getDelegate().setTitleText(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getDelegate().setTitleText(title);
    }

    /**
     * Reaches Dialog's own dispatchKeyEvent; calling the overridden dispatchKeyEvent from
     * keyCallback would loop back into KeyDispatcher.
     */
    public final boolean superDispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
}
