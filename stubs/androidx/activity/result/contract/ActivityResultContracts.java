package androidx.activity.result.contract;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Stand-in for androidx.activity.result.contract.ActivityResultContracts: the two contracts called. */
public final class ActivityResultContracts {
    /** The action AppCompatActivity turns into Activity.requestPermissions. */
    public static final String ACTION_REQUEST_PERMISSIONS = "androidx.activity.result.contract.action.REQUEST_PERMISSIONS";
    /**
     * In the library the action and both extras belong to RequestMultiplePermissions; here they
     * sit on the outer class, with the same values.
     */
    public static final String EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
    public static final String EXTRA_PERMISSION_GRANT_RESULTS = "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";

    private ActivityResultContracts() {}

    /** Picks several documents of a mime type; a cancel gives an empty list. */
    public static class GetMultipleContents extends ActivityResultContract<String, List<Uri>> {
        @Override
        public Intent createIntent(Context context, String input) {
            return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(input).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        @Override
        public List<Uri> parseResult(int resultCode, Intent intent) {
            Set<Uri> uris = new LinkedHashSet<>();
            if (intent != null && resultCode == Activity.RESULT_OK) {
                if (intent.getData() != null) {
                    uris.add(intent.getData());
                }
                ClipData clipData = intent.getClipData();
                for (int i = 0; clipData != null && i < clipData.getItemCount(); i++) {
                    if (clipData.getItemAt(i).getUri() != null) {
                        uris.add(clipData.getItemAt(i).getUri());
                    }
                }
            }
            return new ArrayList<>(uris);
        }
    }

    /** Asks for one runtime permission; the output is whether it was granted. */
    public static class RequestPermission extends ActivityResultContract<String, Boolean> {
        /**
         * The library's RequestPermission also has getSynchronousResult, which answers true
         * without launching when the permission is already held; this stub has none.
         */
        @Override
        public Intent createIntent(Context context, String input) {
            return new Intent(ACTION_REQUEST_PERMISSIONS).putExtra(EXTRA_PERMISSIONS, new String[]{input});
        }

        @Override
        public Boolean parseResult(int resultCode, Intent intent) {
            if (intent == null || resultCode != Activity.RESULT_OK) {
                return false;
            }
            int[] grantResults = intent.getIntArrayExtra(EXTRA_PERMISSION_GRANT_RESULTS);
            return grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
    }
}
