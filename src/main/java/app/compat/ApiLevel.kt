package app.compat

import android.os.Build

object ApiLevel {
    /**
     * Runs once, on first access to ApiLevel; each call below is reached only on R or later.
     */
    init {
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= Build.VERSION_CODES.R) {
            android.os.ext.SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R)
        }
        // S
        if (sdkInt >= Build.VERSION_CODES.R) {
            android.os.ext.SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S)
        }
        // TIRAMISU
        if (sdkInt >= Build.VERSION_CODES.R) {
            android.os.ext.SdkExtensions.getExtensionVersion(Build.VERSION_CODES.TIRAMISU)
        }
        if (sdkInt >= Build.VERSION_CODES.R) {
            android.os.ext.SdkExtensions.getExtensionVersion(1000000)
        }
    }

    @JvmStatic
    fun isAtLeastVanillaIceCream(): Boolean {
        val sdk = Build.VERSION.SDK_INT
        // Returns true if the current SDK version is 35 or higher
        if (sdk >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            return true
        }

        // Only check for codename if the SDK version is 34
        if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val codeName = Build.VERSION.CODENAME
            // A release build reporting SDK 34 is not Vanilla Ice Cream, so only preview builds
            // reach the codename test.
            if (codeName != "REL") {
                // We are on a development preview and need to check for compatibility.
                val codenameUpper = codeName.uppercase()
                // This is an alphabetical test that ignores case: "VanillaIceCream" passes and
                // "UpsideDownCake" fails.
                val vanillaIceCreamUpper = "VanillaIceCream".uppercase()

                // Return true if codeName is equal to or after VANILLA_ICE_CREAM
                return codenameUpper.compareTo(vanillaIceCreamUpper) >= 0
            }
        }

        // Return false otherwise
        return false
    }
}
