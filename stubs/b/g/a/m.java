package b.g.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for an obfuscated notification-compat library: its builder e_2 hands each call, as
 * its callers use it, to a real android.app.Notification.Builder.
 */
public class m {
    public static class e_2 {
        private final Notification.Builder builder;

        public e_2(Context context) {
            builder = new Notification.Builder(context);
        }

        /** Content title. */
        public e_2 c(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Content text. */
        public e_2 b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** Small icon. */
        public e_2 e(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Large icon. */
        public e_2 b(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** Content (tap) intent. */
        public e_2 a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Delete intent. */
        public e_2 b(PendingIntent intent) {
            builder.setDeleteIntent(intent);
            return this;
        }

        /** Group key. */
        public e_2 b(String group) {
            builder.setGroup(group);
            return this;
        }

        /** Group summary. */
        public e_2 b(boolean summary) {
            builder.setGroupSummary(summary);
            return this;
        }

        /** Number. */
        public e_2 c(int number) {
            builder.setNumber(number);
            return this;
        }

        /** Channel id. */
        public e_2 a(String channelId) {
            builder.setChannelId(channelId);
            return this;
        }

        /** Defaults (sound, vibration, lights). */
        public e_2 b(int defaults) {
            builder.setDefaults(defaults);
            return this;
        }

        /** Lights. */
        public e_2 a(int argb, int onMs, int offMs) {
            builder.setLights(argb, onMs, offMs);
            return this;
        }

        /** Time shown. */
        public e_2 a(long when) {
            builder.setWhen(when);
            return this;
        }

        /** Auto cancel on tap. */
        public e_2 a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            return builder.build();
        }
    }
}
