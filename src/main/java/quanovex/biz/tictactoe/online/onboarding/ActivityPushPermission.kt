/*
 * Asks the user for the notification-posting permission. The activity closes with RESULT_OK once
 * the permission is held, or with RESULT_CANCELED on back press. A tap on the button either
 * launches the runtime request or, when PermissionHelper says settings must be opened, shows a
 * dialog that leads to the app settings screen. Results come back on two paths: the launcher
 * callback, and onActivityResult with RC_SETTINGS_SCREEN. Both finish only when the permission is
 * granted; otherwise the screen stays open for another try.
 */
package quanovex.biz.tictactoe.online.onboarding

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import android.view.View
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import quanovex.biz.tictactoe.R
import utils.DrawableConverter
import base.BaseActivity
import permissions.PermissionHelper

class ActivityPushPermission : BaseActivity() {
    /**
     * Set just before the runtime request is launched, and carried across recreation through the
     * saved-state bundle.
     */
    private var permissionRequested = false

    /**
     * Registered as a field initialiser, so registration happens before the activity is started,
     * as the Activity Result API requires.
     */
    private val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        onPermissionResult(isGranted)
    }

    private fun onButtonClick(view: View) {
        requestPushPermission()
    }

    private fun requestPushPermission() {
        if (PermissionHelper.shouldOpenSettings(this, Manifest.permission.POST_NOTIFICATIONS)) {
            showSettingsDialog(
                this
            ) { dialog, which ->
                onSettingsDialogResult(dialog, which)
            }
        } else {
            permissionRequested = true
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun onSettingsDialogResult(dialog: DialogInterface, which: Int) {
        // Only the positive button acts. Cancel just closes the dialog and leaves the user on this
        // screen.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The request code lets onActivityResult recognise the return from this screen.
            DrawableConverter.openAppSettingsForResult(this, RC_SETTINGS_SCREEN)
        }
    }

    private fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            // No result is set on denial, so the activity stays open and the next tap runs
            // requestPushPermission again.
            PermissionHelper.onPermissionDenied(this, Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    private fun showSettingsDialog(
        context: Context,
        listener: DialogInterface.OnClickListener
    ) {
        AlertDialog.Builder(context).apply {
            setTitle(R.string.push_permission_title)
            setMessage(R.string.permission_explanation_settings)
            setPositiveButton(R.string.permissions_settings, listener)
            setNegativeButton(R.string.basic_cancel, listener)
            // The dialog is not cancelable, so it closes only through one of its two buttons, and
            // both route to the same listener.
            setCancelable(false)
            create().show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SETTINGS_SCREEN) {
            // Permission is checked again here, because coming back from settings does not tell
            // the activity what the user changed there.
            if (PermissionHelper.hasPushPermission(this)) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission_push)

        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
        )

        findViewById<Button>(R.id.add_push_permission).setOnClickListener { view ->
            onButtonClick(view)
        }


        if (null != savedInstanceState) {
            permissionRequested = savedInstanceState.getBoolean(permissionInProgressKey)
        }
    }


    override fun onSaveInstanceState(
        outState: Bundle,
        outPersistentState: PersistableBundle
    ) {
        super.onSaveInstanceState(outState, outPersistentState)

        outState.putBoolean(permissionInProgressKey, permissionRequested)
    }

    companion object {
        private const val RC_SETTINGS_SCREEN = 1000

        private const val permissionInProgressKey =
            "com.sylevel.permission.in.progress"
    }
}
