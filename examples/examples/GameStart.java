/*
 * Launches CustomGameActivity on a device whose external storage is mounted, with
 * EngineRun.Dialogs installed as a dialog shadow. It idles the main looper so work posted during
 * create, start and resume runs. It then prints the log lines of two tags, the view tree under the
 * content view, and the title and message of the latest dialog if there is one.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.minelor.engine.EngineRun;
import com.minelor.project.CustomGameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the launcher screen as a device would (storage mounted; created, started and resumed)
 * and prints what the screen shows and the start steps the game logged.
 * Run: mvn -q -Pexample test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EngineRun.Dialogs.class)
public class GameStart {
    @Test
    public void start() {
        // Set before the activity is built, so its start sees mounted storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CustomGameActivity activity = Robolectric.buildActivity(CustomGameActivity.class).create().start().resume().get();
        // Runs the tasks queued on the main looper during create, start and resume; their log
        // lines and views appear in the output only after this.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== start steps");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("TFF-GameActivity") || item.tag.equals("AndroidMPermissionHelper")) {
                System.out.println(item.tag + ": " + item.msg);
            }
        }
        System.out.println("== screen");
        print(activity.findViewById(android.R.id.content), "");
        // getLatestDialog returns null when no dialog was shown, which prints "none"; otherwise
        // the casts below expect an AlertDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog: " + (dialog == null ? "none"
                : shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage()));
    }

    /**
     * Prints the tree depth first, two more spaces per level. For example the content FrameLayout
     * prints with its id name, and each child prints under it, indented by two spaces.
     */
    private static void print(View view, String indent) {
        // Looks up an id name only for views that have an id; getResourceEntryName throws
        // Resources.NotFoundException for an id not defined in resources.
        String id = view.getId() == View.NO_ID ? "" : " @id/" + view.getResources().getResourceEntryName(view.getId());
        System.out.println(indent + view.getClass().getName() + id);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
