package com.melvilix.holoSecond.cloud.ui.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.melvilix.holoSecond.cloud.MainActivity
import com.melvilix.holoSecond.cloud.R
import com.melvilix.holoSecond.cloud.databinding.LayoutUserTermsAlertBinding
import com.melvilix.holoSecond.cloud.request.DataResponse
import com.melvilix.holoSecond.cloud.request.LoginData
import com.melvilix.holoSecond.cloud.request.RequestCallback
import com.melvilix.holoSecond.cloud.request.RequestDispatcher
import unnamed.UserDataResponse
import unnamed.UserDataStorage

/**
 * The launcher. On first install it shows the user terms, which must be agreed to; then a stored,
 * still valid token opens the main screen at once, otherwise the worker logs in with mobile and
 * password.
 */
class LoginActivity : AppCompatActivity() {
    private val requestDispatcher = RequestDispatcher()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val firstInstalled = UserDataStorage.isFirstInstalled(this)
        if (!firstInstalled && UserDataStorage.isTokenValid(this)) {
            openMain()
            return
        }
        setContentView(R.layout.activity_login)
        if (firstInstalled) {
            showUserTerms()
        }
        val mobile = findViewById<EditText>(R.id.login_mobile)
        val password = findViewById<EditText>(R.id.login_password)
        findViewById<View>(R.id.login_submit).setOnClickListener {
            if (mobile.text.toString().trim() == "" || password.text.toString() == "") {
                Toast.makeText(this, "请输入手机号和密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            login(mobile.text.toString().trim(), password.text.toString())
        }
    }

    private fun showUserTerms() {
        AlertDialog.Builder(this)
            .setTitle("用户协议与隐私政策")
            .setView(LayoutUserTermsAlertBinding.inflate(layoutInflater).root)
            .setCancelable(false)
            .setPositiveButton("同意") { _, _ -> UserDataStorage.saveInstalled(this) }
            .setNegativeButton("不同意") { _, _ -> finish() }
            .show()
    }

    /**
     * Stores the token and the roles, then the user as the server gives it, and opens the main
     * screen; any failure shows the server's message.
     */
    private fun login(mobile: String, password: String) {
        requestDispatcher.login(mobile, password, object : RequestCallback<DataResponse<LoginData>> {
            override fun onResponse(t: DataResponse<LoginData>?) {
                val login = t?.data
                if (t == null || t.code != 0 || login == null) {
                    showFailure(t?.message)
                    return
                }
                UserDataStorage.saveUserToken(this@LoginActivity, login.token)
                UserDataStorage.saveUserRoles(this@LoginActivity, login.roles)
                requestDispatcher.getUserInfo(login.token, object : RequestCallback<UserDataResponse> {
                    override fun onResponse(t: UserDataResponse?) {
                        val user = t?.data
                        if (t == null || t.code != 0 || user == null) {
                            showFailure(t?.message)
                            return
                        }
                        UserDataStorage.saveUserData(this@LoginActivity, user)
                        openMain()
                    }
                })
            }
        })
    }

    private fun showFailure(message: String?) {
        Toast.makeText(this, message ?: "网络错误", Toast.LENGTH_SHORT).show()
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}

/**
 * Calls afterTextChanged with the new text after each change.
 */
fun EditText.afterTextChanged(afterTextChanged: (String) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            afterTextChanged(editable.toString())
        }
    })
}
