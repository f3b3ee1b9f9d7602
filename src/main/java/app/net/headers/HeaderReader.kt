/*
 * Reads header lines from the source until a blank line and collects them into OkHttp Headers. One
 * length budget is shared by all readLine calls, so each line read shrinks the limit for later
 * ones.
 */
package app.net.headers

import okhttp3.Headers
import java.io.EOFException
import okio.BufferedSource

class HeaderReader(
    private val source: BufferedSource
) {
    private var headerLimit = HEADER_LIMIT.toLong()

    @Throws(EOFException::class)
    fun readHeaders() : Headers{
        val headers = Headers.Builder()
        while (true){
            val line = readLine()
            if (line.isEmpty()){
                break
            }
            headers.add(line)
        }
        return headers.build()
    }

    @Throws(EOFException::class)
    fun readLine(): String {
        // Throws EOFException when no line ends within the remaining budget; the budget is never
        // reset.
        val line = source.readUtf8LineStrict(headerLimit)
        headerLimit -= line.length
        return line
    }

    companion object {
        private val HEADER_LIMIT: Int = 1024 * 256
    }
}
