/*
 * An injectable class with no fields and no methods.
 */
package com.ae.common.device

import javax.inject.Inject

class DeviceHelper @Inject constructor()
