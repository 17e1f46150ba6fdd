package com.aaecosys.apac_leo.wxapi

import android.app.Activity
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Where the WeChat app delivers its answers (it finds the activity by this name). The code of a sign-in goes to the
 * listener registered under the request's state; a sign-in the user declined gives an empty code.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    interface WechatListener {
        fun onWechatResponse(code: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, APP_ID, true).handleIntent(intent, this)
        finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp) {
            listeners[resp.state]?.onWechatResponse(if (resp.errCode == BaseResp.ErrCode.ERR_OK) resp.code ?: "" else "")
        }
    }

    companion object {
        /** The app's id at WeChat. */
        const val APP_ID = "wx5a1c7e0d3b9f2468"

        private val listeners = HashMap<String, WechatListener>()

        @JvmStatic
        fun addWechatListener(key: String, listener: WechatListener) {
            listeners[key] = listener
        }

        @JvmStatic
        fun removeWechatListener(key: String) {
            listeners.remove(key)
        }
    }
}
