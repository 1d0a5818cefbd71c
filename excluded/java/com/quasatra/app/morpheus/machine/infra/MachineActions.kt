/*
 * Connects processor definitions to the app's event emitter and data store, as extension functions
 * on ContextBase. getInitActions picks a processor's init actions whose guards pass, and
 * runInitActions checks each guard again, maps the payload and publishes it. getSubscriberMap
 * builds one listener per subscription, starts each subscription in its own job keyed by
 * processor, channel and event, and removes the listener when that job is cancelled. Guards and
 * mappings always read the live appGlobal.dataStoreV2.data under the "$ds" key. spawnProcessorUnit
 * starts every unit of the listed processors concurrently and waits for all of them.
 */
package com.quasatra.app.morpheus.machine.infra

import com.quasatra.app.morpheus.ExtensionConfig
import com.quasatra.app.morpheus.core.AppGlobal
import com.quasatra.app.morpheus.core.eventbus.SubscribeOption
import com.quasatra.app.morpheus.logger.DCLogger
import com.quasatra.app.morpheus.logger.LogLevel
import com.quasatra.app.morpheus.machine.ContextBase
import com.quasatra.app.morpheus.machine.DCMachine
import com.quasatra.app.morpheus.machine.processorunit.datastorehandler.DataStoreHandlerContext
import com.quasatra.app.morpheus.misc.serializetion.toJsonElement
import com.quasatra.app.morpheus.model.EventPayload
import com.quasatra.app.morpheus.model.aggregate.DCProcessorRaw
import com.quasatra.app.morpheus.model.valueobject.DCActionRaw
import com.quasatra.app.morpheus.model.valueobject.Subscribe
import com.quasatra.app.morpheus.model.valueobject.processorunit.DataStoreHandlerProcessorUnit
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/**
 * Builds a DataStoreHandlerContext that carries only the bind-event pair of the given handler
 * subtype and leaves every other bind parameter at its default. The when is used as an expression
 * and has no else branch, so it compiles only while every subtype has a branch, and a new subtype
 * needs one here.
 */
private fun getDataStoreHandlerContext(
    unit: DataStoreHandlerProcessorUnit,
    appGlobal: AppGlobal,
    id: String,
    processorChannelName: String,
) = when (unit) {
    is DataStoreHandlerProcessorUnit.DataStoreSetDataHandler -> {
        DataStoreHandlerContext(
            id = id,
            appGlobal = appGlobal,
            processorChannelName = processorChannelName,
            bindSetDataEvent = unit.bindSetDataEvent,
            bindSetDataAfterEvent = unit.bindSetDataAfterEvent,
        )
    }

    is DataStoreHandlerProcessorUnit.DataStoreDeleteDataHandler -> {
        DataStoreHandlerContext(
            id = id,
            appGlobal = appGlobal,
            processorChannelName = processorChannelName,
            bindDeleteDataEvent = unit.bindDeleteDataEvent,
            bindDeleteDataAfterEvent = unit.bindDeleteDataAfterEvent,
        )
    }

    is DataStoreHandlerProcessorUnit.DataStoreInsertArrayDataHandler -> {
        DataStoreHandlerContext(
            id = id,
            appGlobal = appGlobal,
            processorChannelName = processorChannelName,
            bindInsertArrayDataEvent = unit.bindInsertArrayDataEvent,
            bindInsertArrayDataAfterEvent = unit.bindInsertArrayDataAfterEvent,
        )
    }

    is DataStoreHandlerProcessorUnit.DataStoreEmptyDataHandler -> {
        DataStoreHandlerContext(
            id = id,
            appGlobal = appGlobal,
            processorChannelName = processorChannelName,
            bindEmptyDataEvent = unit.bindEmptyDataEvent,
            bindEmptyDataAfterEvent = unit.bindEmptyDataAfterEvent,
        )
    }

    is DataStoreHandlerProcessorUnit.DataStorePushArrayDataHandler -> {
        DataStoreHandlerContext(
            id = id,
            appGlobal = appGlobal,
            processorChannelName = processorChannelName,
            bindPushArrayDataEvent = unit.bindPushArrayDataEvent,
            bindPushArrayDataAfterEvent = unit.bindPushArrayDataAfterEvent,
        )
    }
}

/**
 * Derives a "channel_event" style name for each waiting action and registers it with
 * innerDataStore.addInitActionLaunchCount. For example, channel "ui" with event "CLICK" gives
 * "ui_CLICK", and channel "dataStore" with payload path "user" gives "dataStore_user". This is the
 * same shape as the id that publishRunAfterToSystemChannel publishes.
 */
fun ContextBase.addDataStoreWaitingInitAction(waitingActions: List<DCActionRaw>) {
    waitingActions.forEach {
        val afterApplyChannelName =
            if (it.channel == "dataStore") {
                // Only a string primitive is accepted as the path. A missing key, a number, an
                // object or JsonNull (a primitive whose isString is false) all give null, so no
                // count is added for that action.
                val path = (it.payload["path"] as? JsonPrimitive?)?.let { if (it.isString) it.content else null }
                if (path != null) {
                    "dataStore_$path"
                } else {
                    null
                }
            } else {
                "${it.channel}_${it.event}"
            }
        afterApplyChannelName?.let {
            appGlobal.innerDataStore.addInitActionLaunchCount(it)
        }
    }
}

/**
 * Adds "$parentId" (the context's parent) only when the map holds "$isNeedPublishSystemPayload" as
 * a boolean true. A missing or non-boolean flag counts as false. The flag entry itself stays in
 * the map.
 */
private fun ContextBase.addSystemPayload(jsonMap: MutableMap<String, JsonElement>) {
    val systemPayload = mapOf("\$parentId" to JsonPrimitive(parent))
    val isNeedPublishSystemPayload = (jsonMap["\$isNeedPublishSystemPayload"] as? JsonPrimitive)?.booleanOrNull ?: false
    if (isNeedPublishSystemPayload) {
        jsonMap.putAll(systemPayload)
    }
}

/**
 * Collects init actions in preload order, then in each processor's init order. Ids missing from
 * deps, init names with no matching entry in processor.actions, and guarded actions all become
 * null or empty and are dropped by filterNotNull. The from argument only appears in log text.
 */
suspend fun ContextBase.getInitActions(
    preloadIds: List<String>,
    deps: Map<String, DCProcessorRaw>,
    from: String
): List<DCActionRaw> {
    // Every log call is wrapped in isLogLevelExceedThreshold, so its message string is only built
    // when Verbose logging is enabled.
    val androidLogLevel = LogLevel.Verbose
    val initActions = preloadIds.flatMap { processorId ->
        val processor = deps[processorId]
        processor ?: return@flatMap emptyList()
        if (processor.init.isEmpty()) {
            if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
                DCLogger.androidLog(
                    logLevel = androidLogLevel,
                    content = "[KERNEL] $from no init",
                )
            }
            return@flatMap emptyList()
        }
        processor.init.map { currentInitActionName ->
            if (processor.actions.isEmpty()) {
                if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
                    DCLogger.androidLog(
                        logLevel = androidLogLevel,
                        content = "[KERNEL] $from runInitActions but no actions",
                    )
                }
            }
            processor.actions[currentInitActionName]?.let { action ->
                if (action.guard != null) {
                    // The guard is evaluated against {"$ds": store data}, so guard queries reach
                    // the store through "$ds". Only a primitive result other than boolean true
                    // blocks the action. JsonNull blocks it, while an object or array result lets
                    // it through.
                    val map = appGlobal.dataStoreV2.data
                    val jsonElement = appGlobal.mapper.queriesToJsonElement(
                        JsonObject(mapOf("\$ds" to map)),
                        action.guard
                    )
                    if (jsonElement is JsonPrimitive && jsonElement.booleanOrNull != true) {
                        if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
                            DCLogger.androidLog(
                                logLevel = androidLogLevel,
                                content = "[KERNEL] action was guarded! $action",
                            )
                        }
                        return@let null
                    }
                }
                action
            }
        }
    }.filterNotNull()
    return initActions
}

/**
 * Returns a job per subscription keyed "processorId_channel_event", for example "p1_cart_ADD". A
 * key already present in subscriberJobRefs reuses that job and is not subscribed again, so passing
 * the previous result back avoids duplicate listeners. New subscriptions are launched in scope,
 * and cancelling a returned job unsubscribes its listener.
 */
fun ContextBase.getSubscriberMap(
    processorIds: List<String>,
    deps: Map<String, DCProcessorRaw>,
    subscriberJobRefs: Map<String, Job?>,
    payloadKey: String? = null,
    scope: CoroutineScope,
    from: String,
    subscriberListenerInterceptor: ((
        subscriber: DCActionRaw,
        payload: EventPayload,
        preparedPayload: Map<String, JsonElement>,
        scope: CoroutineScope
    ) -> Unit)? = null
): Map<String, Job> {
    val androidLogLevel = LogLevel.Verbose
    if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
        DCLogger.androidLog(
            logLevel = androidLogLevel,
            content = "[KERNEL] $from subscriberJobRefs.keys = ${subscriberJobRefs.keys}",
        )
    }
    val map = mutableMapOf<String, Job>()
    val subscribeDetails = mutableMapOf<String, SubscribeUnit>()
    // Without deps no processor can be resolved, so an empty map is returned before any
    // subscription is attempted.
    if (deps.isEmpty()) {
        if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
            DCLogger.androidLog(
                logLevel = androidLogLevel,
                content = "[KERNEL] $from deps is empty",
            )
        }
        return map
    }
    processorIds.forEach { processorId ->
        val processor = deps[processorId]
        processor ?: return@forEach
        if (processor.subscribe.isEmpty()) {
            if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
                DCLogger.androidLog(
                    logLevel = androidLogLevel,
                    content = "[KERNEL] $from processor[$processorId] no subscriber",
                )
            }
            return@forEach
        }
        if (processor.actions.isEmpty()) {
            if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
                DCLogger.androidLog(
                    logLevel = androidLogLevel,
                    content = "[KERNEL] processor [$processorId] no actions",
                )
            }
            return@forEach
        }

        // Two subscribe entries in one processor with the same channel and event produce the same
        // key. subscribeDetails keeps only the last one, so only one listener is registered for
        // them.
        processor.subscribe.forEach { subscriber ->
            val key = "${processorId}_${subscriber.channel}_${subscriber.event}"
            // containsKey also matches a key mapped to null. Such a key is skipped without
            // resubscribing and is left out of the returned map.
            if (subscriberJobRefs.containsKey(key)) {
                subscriberJobRefs[key]?.let { map[key] = it }
                if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
                    DCLogger.androidLog(
                        logLevel = androidLogLevel,
                        content = "[KERNEL] $from subForEach@ subscriberJobRefs = $subscriberJobRefs",
                    )
                }
                return@forEach
            }
            // A subscriber with no trigger names would never act, so it is not subscribed at all.
            if (subscriber.trigger.isEmpty()) {
                if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
                    DCLogger.androidLog(
                        logLevel = androidLogLevel,
                        content = "[KERNEL] $from subscriber receive event but no trigger",
                    )
                }
                return@forEach
            }

            if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
                DCLogger.androidLog(
                    logLevel = androidLogLevel,
                    content = "[KERNEL] $from before subscribeWithChannel channelName = ${subscriber.channel} and key = $key",
                )
            }

            // One listener instance is created per key and stored in SubscribeUnit. The
            // cancellation handler below therefore passes the same function object to
            // unsubscribeWithChannel that was given to subscribeWithChannel.
            val listener = subscriberListener(
                subscriber,
                processor,
                payloadKey,
                scope,
                subscriberListenerInterceptor
            )
            // Subscribing is wrapped in a suspend lambda so it runs inside the job launched in the
            // second loop. That loop starts only after every key has been collected and
            // deduplicated.
            val subscribeFun: suspend () -> Unit = {
                appGlobal.eventEmitter.subscribeWithChannel(
                    subscriber.channel,
                    SubscribeOption(listOf(subscriber.event), key),
                    listener
                )
            }
            subscribeDetails[key] = SubscribeUnit(
                channel = subscriber.channel,
                listener = listener,
                executeFun = subscribeFun,
            )
        }
    }

    subscribeDetails.entries.forEach {
        if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
            DCLogger.androidLog(
                logLevel = androidLogLevel,
                content = "[KERNEL] $from subscribeDetails.entries.forEach $it  subscribeDetails = hs = ${subscribeDetails.hashCode()}",
            )
        }
        // The job's lifetime stands for the subscription. Completion with a CancellationException
        // removes the listener. A normal completion or any other failure is only logged, and the
        // listener stays registered.
        scope.launch {
            it.value.executeFun()
        }.let { job ->
            job.invokeOnCompletion { exception ->
                if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
                    DCLogger.androidLog(
                        logLevel = androidLogLevel,
                        content = "[KERNEL] $from invokeOnCompletion ${it.key}",
                    )
                }

                // On the JVM, kotlinx.coroutines.CancellationException is an alias of
                // java.util.concurrent.CancellationException, so coroutine cancellation matches
                // this check.
                if (exception is CancellationException) {
                    if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
                        DCLogger.androidLog(
                            logLevel = androidLogLevel,
                            content = "[KERNEL] $from exception is CancellationException $it",
                        )
                    }
                    if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
                        DCLogger.androidLog(
                            logLevel = androidLogLevel,
                            content = "[KERNEL] $from subscribeDetails[it.key]? ＝ ${subscribeDetails[it.key]}",
                        )
                    }
                    // Looks up the unit again by key in the local subscribeDetails map. The
                    // handler closure keeps that map alive after this function returns.
                    val listener = subscribeDetails[it.key]?.listener
                    val channel = subscribeDetails[it.key]?.channel
                    if (listener != null && channel != null) {
                        appGlobal.eventEmitter.unsubscribeWithChannel(channel, listener)
                    }
                } else {
                    if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
                        DCLogger.androidLog(
                            logLevel = androidLogLevel,
                            content = "[KERNEL] $from subscriber Job go wrong $exception",
                        )
                    }
                }
            }
            // The job is recorded right after launch, so the returned map can hold jobs whose
            // subscribe call has not run yet.
            map[it.key] = job
        }
    }
    return map
}

/**
 * Returns the suspend listener for one subscription. On each event it runs the subscriber's
 * trigger names in order, and each one independently looks up its action, checks the guard against
 * the current store, and builds a payload. It then either hands the result to the interceptor or
 * publishes it on the action's channel and event. The return@forEach statements skip only the
 * current trigger.
 */
private fun ContextBase.subscriberListener(
    subscriber: Subscribe,
    processor: DCProcessorRaw,
    payloadKey: String?,
    scope: CoroutineScope,
    subscriberListenerInterceptor: ((
        subscriber: DCActionRaw,
        payload: EventPayload,
        preparedPayload: Map<String, JsonElement>,
        scope: CoroutineScope
    ) -> Unit)? = null
): (suspend (EventPayload) -> Unit) {
    return { payload: EventPayload ->
        val androidLogLevel = LogLevel.Verbose
        if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
            DCLogger.androidLog(
                logLevel = androidLogLevel,
                content = "[KERNEL] Subscriber subscriberListener($id) channel [${subscriber.channel}] receive event [$payload]",
            )
        }
        subscriber.trigger.forEach { processorId ->
            val doAction = processor.actions[processorId]
            // Both branches skip a trigger whose action is missing. They differ only in whether
            // the skip is logged.
            doAction ?: if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
                DCLogger.androidLog(
                    logLevel = androidLogLevel,
                    content = "[KERNEL] processorId trigger action is not found"
                )
                return@forEach
            } else {
                return@forEach
            }

            // The guard is evaluated against the store as it is when the event arrives, not when
            // the subscription was made. It uses the same rule as in getInitActions.
            doAction.guard?.let {
                val jsonElement = appGlobal.mapper.queriesToJsonElement(
                    JsonObject(mapOf("\$ds" to appGlobal.dataStoreV2.data)),
                    it,
                )
                if (jsonElement is JsonPrimitive && jsonElement.booleanOrNull != true) {
                    if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
                        DCLogger.androidLog(
                            logLevel = androidLogLevel,
                            content = "[KERNEL] Subscriber subscriberListener ($id) action was guarded!"
                        )
                    }
                    return@forEach
                }
            }

            // Later layers overwrite earlier ones: the action's static payload, then the mapping
            // result, then the event payload, then "$parentId". For example, static {a:1}, mapping
            // {a:2,b:3} and event {b:4} give {a:2,b:4}.
            val finalPayload: MutableMap<String, JsonElement> = doAction.payload.toMutableMap()

            // Whole event payload, or only the object stored under payloadKey
            val payloadInJson: Map<String, JsonElement> = if (payloadKey == null) {
                payload.payload.mapValues { it.value.toJsonElement() }
            } else {
                (payload.payload[payloadKey].toJsonElement() as? JsonObject) ?: emptyMap()
            }

            // "$ds" is added last, so it overrides an event field of the same name. prepared feeds
            // only the mapping, and "$ds" is not copied into finalPayload.
            val prepared = payloadInJson + mutableMapOf(
                "\$ds" to appGlobal.dataStoreV2.data
            )

            if (!doAction.payloadMapping.isNullOrEmpty()) {
                val mappedResult = appGlobal.mapper.queriesToJsonElement(
                    JsonObject(prepared),
                    doAction.payloadMapping
                )
                // A JsonNull mapping result drops this trigger. A non-null result that is not an
                // object adds nothing, but the trigger still publishes.
                if (mappedResult == JsonNull) {
                    if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
                        DCLogger.androidLog(
                            logLevel = androidLogLevel,
                            content = "[KERNEL] subscriber trigger actionName[$processorId] mappedResult == null"
                        )
                    }
                    return@forEach
                }
                finalPayload.putAll((mappedResult as? JsonObject) ?: emptyMap<String, JsonElement>())
            }
            finalPayload.putAll(payloadInJson)
            addSystemPayload(finalPayload)
            // When an interceptor is given, it replaces publishing completely. It receives the
            // action, the raw event, the merged payload and the scope.
            subscriberListenerInterceptor?.let {
                it(doAction, payload, finalPayload, scope)
                return@forEach
            }

            appGlobal.eventEmitter.publish(
                channelName = doAction.channel,
                eventPayload = EventPayload(
                    event = doAction.event,
                    payload = finalPayload,
                ),
            )
        }
    }
}

/**
 * Publishes RUN_ACTION_AFTER on the "system" channel with id "channelName_bindEvent". For example,
 * channel "dataStore" with bindEvent "user" gives "dataStore_user".
 */
suspend fun ContextBase.publishRunAfterToSystemChannel(bindEvent: String, channelName: String) {
    appGlobal.eventEmitter.publish(
        channelName = "system",
        eventPayload = EventPayload(
            event = "RUN_ACTION_AFTER",
            payload = mapOf("id" to "${channelName}_${bindEvent}"),
        )
    )
}


/**
 * Runs the given actions in order and publishes each one. The guard is checked again here against
 * the store data at run time, which is read afresh for every action, so an action that passed
 * getInitActions can still be skipped.
 */
suspend fun ContextBase.runInitActions(
    actions: List<DCActionRaw>
) {
    val androidLogLevel = LogLevel.Verbose
    actions.forEach { doAction ->
        val finalPayload: MutableMap<String, JsonElement> = doAction.payload.toMutableMap()
        val data = appGlobal.dataStoreV2.data
        val preparedPayload = JsonObject(mapOf("\$ds" to data))
        doAction.guard?.let {
            val jsonElement = appGlobal.mapper.queriesToJsonElement(
                preparedPayload,
                it,
            )
            if (jsonElement is JsonPrimitive && jsonElement.booleanOrNull != true) {
                if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
                    DCLogger.androidLog(
                        logLevel = androidLogLevel,
                        content = "[KERNEL] action was guarded!"
                    )
                }
                return@forEach
            }
        }
        // The mapping always runs, and a null mapping is treated as an empty query list. It sees
        // only "$ds", not any event data. A non-object result, JsonNull included, adds nothing and
        // does not stop the publish, unlike the subscriber path.
        val mappedResult = (appGlobal.mapper.queriesToJsonElement(
            preparedPayload,
            doAction.payloadMapping ?: emptyList()
        ) as? JsonObject) ?: emptyMap<String, JsonElement>()
        // Mapped keys overwrite the static payload, and then the "$parentId" rule from
        // addSystemPayload is applied.
        finalPayload.putAll(mappedResult)
        addSystemPayload(finalPayload)
        appGlobal.eventEmitter.publish(
            channelName = doAction.channel,
            eventPayload = EventPayload(
                doAction.event,
                finalPayload
            ),
        )
    }
}

/**
 * Starts one async per unit of each listed processor and waits for all of them inside
 * coroutineScope. If any unit throws, the remaining ones are cancelled and the error is rethrown.
 * Unit ids look like "appId.page1.p1.u1_init", built from appGlobal.id, targetId, processor id,
 * unit key and from. coScope receives the ContextBase receiver (this@spawnProcessorUnit), not the
 * scope created here.
 */
suspend fun ContextBase.spawnProcessorUnit(
    processorIds: List<String>,
    deps: Map<String, DCProcessorRaw>,
    targetId: String,
    unitRefs: Map<String, DCMachine<*, *, *>>,
    config: ExtensionConfig? = null,
    from: String
): List<MachineUnit> = coroutineScope {
    val androidLogLevel = LogLevel.Verbose
    if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
        DCLogger.androidLog(
            logLevel = androidLogLevel,
            content = "[KERNEL] $from start spawnProcessorUnit",
        )
    }
    processorIds.mapNotNull { processorId ->
        val processor = if (deps.isEmpty()) {
            if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
                DCLogger.androidLog(
                    logLevel = androidLogLevel,
                    content = "[KERNEL] has preload processor[$processorId], but deps is not found",
                )
            }
            return@mapNotNull null
        } else {
            deps[processorId]
        }
        processor ?: return@mapNotNull null
        val channelName = processor.channelName
        val rootDataStorePath = processor.rootDataStorePath

        // A processor with no units adds no async jobs, so nothing is spawned for it.
        if (processor.units.isEmpty()) {
            if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
                DCLogger.androidLog(
                    logLevel = androidLogLevel,
                    content = "[KERNEL] processor[$processorId] no units",
                )
            }
            return@mapNotNull null
        }

        // Each processor yields a list of Deferred values. flatten and awaitAll then join them in
        // processor and unit order, and filterNotNull drops units whose processing returned null.
        processor.units.entries.map {
            if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
                DCLogger.androidLog(
                    logLevel = androidLogLevel,
                    content = "[KERNEL] $from ${processor.units.entries} start spawnProcessorUnit",
                )
            }
            val id = "${appGlobal.id}.$targetId.${processor.id}.${it.key}_$from"
            async {
                processProcessorUnit(
                    processorUnit = it.value,
                    unitRefs = unitRefs,
                    id = id,
                    coScope = this@spawnProcessorUnit,
                    processorChannelName = channelName,
                    processorRootDataStorePath = rootDataStorePath,
                    config = config,
                )
            }
        }
    }.flatten().awaitAll().filterNotNull().also {
        if (DCLogger.isLogLevelExceedThreshold(level = androidLogLevel)) {
            DCLogger.androidLog(
                logLevel = androidLogLevel,
                content = "[KERNEL] $from spawnProcessorUnit end",
            )
        }
    }
}
