/*
 * Holds an Activity and an Intent together as one value, with destructuring, copy, a text form and
 * equality by both fields. The two setters, copy, toString, hashCode and equals first pass their
 * arguments to PatchProxy.proxy with a per-method number and type list. When the result reports
 * isSupport, that result replaces the body, or ends a setter early. The companion's patchRedirect
 * is handed to every such call.
 */
package cn.dalroro.university.lib.launch

import android.app.Activity
import android.content.Intent
import com.evmeto.lib.huskar.base.PatchRedirect
import com.evmeto.lib.huskar.core.PatchProxy

class OpenVideoModel(activity: Activity,
                     intent: Intent)
{
    operator fun component1() = activity

    var activity: Activity = activity
        set(value) {
            // A supported proxy result returns before the assignment, so the old activity stays.
            if (PatchProxy.proxy(arrayOf(value), this, patchRedirect, false, 3156, arrayOf(Activity::class.java), Void.TYPE).isSupport) return
            field = value
        }

    operator fun component2() = intent

    var intent: Intent = intent
        set(value) {
            if (PatchProxy.proxy(arrayOf(value), this, patchRedirect, false, 3157, arrayOf(Intent::class.java), Void.TYPE).isSupport) return
            field = value
        }

    /**
     * The defaults take the current values, so copy(intent = other) keeps this activity. Without a
     * proxy result it builds a new instance.
     */
    fun copy(activity: Activity = this.activity, intent: Intent = this.intent): OpenVideoModel {
        val patchProxyResult = PatchProxy.proxy(arrayOf(activity, intent), this, patchRedirect, false, 3158,
                arrayOf(Activity::class.java, Intent::class.java), OpenVideoModel::class.java)
        if (patchProxyResult.isSupport) {
            return patchProxyResult.result as OpenVideoModel
        } else {
            return OpenVideoModel(activity, intent)
        }

    }


    override fun toString(): String {
        val patchProxyResult = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 3160,
                arrayOf(), String::class.java)
        if (patchProxyResult.isSupport) {
            return patchProxyResult.result as String
        } else {
            return "OpenVideoModel(activity=$activity, intent=$intent)"
        }

    }

    override fun hashCode(): Int {
        val patchProxyResult = PatchProxy.proxy(arrayOf(), this, patchRedirect, false, 3161,
                arrayOf(), Int::class.java)
        if (patchProxyResult.isSupport) {
            return patchProxyResult.result as Int
        } else {
            // Computes activity * 31 + intent, so hashes 2 and 5 give 67. It uses the same two
            // fields that equals compares.
            var result = activity.hashCode()
            result = result * 31 + intent.hashCode()
            return result
        }

    }

    override fun equals(other: Any?): Boolean {
        val patchProxyResult = PatchProxy.proxy(arrayOf(other), this, patchRedirect, false, 3162,
                arrayOf(Any::class.java), Boolean::class.java)
        if (patchProxyResult.isSupport) {
            return patchProxyResult.result as Boolean
        } else {
            // Identity returns true at once; otherwise activity and intent must each be equal by
            // their own equals.
            if (this === other) return true
            if (other !is OpenVideoModel) return false

            if (activity != other.activity) return false
            if (intent != other.intent) return false

            return true
        }

    }

    companion object {
        var patchRedirect: PatchRedirect? = null

    }


}
