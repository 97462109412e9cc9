package errors

/**
 * Same codes as ApiError, but without InvalidOtpRequest or a fromCode lookup.
 */
enum class OtpError(val errorCode: Int) {
    CommonError(-1),
    ImproperParameter(101), // 參數不正確
    InsufficientStatus(1000), // 狀態不足
    InvalidParameter(1001), // 無效的參數
    ExpiredOtpCode(1006), // OTP 醯已過期

    OtpNotEnabled(1231), // 未啟用 OTP
    OtpAlreadyEnabled(1232), // 已經啟用 OTP
    InvalidOtpCode(1233); // OTP 醯不正確

    companion object
}
