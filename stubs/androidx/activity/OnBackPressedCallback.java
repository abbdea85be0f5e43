package androidx.activity;

/**
 * Stand-in for androidx.activity.OnBackPressedCallback: a back handler that an
 * OnBackPressedDispatcher runs while it is enabled.
 */
public abstract class OnBackPressedCallback {
    private final boolean enabled;

    public OnBackPressedCallback(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void handleOnBackPressed();

    public final boolean isEnabled() {
        return enabled;
    }
}
