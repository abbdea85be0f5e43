package androidx.activity;

/**
 * Stand-in for androidx.activity.OnBackPressedCallback: a back handler that an
 * OnBackPressedDispatcher runs. Every caller passes enabled = true and none turns it off.
 */
public abstract class OnBackPressedCallback {

    public OnBackPressedCallback(boolean enabled) {
    }

    public abstract void handleOnBackPressed();
}
