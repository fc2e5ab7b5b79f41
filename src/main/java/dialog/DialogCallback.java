package dialog;

// What a DialogDelegate tells the dialog it works for
public interface DialogCallback {

    void onSupportActionModeStarted();

    void onSupportActionModeFinished();

    void onSupportContentChanged();
}
