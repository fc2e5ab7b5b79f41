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

    public DialogDelegateImpl delegate;

    // Hands key events back to Dialog's own dispatching
    public final KeyDispatcher.Target keyCallback = new KeyDispatcher.Target() {
        @Override
        public final boolean dispatchToSuper(KeyEvent paramKeyEvent) {
            return ThemedDialog.this.superDispatchKeyEvent(paramKeyEvent);
        }
    };

    public ThemedDialog(Context paramContext, int paramInt) {
        super(paramContext, resolveDialogTheme(paramContext, paramInt));
        paramInt = resolveDialogTheme(paramContext, paramInt);
        ((DialogDelegateImpl) getDelegate()).themeResId = paramInt;
        getDelegate().onPostCreate();
    }

    public final DialogDelegate getDelegate() {
        if (delegate == null) {
            delegate = new DialogDelegateImpl(getContext(), getWindow(), this, this);
        }
        return delegate;
    }

    public static int resolveDialogTheme(Context paramContext, int paramInt) {
        if (paramInt == 0) {
            TypedValue localTypedValue = new TypedValue();
            paramContext.getTheme().resolveAttribute(R.attr.dialogTheme, localTypedValue, true);
            paramInt = localTypedValue.resourceId;
        }
        return paramInt;
    }

    @Override
    public final void addContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams) {
        getDelegate().addContent(paramView, paramLayoutParams);
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        getDelegate().onDismissed();
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent paramKeyEvent) {
        return KeyDispatcher.dispatch(keyCallback, getWindow().getDecorView(), this, paramKeyEvent);
    }

    @Override
    public final <T extends View> T findViewById(int paramInt) {
        return getDelegate().findViewOf(paramInt);
    }

    @Override
    public final void invalidateOptionsMenu() {
        getDelegate().invalidateMenu();
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        getDelegate().onPreCreate();
        super.onCreate(paramBundle);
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
    public final void setContentView(int paramInt) {
        getDelegate().setContentLayout(paramInt);
    }

    @Override
    public final void setContentView(View paramView) {
        getDelegate().setContentView(paramView);
    }

    @Override
    public final void setContentView(View paramView, ViewGroup.LayoutParams paramLayoutParams) {
        getDelegate().setContentView(paramView, paramLayoutParams);
    }

    @Override
    public final void setTitle(int paramInt) {
        super.setTitle(paramInt);
        getDelegate().setTitleText(getContext().getString(paramInt));
    }

    @Override
    public void setTitle(CharSequence paramCharSequence) {
        super.setTitle(paramCharSequence);
        getDelegate().setTitleText(paramCharSequence);
    }

    public final boolean superDispatchKeyEvent(KeyEvent paramKeyEvent) {
        return super.dispatchKeyEvent(paramKeyEvent);
    }
}
