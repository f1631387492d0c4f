// Stand-in for the maker's ad library (not served by any registry): its settings.
package lib.common.ads

interface AdsConfig {
    fun testDevices(): Array<String>
    fun interstitialId(): String
    fun appId(): String
}
