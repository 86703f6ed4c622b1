/*
 * Builds name=value cookie strings; for example, agent id 7 gives agentid=7.
 */
package com.ae.portal.viewmodel

import androidx.lifecycle.ViewModel

class MainViewModel : ViewModel() {
    fun getRegisterAgentCookie(agentId: String): String = "agentid=$agentId"

    fun getRegisterUAgentCookie(uagentId: String): String = "uagentid=$uagentId"
}
