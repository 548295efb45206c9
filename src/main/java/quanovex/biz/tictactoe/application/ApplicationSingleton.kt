/*
 * The app's Application class: the one instance that push handling reaches. It keeps the push
 * token and shows each push message as a notification.
 */
package quanovex.biz.tictactoe.application

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import quanovex.biz.tictactoe.R

class ApplicationSingleton : Application() {

    companion object {
        private const val PUSH_CHANNEL = "push"

        private lateinit var instance: ApplicationSingleton

        @JvmStatic
        fun getInstance(): ApplicationSingleton = instance
    }

    private var notificationId = 0

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun onPushTokenChanged(token: String) {
        getSharedPreferences("push", MODE_PRIVATE).edit().putString("token", token).apply()
    }

    fun onPushMessageReceived(message: RemoteMessage) {
        // A message without a notification part carries nothing to show.
        val notification = message.notification ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(PUSH_CHANNEL, getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
        NotificationManagerCompat.from(this).notify(++notificationId,
            NotificationCompat.Builder(this, PUSH_CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setAutoCancel(true)
                .build())
    }
}
