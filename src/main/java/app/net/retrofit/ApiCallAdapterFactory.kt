/*
 * A Retrofit CallAdapter factory that turns every service Call into an ApiCall. For ApiCall<User>,
 * responseType yields User, which is then passed through bodyType. adapt goes through the
 * factory's open adapt method, so subclasses can change both the body type and the ApiCall
 * implementation. ErrorHandlingApiCall runs the call synchronously inside withScope and uses the
 * ErrorHandler to turn failures into exceptions.
 */
package app.net.retrofit

import coroutine.withScope
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

open class ApiCallAdapterFactory(private val errorHandler: ErrorHandler) : CallAdapter.Factory() {

    /**
     * This never returns null, so the factory claims every return type; unsupported ones fail in
     * responseType.
     */
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *> {
        return ApiCallAdapter(returnType,this,annotations)
    }

    open fun adapt(call: Call<Any>, returnType: Type,annotations: Array<Annotation>): ApiCall<*> {
        return ErrorHandlingApiCall(call, errorHandler)
    }

    open fun bodyType(type: Type): Type {
        return type
    }

    class ApiCallAdapter(private val returnType: Type,private val factory : ApiCallAdapterFactory,private val annotations : Array<Annotation>) : CallAdapter<Any, ApiCall<*>> {
        override fun adapt(call: Call<Any>): ApiCall<*> {
            return factory.adapt(call , returnType,annotations)
        }

        override fun responseType(): Type {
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

    open class ErrorHandlingApiCall<R>(private val call: Call<R>, private val errorHandler: ErrorHandler) :
        ApiCall<R> {

        override suspend fun executeBody(): R? {
            return withScope {
                // Only failures from call.execute() pass through wrapThrowable; the exception from
                // createException is thrown unwrapped.
                val realResponse: Response<R>
                try {
                    realResponse = call.execute()

                }catch (t : Throwable){
                    throw errorHandler.wrapThrowable(t)
                }
                val body = realResponse.body()
                // A successful response with an empty body returns null here, and await then turns
                // that into NoContentException.
                if(!realResponse.isSuccessful) {
                    throw errorHandler.createException(realResponse)
                }
                body
            }
        }
    }
}
