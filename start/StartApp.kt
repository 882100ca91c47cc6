// The README's start command runs this: it launches the app under Robolectric against the stub
// server with the device settings given as -Dstart.* and writes screenshots and a log to target/start.
package start

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val out = File(System.getProperty("start.out", "target/start"))
        out.deleteRecursively()
        val runner = AppRunner(out)
        val located = System.getProperty("start.lat", "").isNotBlank()
        runner.device(
                if (located) System.getProperty("start.lat").toDouble() else null,
                if (located) System.getProperty("start.lon").toDouble() else null,
                System.getProperty("start.permission", "granted") == "granted",
                System.getProperty("start.network", "on") == "on")
        runner.launch()
        runner.screenshot()
        var screens = 1
        val seconds = System.getProperty("start.seconds", "20").toLong()
        repeat(seconds.toInt()) {
            runner.run(1000)
            if (runner.log.count { it.startsWith("activity") } > screens) {
                screens++
                runner.run(3000)
                runner.screenshot()
            }
        }
        runner.screenshot()
        val log = runner.log + StubServer.requestLog().map { "request $it" }
        File(out, "log.txt").writeText(log.joinToString("\n") + "\n")
        log.forEach { println(it) }
    }
}
