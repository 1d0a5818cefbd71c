package com.torlanix

import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** The welcome page: MainActivity sends the user here, in a new task, when QuasaTra needs a forced update. */
class WelcomePageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            gravity = Gravity.CENTER
            setText(R.string.app_name)
        })
    }
}
