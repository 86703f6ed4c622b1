package com.ae.portal.repo

import com.ae.portal.datamodel.FunctionMenuData

/**
 * What the landing screen loaded from config.json, and the domain it chose.
 */
object AppRepo {
    /**
     * Empty until LandingActivity stores the chosen line; loadConfig fills the rest.
     */
    var domainUrl: String = ""
    val dispatchDomainList: MutableList<String> = mutableListOf()
    var functionMenuList: List<FunctionMenuData> = emptyList()
    var isShowInfo: Boolean = false
    var useECResource: Boolean = false
    var checkUrlPath: String = ""
}
