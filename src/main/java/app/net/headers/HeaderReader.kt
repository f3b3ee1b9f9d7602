package app.net.headers

import if_.u_2
import java.io.EOFException
import xf.h_2

class HeaderReader(
    private val source: h_2
) {
    /**
     * One budget for the whole reader: each line's length is subtracted from 1024 * 256 = 262144,
     * and it is never reset between readHeaders calls.
     */
    private var headerLimit = HEADER_LIMIT.toLong()

    @Throws(EOFException::class)
    fun readHeaders() : u_2{
        val headers = u_2.a_2()
        while (true){
            val line = readLine()
            // An empty line ends the header block.
            if (line.isEmpty()){
                break
            }
            headers.c(line)
        }
        return headers.e()
    }

    @Throws(EOFException::class)
    fun readLine(): String {
        val line = source.Q(headerLimit)
        headerLimit -= line.length
        return line
    }

    companion object {
        private val HEADER_LIMIT: Int = 1024 * 256
    }
}
