/*
 * Stand-in for the outside sign-in service's login page: one button signs in the stand-in member
 * (STAND_IN_MEMBER_GUID) without asking any server, and closes the page.
 */
package com.torlanix.login

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.torlanix.R
import com.torlanix.base.modulecontract.login.LoginManager

class LoginPageActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { setText(R.string.login_page_title) })
            addView(Button(context).apply {
                setText(R.string.login_sign_in)
                setOnClickListener {
                    LoginManager(this@LoginPageActivity).login(STAND_IN_MEMBER_GUID)
                    setResult(RESULT_OK)
                    finish()
                }
            })
        })
    }

    private companion object {
        const val STAND_IN_MEMBER_GUID = "00000000-0000-0000-0000-000000000001"
    }
}
