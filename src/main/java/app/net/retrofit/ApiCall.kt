/*
 * Callers pick executeBody for a nullable body or await for a non-null result.
 */
package app.net.retrofit

import app.error.NoContentException

/**
 * 封装统一的HTTP状态码错误处理。await 会检查是否返回了非空的 body, 为空时抛出 [NoContentException]。
 */
interface ApiCall<R> {
    suspend fun await() : R{
        return executeBody()?: throw NoContentException()
    }
    suspend fun executeBody() : R?
}
