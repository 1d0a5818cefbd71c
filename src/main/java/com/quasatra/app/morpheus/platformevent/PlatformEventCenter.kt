package com.quasatra.app.morpheus.platformevent

import kotlin.reflect.KClass

/** What the host does for one kind of platform event. */
abstract class PlatformAction(private val action: () -> Unit) {
    fun run() = action()
}

/** Hands the platform events of QuasaTra pages to the host's action registered for their type. */
class PlatformEventCenter {
    private val actions = HashMap<KClass<out PlatformAction>, PlatformAction>()

    /** The latest action registered for a type replaces the earlier one. */
    fun registerAction(action: PlatformAction) {
        actions[action::class] = action
    }

    /** Removes the action only if it is still the one registered for its type. */
    fun unregisterAction(action: PlatformAction) {
        actions.remove(action::class, action)
    }

    /** Runs the action registered for the type; false when there is none. */
    fun dispatch(type: KClass<out PlatformAction>): Boolean {
        val action = actions[type] ?: return false
        action.run()
        return true
    }
}
