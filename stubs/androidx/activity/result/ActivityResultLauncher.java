package androidx.activity.result;

/**
 * Stand-in for androidx.activity.result.ActivityResultLauncher: launch(input) starts the request
 * that AppCompatActivity.registerForActivityResult registered.
 */
public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
