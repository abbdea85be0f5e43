package game.client.app.utils.notification;

import com.minelor.engine.utils.notification.LocalNotificationService;

import java.util.TimerTask;

/**
 * One local push of LocalNotificationService's timer: posts it under its id, and stops the
 * service once the latest push of the batch has been posted.
 */
public class NotificationTimerTask extends TimerTask {
    private final LocalNotificationService service;
    private final int id;
    private final String text;
    private final long when;

    public NotificationTimerTask(LocalNotificationService service, int id, String text, long when) {
        this.service = service;
        this.id = id;
        this.text = text;
        this.when = when;
    }

    public void run() {
        LocalNotificationService.notificationManagerOf(service).notify(id, LocalNotificationService.buildNotificationFor(service, text, when));
        if (when >= LocalNotificationService.latestNotifyTimeOf(service)) {
            service.stopSelf();
        }
    }
}
