package base

import androidx.appcompat.app.AppCompatActivity

/** The AppCompat activity the app's own AppCompat screens are built on. */
open class BaseActivity : AppCompatActivity()
