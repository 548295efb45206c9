/*
 * Receives Firebase Cloud Messaging callbacks and forwards each incoming message and each new
 * registration token to the application singleton, so all push handling happens there rather than
 * in the service.
 */
package quanovex.biz.tictactoe.application.push

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import quanovex.biz.tictactoe.application.ApplicationSingleton

class PushNotificationsService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        ApplicationSingleton.getInstance()
            .onPushMessageReceived(message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        ApplicationSingleton.getInstance()
            .onPushTokenChanged(token)
    }

}
