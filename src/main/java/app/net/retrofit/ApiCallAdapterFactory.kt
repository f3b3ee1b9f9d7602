package app.net.retrofit

import coroutine.withScope
import dg.b_2
import dg.c_2
import dg.u_2
import dg.v_2
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class ApiCallAdapterFactory(private val errorHandler: ErrorHandler) : c_2.a_2() {

    /**
     * Always returns an adapter, whatever the return type; unsupported shapes fail only when
     * responseType is called.
     */
    override fun a(returnType: Type, annotations: Array<Annotation>, retrofit: v_2): c_2<*, *> {
        return ApiCallAdapter(returnType,this,annotations)
    }

    /**
     * Override point for subclasses; this default ignores returnType and annotations.
     */
    open fun adapt(call: b_2<Any>, returnType: Type,annotations: Array<Annotation>): ApiCall<*> {
        return ErrorHandlingApiCall(call, errorHandler)
    }

    open fun bodyType(type: Type): Type {
        return type
    }

    class ApiCallAdapter(private val returnType: Type,private val factory : ApiCallAdapterFactory,private val annotations : Array<Annotation>) : c_2<Any, ApiCall<*>> {
        override fun a(call: b_2<Any>): ApiCall<*> {
            return factory.adapt(call , returnType,annotations)
        }

        override fun responseType(): Type {
            // Requires exactly one type argument, so ApiCall<User> yields User; a raw type or two
            // arguments throws.
            return (if (returnType is ParameterizedType) {
                val t = returnType.actualTypeArguments
                if (t.size == 1) {
                    t.first()
                } else {
                    throw IllegalStateException("Return generic parameters size should be 1")
                }
            } else {
                throw IllegalStateException("Not support return type $returnType")
            }).let(factory::bodyType)
        }

    }

    open class ErrorHandlingApiCall<R>(private val call: b_2<R>, private val errorHandler: ErrorHandler) :
        ApiCall<R> {

        override suspend fun executeBody(): R? {
            return withScope {
                // Only failures from call.g() pass through wrapThrowable; the exception from
                // createException is thrown unwrapped.
                val realResponse: u_2<R>
                try {
                    realResponse = call.g()

                }catch (t : Throwable){
                    throw errorHandler.wrapThrowable(t)
                }
                // The body is read before the check, but on failure it is dropped and the
                // exception is built from the whole response.
                val body = realResponse.a()
                if(!realResponse.e()) {
                    throw errorHandler.createException(realResponse)
                }
                body
            }
        }
    }
}
