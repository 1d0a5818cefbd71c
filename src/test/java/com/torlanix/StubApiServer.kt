package com.torlanix

import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.rules.ExternalResource
import java.io.File

/**
 * Runs stubs/api_server.py on a free port over a copy of stubs/sample-data.json (editData changes
 * it, the server rereads it per request), points api.base.url at it and makes Rx calls synchronous.
 */
class StubApiServer : ExternalResource() {
    private lateinit var process: Process
    private val data = File.createTempFile("api-data", ".json")

    fun editData(edit: (String) -> String) = data.writeText(edit(data.readText()))

    override fun before() {
        File("stubs/sample-data.json").copyTo(data, overwrite = true)
        process = startStubApiServer(data.path)
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
    }

    override fun after() {
        process.destroy()
        data.delete()
        System.clearProperty("api.base.url")
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }
}

/** Starts stubs/api_server.py over the data file on a free port and points api.base.url at it. */
fun startStubApiServer(data: String): Process {
    val process = ProcessBuilder("python3", "stubs/api_server.py", data, "0")
        .redirectError(ProcessBuilder.Redirect.DISCARD).start()
    val line = process.inputStream.bufferedReader().readLine() ?: error("the stub API server did not start")
    System.setProperty("api.base.url", line.substringAfter("listening on "))
    return process
}
