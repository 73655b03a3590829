/*
 * Receives WeChat SDK callbacks. On creation it builds the API with the app id from resources,
 * registers the app and hands the launching intent to the SDK, which calls onReq or onResp on this
 * activity. A response becomes a long toast, and then the activity closes itself.
 */
package com.galvitro.wxapi

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.galvitro.R
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

@AndroidEntryPoint
class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val iwxapi = WXAPIFactory.createWXAPI(
            applicationContext,
            getString(R.string.wechat_app_id),
            true
        )
        iwxapi.registerApp(getString(R.string.wechat_app_id))
        // Passing this as the handler routes the SDK's result into onResp below.
        iwxapi.handleIntent(intent, this)
    }

    override fun onReq(arg0: BaseReq) {
        Timber.e("WXEntryActivity onReq:$arg0")
    }

    override fun onResp(resp: BaseResp) {
        // Any code other than OK, user cancel or auth denied shows the generic return message.
        val result: String = when (resp.errCode) {
            BaseResp.ErrCode.ERR_OK -> getString(R.string.text_wechat_result_ok)
            BaseResp.ErrCode.ERR_USER_CANCEL -> getString(R.string.text_wechat_result_cancel)
            BaseResp.ErrCode.ERR_AUTH_DENIED -> getString(R.string.text_wechat_result_deny)
            else -> getString(R.string.text_wechat_result_return)
        }
        Toast.makeText(applicationContext, result, Toast.LENGTH_LONG).show()
        // The toast uses applicationContext, so it stays valid after finish closes the activity.
        finish()
    }
}
