/*
 * A three-state result: Success holds data, Idle holds nothing, and Failure holds an error code
 * and message.
 */
package app.result

sealed class Result3<DataType> {
    class Success<DataType>(val data: DataType) : Result3<DataType>()
    class Idle<DataType> : Result3<DataType>()
    class Failure<DataType>(val errorCode: Int = 0,val errorMessage: String = "") : Result3<DataType>()
}
