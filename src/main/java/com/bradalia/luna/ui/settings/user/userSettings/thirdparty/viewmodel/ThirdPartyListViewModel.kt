package com.bradalia.luna.ui.settings.user.userSettings.thirdparty.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.aaecosys.apac_leo.wxapi.WXEntryActivity
import com.bradalia.luna.utils.viewmodel.ViewModelResult
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Signing in with third-party accounts (WeChat): the sign-in request goes to the WeChat app, whose answer comes back
 * through WXEntryActivity.
 */
class ThirdPartyListViewModel(private val wechat: IWXAPI) : ViewModel() {

    sealed class ViewState {
        object WechatUninstallViewState : ViewState()
    }

    private val viewState = MutableLiveData<ViewModelResult<out Any>>()
    val getViewState: LiveData<ViewModelResult<out Any>> = viewState

    /**
     * Asks WeChat to sign the user in, unless it is not installed. The [tag] comes back as the answer's state, the
     * key of the WXEntryActivity listener that gets the sign-in code.
     */
    fun verifyWechat(application: Application, tag: String) {
        if (!wechat.isWXAppInstalled) {
            viewState.value = ViewModelResult.Success(ViewState.WechatUninstallViewState)
            return
        }
        wechat.registerApp(WXEntryActivity.APP_ID)
        wechat.sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = tag
        })
    }
}

class ThirdPartyViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        ThirdPartyListViewModel(WXAPIFactory.createWXAPI(context.applicationContext, WXEntryActivity.APP_ID, true)) as T
}
