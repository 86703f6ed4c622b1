/*
 * Checks setAndPutLast on a new provider. Index 1 leaves baseUrl untouched. Index 0 puts that
 * entry's host into baseUrl but keeps baseUrl's scheme, port and path.
 */
package com.ae.network.urlprovider

import org.junit.Assert.assertEquals
import org.junit.Test

class ConfigUrlProviderTest {
    @Test
    fun setAndPutLastSwapsOnlyTheHostAndIgnoresIndexesOutOfRange() {
        val provider = ConfigUrlProvider()
        provider.baseUrl = "http://127.0.0.1:8765/rc0prod/"
        // This index is treated as out of range, so nothing changes.
        provider.setAndPutLast(1)
        assertEquals("http://127.0.0.1:8765/rc0prod/", provider.baseUrl)

        provider.setAndPutLast(0)
        // After the swap, urlList holds just the chosen entry.
        assertEquals(listOf("https://app-download.beta.example/"), provider.urlList)
        // The scheme http, the port 8765 and the /rc0prod/ path come from the old baseUrl; only
        // the host changes.
        assertEquals("http://app-download.beta.example:8765/rc0prod/", provider.baseUrl)
    }
}
