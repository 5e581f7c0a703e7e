/*
 * Lets the app use a separately delivered LibreOffice module that it reaches only through class
 * names and reflection. Each public entry point first runs SplitCompat.install on the given
 * context so the module's classes can be loaded, then finds UtilsOffice and invokes a method on it
 * by name. The app's DocumentCallback is wrapped in a dynamic proxy that implements the module's
 * own callback interface and forwards its calls back. For openFile and createFile, every failure
 * path ends in onDocumentClosed, so a caller always gets a closing signal. The setters only log
 * their errors.
 */
package com.synedor.documentreader.wordoffice.dynamic

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.synedor.documentreader.wordoffice.common.App
import com.google.android.play.core.splitcompat.SplitCompat
import java.lang.reflect.Proxy
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object LibreOfficeProxy {

    /**
     * App-side mirror of the module's callback interface, so callers never need the module's
     * classes at compile time.
     */
    interface DocumentCallback {
        fun onDocumentClosed()
        fun onAdRevenueReceived(valueMicros: Long, currencyCode: String, adUnitId: String, responseInfo: String)

        fun onMenuItemSelected(itemId: String)
    }

    /**
     * Builds a java.lang.reflect.Proxy for the module's DocumentCallback interface and dispatches
     * each call by method name to the app callback; this throws ClassNotFoundException if the
     * interface cannot be loaded.
     */
    private fun createCallbackProxy(callback: DocumentCallback): Any {
        val callbackClass = Class.forName("org.libreoffice.androidlib.callback.DocumentCallback")

        return Proxy.newProxyInstance(
            callbackClass.classLoader,
            arrayOf(callbackClass)
        ) { _, method, args ->
            when (method.name) {
                "onDocumentClosed" -> {
                    callback.onDocumentClosed()
                }

                "onAdRevenueReceived" -> {
                    // The module passes a single object whose fields are read reflectively,
                    // because its class is only known at run time.
                    val adData = args?.getOrNull(0)
                    if (adData != null) {
                        try {
                            val adDataClass = adData.javaClass

                            val valueMicrosField = adDataClass.getDeclaredField("valueMicros")
                            valueMicrosField.isAccessible = true
                            // getLong only works if valueMicros is a long field or a type that can
                            // widen to long, otherwise it throws and the catch below handles it.
                            val valueMicros = valueMicrosField.getLong(adData)

                            val currencyCodeField = adDataClass.getDeclaredField("currencyCode")
                            currencyCodeField.isAccessible = true
                            // A null currencyCode fails this cast and lands in the catch, so the
                            // callback is skipped; a null adUnitId or responseInfo becomes
                            // "unknown" instead.
                            val currencyCode = currencyCodeField.get(adData) as String

                            val adUnitIdField = adDataClass.getDeclaredField("adUnitId")
                            adUnitIdField.isAccessible = true
                            val adUnitId = (adUnitIdField.get(adData) as? String) ?: "unknown"

                            val responseInfoField = adDataClass.getDeclaredField("responseInfo")
                            responseInfoField.isAccessible = true
                            val responseInfo = (responseInfoField.get(adData) as? String) ?: "unknown"

                            logD("valueMicros: $valueMicros, currencyCode: $currencyCode, adUnitId: $adUnitId, responseInfo: $responseInfo")

                            callback.onAdRevenueReceived(valueMicros, currencyCode, adUnitId, responseInfo)
                        } catch (e: Exception) {
                            logD("KIENXXXX =>>>>> Error extracting AdRevenueData: ${e.message}")
                        }
                    }
                }

                "onMenuItemSelected" -> {
                    // A missing or non-String argument is dropped without calling the callback.
                    val itemId = args?.getOrNull(0) as? String
                    if (itemId != null) {
                        callback.onMenuItemSelected(itemId)
                    }
                }
            }
            // Every proxied call returns null, and method names not listed above are ignored.
            null
        }
    }

    /**
     * Reports the module as installed only if SplitCompat.install and loading LOActivity both
     * succeed without an exception.
     */
    private fun isModuleInstalled(context: Context): Boolean {
        try {
            SplitCompat.install(context)
            Class.forName("org.libreoffice.androidlib.LOActivity")
            return true
        } catch (e: Exception) {
            return false
        }
    }

    fun openFile(context: Context, uri: Uri, callback: DocumentCallback?) {
        if (!isModuleInstalled(context)) {
            logD("KIENXXXX =>>>>> LibreOffice module not installed, cannot open file")
            // A missing module is recorded as an analytics event tagged with the action, then
            // treated as an immediate close.
            Bundle().apply {
                putString("action", "open_file")
            }.also { App.trackingEvent("libre_module_not_installed", it) }
            callback?.onDocumentClosed()
            return
        }

        try {
            SplitCompat.install(context)
            val utilsOfficeClass = Class.forName("org.libreoffice.androidlib.utils.UtilsOffice")
            // With no callback, null is passed through as the callback argument.
            val callbackProxy = callback?.let { createCallbackProxy(it) }

            val openFileMethod = utilsOfficeClass.getMethod(
                "openFile",
                Context::class.java,
                Uri::class.java,
                Class.forName("org.libreoffice.androidlib.callback.DocumentCallback")
            )
            // The receiver is null, so openFile must be static on UtilsOffice for this call to
            // succeed.
            openFileMethod.invoke(null, context, uri, callbackProxy)
        } catch (e: ClassNotFoundException) {
            // Both catches behave the same way: any lookup or invocation failure is reported as a
            // closed document.
            callback?.onDocumentClosed()
        } catch (e: Exception) {
            callback?.onDocumentClosed()
        }
    }

    fun createFile(
        context: Context,
        fileName: String,
        fileType: String,
        callback: DocumentCallback?
    ) {

        if (!isModuleInstalled(context)) {
            logD("KIENXXXX =>>>>> LibreOffice module not installed, cannot create file")
            Bundle().apply {
                putString("action", "create_file")
                putString("file_type", fileType)
            }.also { App.trackingEvent("libre_module_not_installed", it) }
            callback?.onDocumentClosed()
            return
        }

        // The work runs in a new coroutine on the main thread, so createFile returns before the
        // module is called.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                SplitCompat.install(context)
                val utilsOfficeClass = Class.forName("org.libreoffice.androidlib.utils.UtilsOffice")
                val callbackProxy = callback?.let { createCallbackProxy(it) }

                // This matches the Java-level shape of a suspend function: the three declared
                // arguments and the callback, plus a trailing Continuation.
                val createFileMethod = utilsOfficeClass.declaredMethods.find { method ->
                    method.name == "createFile" &&
                            method.parameterTypes.size == 5 &&
                            method.parameterTypes[0] == Context::class.java &&
                            method.parameterTypes[1] == String::class.java &&
                            method.parameterTypes[2] == String::class.java &&
                            method.parameterTypes[3].name == "org.libreoffice.androidlib.callback.DocumentCallback" &&
                            method.parameterTypes[4] == Continuation::class.java
                }

                if (createFileMethod != null) {
                    // Reads the static INSTANCE field that holds a Kotlin object's singleton,
                    // which serves as the receiver for the call.
                    val instance = utilsOfficeClass.getDeclaredField("INSTANCE").get(null)
                    // This continuation acts only on failure, turning an exception into
                    // onDocumentClosed. A successful result is ignored.
                    val completion = object : Continuation<Any?> {
                        override val context = EmptyCoroutineContext
                        override fun resumeWith(result: Result<Any?>) {
                            result.exceptionOrNull()?.let {
                                logD("KIENXXXX =>>>>> createFile failed: ${it.message}")
                                callback?.onDocumentClosed()
                            }
                        }
                    }
                    // If the function finishes without suspending, its result is returned from
                    // invoke and completion is never resumed. A thrown exception then reaches the
                    // catches below, wrapped by reflection.
                    createFileMethod.invoke(
                        instance,
                        context,
                        fileName,
                        fileType,
                        callbackProxy,
                        completion
                    )
                } else {
                    // No matching createFile signature is treated as a closed document rather than
                    // an error.
                    callback?.onDocumentClosed()
                }
            } catch (e: ClassNotFoundException) {
                callback?.onDocumentClosed()
            } catch (e: Exception) {
                callback?.onDocumentClosed()
            }
        }
    }

    /**
     * Passes the language code to the module's singleton. Failures, including a module that is not
     * installed, are only logged.
     */
    fun setLanguage(context: Context, languageCode: String) {
        try {
            SplitCompat.install(context)
            val utilsOfficeClass = Class.forName("org.libreoffice.androidlib.utils.UtilsOffice")
            val instance = utilsOfficeClass.getDeclaredField("INSTANCE").get(null)
            val setLanguageMethod = utilsOfficeClass.getMethod(
                "setLanguage",
                Context::class.java,
                String::class.java
            )
            setLanguageMethod.invoke(instance, context, languageCode)
        } catch (e: Exception) {
            logD("KIENXXXX ===>>> setLanguage failed: ${e.message}")
        }
    }

    /**
     * Uses the same lookup-and-invoke pattern as setLanguage, forwarding the banner ad unit id
     * string.
     */
    fun setIDAdsBanner(context: Context, idAdsBanner: String) {
        try {
            SplitCompat.install(context)
            val utilsOfficeClass = Class.forName("org.libreoffice.androidlib.utils.UtilsOffice")
            val instance = utilsOfficeClass.getDeclaredField("INSTANCE").get(null)
            val setIDAdsBannerMethod = utilsOfficeClass.getMethod(
                "setIDAdsBanner",
                Context::class.java,
                String::class.java
            )
            setIDAdsBannerMethod.invoke(instance, context, idAdsBanner)
        } catch (e: Exception) {
            logD("KIENXXXX ===>>> setIDAdsBanner failed: ${e.message}")
        }
    }

    fun setStateShowAds(context: Context, show: Boolean) {
        try {
            SplitCompat.install(context)
            val utilsOfficeClass = Class.forName("org.libreoffice.androidlib.utils.UtilsOffice")
            val instance = utilsOfficeClass.getDeclaredField("INSTANCE").get(null)
            // Boolean::class.java is the primitive boolean type, so this only matches a
            // setStateShowAds declared with a primitive boolean parameter.
            val setStateShowAdsMethod = utilsOfficeClass.getMethod(
                "setStateShowAds",
                Context::class.java,
                Boolean::class.java
            )
            setStateShowAdsMethod.invoke(instance, context, show)
        } catch (e: Exception) {
            logD("KIENXXXX ===>>> setStateShowAds failed: ${e.message}")
        }
    }

    /**
     * Every message from this object goes to debug logcat under one shared tag.
     */
    fun logD(message: String) {
        Log.d("KIENXXXX =>>>>>", message)
    }
}
