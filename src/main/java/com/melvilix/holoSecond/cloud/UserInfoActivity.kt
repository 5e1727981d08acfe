package com.melvilix.holoSecond.cloud

import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.melvilix.holoSecond.cloud.request.DataResponse
import com.melvilix.holoSecond.cloud.request.EmptyResponse
import com.melvilix.holoSecond.cloud.request.RequestCallback
import com.melvilix.holoSecond.cloud.request.RequestDispatcher
import com.melvilix.holoSecond.cloud.request.Verification
import unnamed.UserDataResponse
import unnamed.UserDataStorage

/**
 * The signed-in user's account, as the server keeps it: without "TYPE" the user's details, with
 * "password" a change of password, with "verification" the verification state and its form.
 */
class UserInfoActivity : CheckPermissionsActivity() {
    override val neededPermissions = arrayOf<String>()
    private val requestDispatcher = RequestDispatcher()
    private lateinit var token: String
    private lateinit var infoText: TextView
    private lateinit var input1: EditText
    private lateinit var input2: EditText
    private lateinit var submit: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        setupAppBar()
        token = UserDataStorage.getUserToken(this)!!
        infoText = findViewById(R.id.user_info_text)
        input1 = findViewById(R.id.user_info_input1)
        input2 = findViewById(R.id.user_info_input2)
        submit = findViewById(R.id.user_info_submit)
        when (intent.getStringExtra("TYPE")) {
            "password" -> setupPassword()
            "verification" -> setupVerification()
            else -> setupDetails()
        }
    }

    private fun setupDetails() {
        setActionBarTitle("用户信息")
        listOf(input1, input2, submit).forEach { it.visibility = View.GONE }
        requestDispatcher.getUserInfo(token, object : RequestCallback<UserDataResponse> {
            override fun onResponse(t: UserDataResponse?) {
                val user = t?.data
                infoText.text = if (t != null && t.code == 0 && user != null) {
                    "姓名：${user.username}\n手机号：${user.mobile}\n编号：${user.id}"
                } else {
                    t?.message ?: "网络错误"
                }
            }
        })
    }

    private fun setupPassword() {
        setActionBarTitle("修改密码")
        infoText.visibility = View.GONE
        input1.hint = "请输入原密码"
        input2.hint = "请输入新密码"
        input1.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        input2.inputType = input1.inputType
        submit.setOnClickListener {
            if (input1.text.toString() == "" || input2.text.toString() == "") {
                Toast.makeText(this, "请输入原密码和新密码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            requestDispatcher.changePassword(token, input1.text.toString(), input2.text.toString(),
                object : RequestCallback<EmptyResponse> {
                    override fun onResponse(t: EmptyResponse?) {
                        showResult(t)
                        if (t != null && t.code == 0) finish()
                    }
                })
        }
    }

    private fun setupVerification() {
        setActionBarTitle("帐号认证")
        input1.hint = "请输入真实姓名"
        input2.hint = "请输入身份证号"
        showVerification()
        submit.setOnClickListener {
            if (input1.text.toString().trim() == "" || input2.text.toString().trim() == "") {
                Toast.makeText(this, "请输入真实姓名和身份证号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            requestDispatcher.submitVerification(token, input1.text.toString().trim(), input2.text.toString().trim(),
                object : RequestCallback<EmptyResponse> {
                    override fun onResponse(t: EmptyResponse?) {
                        showResult(t)
                        showVerification()
                    }
                })
        }
    }

    /**
     * A verified account shows its real name and no form.
     */
    private fun showVerification() {
        requestDispatcher.getVerification(token, object : RequestCallback<DataResponse<Verification>> {
            override fun onResponse(t: DataResponse<Verification>?) {
                val verification = t?.data
                if (t == null || t.code != 0 || verification == null) {
                    infoText.text = t?.message ?: "网络错误"
                    return
                }
                infoText.text = if (verification.verified) "已认证：${verification.realName}" else "未认证"
                val form = if (verification.verified) View.GONE else View.VISIBLE
                listOf(input1, input2, submit).forEach { it.visibility = form }
            }
        })
    }

    private fun showResult(t: EmptyResponse?) {
        val message = if (t != null && t.code == 0) "操作成功" else t?.message ?: "网络错误"
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}
