/*
 * Maps numeric error codes to named cases: fromCode compares the code against each case's
 * errorCode and falls back to CommonError for any code not listed, including -1 itself.
 */
package errors

enum class ApiError(val errorCode: Int) {
    CommonError(-1),
    ImproperParameter(101), // 參數不正確
    InsufficientStatus(1000), // 狀態不足
    InvalidParameter(1001), // 無效的參數
    ExpiredOtpCode(1006), // OTP 醯已過期

    OtpNotEnabled(1231), // 未啟用 OTP
    OtpAlreadyEnabled(1232), // 已經啟用 OTP
    InvalidOtpCode(1233), // OTP 醯不正確
    InvalidOtpRequest(1234);  // 無效的 OTP request


    companion object {

        /**
         * For example, fromCode(1233) returns InvalidOtpCode, while fromCode(999) returns
         * CommonError.
         */
        fun fromCode(code: Int) = when (code) {
            ImproperParameter.errorCode -> ImproperParameter
            InsufficientStatus.errorCode -> InsufficientStatus
            InvalidParameter.errorCode -> InvalidParameter
            ExpiredOtpCode.errorCode -> ExpiredOtpCode
            OtpNotEnabled.errorCode -> OtpNotEnabled
            OtpAlreadyEnabled.errorCode -> OtpAlreadyEnabled
            InvalidOtpCode.errorCode -> InvalidOtpCode
            InvalidOtpRequest.errorCode -> InvalidOtpRequest
            else -> CommonError
        }
    }
}
