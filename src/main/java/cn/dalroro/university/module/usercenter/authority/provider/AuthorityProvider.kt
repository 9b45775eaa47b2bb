package cn.dalroro.university.module.usercenter.authority.provider

import android.content.Context
import com.dranorex.api.usercenter.IUserAuthorityProvider
import com.evmeto.lib.dyrouter.annotation.Route

@Route
class AuthorityProvider : IUserAuthorityProvider {

    /**
     * Nothing in the app asks for a higher authority level and no request keys are defined, so
     * there is nothing to grant: the request is accepted as it is.
     */
    override fun requestAuthority(context: Context?, map: Map<String, Any>) {
    }
}
