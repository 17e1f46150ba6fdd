package com.bradalia.luna.ui.firstRun.signUpFlow.repository

/**
 * Why a validation by phone, email or a third party (poly auth) failed, as the screens tell the user.
 * "Validation" names sending a code, "Validate" checking it.
 */
sealed class PolyAuthException : Exception() {
    class SendFailException : PolyAuthException()
    class ValidationInvalidEmail : PolyAuthException()
    class ValidationInvalidPhone : PolyAuthException()
    class ValidationUnknownError : PolyAuthException()
    class ValidationUnknownErrorException : PolyAuthException()
    class ValidateInvalidPhone : PolyAuthException()
    class ValidateCodeErrorException : PolyAuthException()
    class ValidateCodeExpiredException : PolyAuthException()
    class ValidatePhoneNumberNotInSystem : PolyAuthException()
    class ValidateEmailNotInSystem : PolyAuthException()
    class ValidateUnknownErrorException : PolyAuthException()
    class ValidateEmailUnknownErrorException : PolyAuthException()
    class GetAccessTokenFailed : PolyAuthException()

    /** The WeChat account is linked to no account. */
    class VerifyPolyAuthFailedOperationException : PolyAuthException()

    /** The WeChat account is linked to another account than the one being verified. */
    class ValidateAccountNotBind : PolyAuthException()
    class ValidateWechatUnknownErrorException : PolyAuthException()
}
